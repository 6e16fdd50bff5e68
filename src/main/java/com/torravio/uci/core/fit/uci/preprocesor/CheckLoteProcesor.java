/*
 * Before a lot runs, registers it under the next free lot number for its date and shares that date
 * and number with the rest of the thread's processing. preProcess takes the date, company and lot
 * type from the message lot and computes the number. It saves the process record in its own
 * transaction, then stores FECHALOTE and NUMEROLOTE through LoteHelper. postProcess does nothing.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.Tprocesstransactionlote;
import com.torravio.hb.persistence.lote.TprocesstransactionloteKey;
import com.torravio.uci.core.fit.uci.lote.LoteHelper;
import com.torravio.uci.core.fit.uci.lote.LoteListener;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class CheckLoteProcesor implements LoteListener {

	/**
	 * Gives the highest lot number already recorded for one lot date, or null when that date has
	 * none.
	 */
	public static String HQL_NUMEROLOTE="SELECT max(t.pk.numerolote) FROM com.torravio.hb.persistence.lote.Tprocesstransactionlote t " +
	"WHERE t.pk.fechalote = :fechalote ";

	@SuppressWarnings("unchecked")
	public void preProcess(Tmessagelote pLoteReference) throws Exception{
		Date fechalote = pLoteReference.getPk().getFechalote();
		Integer numerolote = getNumeroLote(fechalote);
		Integer compania = pLoteReference.getCpersona_compania();
		String ctipolote = pLoteReference.getCtipolote();

		TprocesstransactionloteKey processLoteKey = new TprocesstransactionloteKey(fechalote, numerolote);
		Tprocesstransactionlote processLote = new Tprocesstransactionlote(processLoteKey, compania, ctipolote);

		Helper.beginTransaction();
		Helper.saveOrUpdate(processLote);
		Helper.commitTransaction();

		LoteHelper.addField("FECHALOTE",fechalote);
		LoteHelper.addField("NUMEROLOTE",numerolote);
	}

	@SuppressWarnings("unchecked")
	public Integer getNumeroLote(Date fechalote) throws Exception {
		Integer numero = 1;
		Map<String, Object> parameters = new HashMap<>();

		parameters.put("fechalote", fechalote);
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_NUMEROLOTE);
		utilHB.setParametersValue(parameters);
		utilHB.setReadonly(true);
		Object numerolote = utilHB.getObject();

		// A date with no rows gives null and keeps 1; otherwise the result is the maximum plus
		// one, so a highest number of 7 yields 8. The cast requires the query to return an
		// Integer.
		if (numerolote != null) {
			numero = ((Integer) numerolote).intValue() + 1;
		}
		return numero;
	}

	public void postProcess(Tmessagelote lote) throws Exception {
	}

}
