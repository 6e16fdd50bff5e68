/*
 * Returns the user codes that a given user is subrogated from, using only rows whose fhasta equals
 * the default expiry timestamp. consultarTypeUser is the public entry: it calls the private query
 * and turns each matched Tsubrogateusercompany into the cusuario of its key.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.safe.Tsubrogateusercompany;
import com.torravio.uci.client.UCILogger;

import java.util.ArrayList;
import java.util.List;

public class ObtainSuperiorUser {

	private static final String HQL_USERSUBROGADO = "from com.torravio.hb.persistence.safe.Tsubrogateusercompany tsuc where tsuc.pk.cusuario_subrogado=:user and tsuc.pk.fhasta=:fhasta ";

	public List<String> consultarTypeUser(String user)throws Exception{
		List<String> listauser=new ArrayList<String>();
		String cusuario;
		List<Tsubrogateusercompany> listuser=obtainSuperiorUsers(user);
		// If the query yields null, the caller still gets an empty list and never null.
		if(listuser != null) {
			for (Tsubrogateusercompany tsubrogateusercompany : listuser) {
				cusuario=tsubrogateusercompany.getPk().getCusuario();
				listauser.add(cusuario);
			}
		}
		
		return listauser;
	}
	
	private List<Tsubrogateusercompany> obtainSuperiorUsers(String user) throws Exception {
		List<Tsubrogateusercompany> listusersub=null;
		try {
            UtilHB utilHB = new UtilHB();

            utilHB.setSentence(HQL_USERSUBROGADO);
            utilHB.setString("user",user);
            utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
            // The rows are only read here, so the query runs read-only.
            utilHB.setReadonly(true);
            listusersub=(List<Tsubrogateusercompany>) utilHB.getList(false);

        } catch (Exception e) {
            // The exception is logged and then rethrown unchanged, so the caller sees the original
            // failure.
            UCILogger.getInstance().throwing(e);
            throw e;
        }
		return listusersub;
	}
}
