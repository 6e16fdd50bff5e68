package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.authorizations.SubstractStringOfQuery;
import com.torravio.common.authorizations.SubstractVariableOfQuery;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.gene.Terminal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Obtiene toda la informacion necesaria de los criterios
 */
public class ObtainInformationForCriterion {

	protected static final Logger LOG = TorravioLogger.getLogger();

	private static final String HQL_TTERMINAL = "SELECT o FROM com.torravio.hb.persistence.gene.Terminal o WHERE o.pk.cterminal = :terminal AND o.pk.fhasta = :fhasta ";

	/**
	 * Metodo para obtener el Area desde el Terminal
	 *
	 * @param terminal
	 *            Codigo del terminal
	 * @return Area
	 * @throws Exception
	 */
	public String getArea(String terminal) throws Exception {
		// Every lookup below reads the terminal again; nothing is cached between calls.
		Terminal tterminal = this.obtainInformationTterminal(terminal);
		return tterminal.getCarea();

	}

	/**
	 * Metodo para obtener la Sucursal desde el Terminal
	 * 
	 * @param terminal
	 * @return La sucursal a la que pertenece la Terminal
	 * @throws Exception
	 */
	public String getBranch(String terminal) throws Exception {
		Terminal tterminal = this.obtainInformationTterminal(terminal);
		return tterminal.getCsucursal().toString();
	}

	/**
	 * Metodo para obtener la Oficina desde el Terminal
	 * 
	 * @param terminal
	 * @return La oficina a la que pertenece el Terminal
	 * @throws Exception
	 */
	public String getOffice(String terminal) throws Exception {
		Terminal tterminal = this.obtainInformationTterminal(terminal);
		return tterminal.getCoficina().toString();
	}

	/**
	 * Metodo para obtener el criterio final para buscar el usuario autorizador
	 * 
	 * @return El query final
	 *
	 * @param criterio
	 * @param user
	 * @throws Exception
	 */
	public String obtainFinalCriterion(String criterio, String user) throws Exception {
		// Replaces each {variable} of the criterion with the quoted value for the user's current
		// terminal.
		Object value = null;
		Map<String, String> values = new HashMap<String, String>();
		List<String> variables = this.substractVariableQuery(criterio);
		SubstractVariableOfQuery substractVariable = new SubstractVariableOfQuery();
		Map<String, String> mapVariable = substractVariable.mapVariables(criterio);
		SubstractStringOfQuery substractQuery = new SubstractStringOfQuery();
		String select = substractQuery.substractStringQuery(criterio, mapVariable);

		for (String variable : variables) {
			value = this.obtainValueofCriterium(variable, user);
			// A null value becomes the text 'null'. Unknown variable names therefore end up as
			// 'null' in the query.
			values.put(variable, "'" + value + "'");

		}

		// replaceFirst treats its first argument as a regular expression and treats $ and \ in the
		// replacement as special. If a key has no value in values, the null replacement makes it
		// throw.
		for (String variable : mapVariable.keySet()) {
			select = select.replaceFirst(mapVariable.get(variable), values.get(variable));
		}

		return select;

	}

	/**
	 * Metodo para obtener la informacion de un Terminal especificado
	 * 
	 * @param terminal
	 * @return Una entidad tipo Terminal
	 * @throws Exception
	 */
	public Terminal obtainInformationTterminal(String terminal) throws Exception {
		return this.obtainTterminal(terminal);
	}

	/**
	 * Metodo para obtener la Terminal con la que actualmente esta el usuario
	 * 
	 * @param user
	 *
	 * @return El codigo de la terminal
	 * @throws Exception
	 */
	public String obtainTerminalUser(String user) throws Exception {
		VerifyActiveAuthorizerUser verifyActiveAuthorizerUser = new VerifyActiveAuthorizerUser();
		return verifyActiveAuthorizerUser.obtainTerminalActiveUser(user);
	}

	/**
	 * Metodo para obtener la informacion del terminal
	 * 
	 * @param terminal
	 * @return la Entidad tipo Terminal
	 * @throws Exception
	 */
	public Terminal obtainTterminal(String terminal) throws Exception {
		Terminal tterminal = null;
		try {
			UtilHB utilHB = new UtilHB();

			utilHB.setSentence(ObtainInformationForCriterion.HQL_TTERMINAL);
			utilHB.setString("terminal", terminal);
			// Only the current terminal row is read, the one whose fhasta is the default expiry
			// timestamp.
			utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);

			tterminal = (Terminal) utilHB.getObject();

		} catch (Exception e) {
			ObtainInformationForCriterion.LOG.error(e);
			throw e;
		}

		return tterminal;
	}

	/**
	 * Metodo para obtener el valor de un criterio
	 * 
	 * @param valor
	 * @param user
	 *
	 * @return Valor de Criterio
	 * @throws Exception
	 */
	public Object obtainValueofCriterium(String valor, String user) throws Exception {
		Object value = null;
		String terminal;
		// The terminal is resolved first for every variable; for "terminal" it is then resolved a
		// second time.
		terminal = this.obtainTerminalUser(user);

		if (valor.compareTo("originoffice") == 0) {
			value = this.getOffice(terminal);
		} else if (valor.compareTo("originbranch") == 0) {
			value = this.getBranch(terminal);
		} else if (valor.compareTo("area") == 0) {
			value = this.getArea(terminal);
		} else if (valor.compareTo("terminal") == 0) {
			value = this.obtainTerminalUser(user);
		}
		return value;
	}

	/**
	 * Metodo para separar los datos que vienen en la cadena de caracteres
	 * 
	 * @param valor
	 *            Cadena de Caracteres
	 * @return Lista con las variables separadas
	 */
	public List<String> substractVariableQuery(String valor) {
		// Delimiters are returned as tokens, so the token after each "{" is a variable name. For
		// example, "a={area} and b={terminal}" gives [area, terminal].
		StringTokenizer parteSql = new StringTokenizer(valor, "{}", true);
		List<String> variableList = new ArrayList<String>();
		while (parteSql.hasMoreElements()) {
			String parte = parteSql.nextElement().toString();
			if (parte.compareTo("{") == 0) {
				// For "{}" the token added is "}". A "{" at the very end makes nextElement throw
				// NoSuchElementException.
				variableList.add(parteSql.nextElement().toString());
			}
		}
		return variableList;

	}
}
