/*
 * Resolves form field codes and table/column names against Tconsultablefieldid rows, and reads
 * per-field flags such as uppercase and list-of-values code. Names can be resolved to a code
 * through getTablaCampo and getConsultableField(String, String), and codes back to table and
 * column through getConsultableField(Integer). The static lookups cache their results per
 * "tabla.campo" key for the life of the class, including negative results. Most of the lookups
 * swallow errors and fall back to a default value: false, null, "VARCHAR2" or the input text.
 */
package com.torravio.uci.core.fml;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.frontend.Tconsultablefieldid;
import com.torravio.util.CaseInsensitiveMap;
import com.torravio.util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultableField {
	/**
	 * UPPER on both sides makes the table match case-insensitive, so "cuenta" and "CUENTA" return
	 * the same rows.
	 */
	private static String HQL_TABLABASE="FROM com.torravio.hb.persistence.frontend.Tconsultablefieldid t WHERE UPPER(t.tablabase) = UPPER(:tablabase) ";
	private static String HQL_CAMPO="FROM com.torravio.hb.persistence.frontend.Tconsultablefieldid t WHERE UPPER(t.tablabase) = UPPER(:tablabase) and UPPER(t.campobase) = UPPER(:campobase)";

	public static void clear() {
	}
	
	/**
	 * Holds one uppercase flag per "tabla.campo" key. Entries are never removed, so a changed flag
	 * is seen only after the class is reloaded.
	 */
	private static final Map<String, Boolean> UPPER_CASE_CACHE = new CaseInsensitiveMap();
	
	private static final Map<String, Integer> LOV_CASE_CACHE = new CaseInsensitiveMap();
	
	public static boolean getUpperCase(String tabla, String campo) throws Exception{
		String key = tabla + "." + campo;
		// For tabla "CUENTA" and campo "ESTADO" the key is "CUENTA.ESTADO"; a cached false is
		// returned as well as a cached true.
		if(UPPER_CASE_CACHE.containsKey(key)) return UPPER_CASE_CACHE.get(key);
		try {
			Map<String,Object> parameters=new HashMap<String,Object>();
			parameters.put("tablabase",tabla);
			parameters.put("campobase",campo);
			
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CAMPO);
			utilHB.setParametersValue(parameters);
			utilHB.setReadonly(true);
			boolean res = false;
			try {
				// A missing row, a null flag or any value other than "1" ends in false. The
				// exception is swallowed, so that false is still cached below.
				res = ((Tconsultablefieldid)utilHB.getObject()).getUppercase().equals("1");
			} catch (Exception e) {
			}
			UPPER_CASE_CACHE.put(key, res);
			return res;
		} catch (Exception e) {
			// Errors that reach this point are only logged; the method then returns false without
			// caching, so the next call retries the query.
			Debug.error(e);
		}
		return false;
	}
	
	public static Integer getClistavalor(String tabla, String campo) throws Exception{
		String key = tabla + "." + campo;
		// containsKey is checked instead of testing get for null, because a null list code is a
		// valid cached result.
		if(LOV_CASE_CACHE.containsKey(key)) return LOV_CASE_CACHE.get(key);
		try {
			Map<String,Object> parameters=new HashMap<String,Object>();
			parameters.put("tablabase",tabla);
			parameters.put("campobase",campo);
			
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CAMPO);
			utilHB.setParametersValue(parameters);
			utilHB.setReadonly(true);
			Integer res = null;
			try {
				// A missing row leaves res null, and that null is cached so the row is not queried
				// again.
				res = ((Tconsultablefieldid)utilHB.getObject()).getClistavalor();
			} catch (Exception e) {
			}
			LOV_CASE_CACHE.put(key, res);
			return res;
		} catch (Exception e) {
			Debug.error(e);
		}
		return null;
	}
	
	// Siempre devuelve null
	private String[] findConsultableField(Integer ccampo) throws Exception{
		return null;
	}
	
	// Siempre devuelve null
	private Integer findConsultableField(String tabla, String campo) throws Exception{
		return null;
	}
	
	/**
	 * Finds the table of the code, loads every field of that table, and returns {tablabase,
	 * campobase} of the row whose key equals ccampo. If several rows matched, the last one would
	 * win.
	 */
	public String[] getConsultableField(Integer ccampo) throws Exception{
		String field[] = null;
		findConsultableField(ccampo);
		List objects=new ArrayList();
		if(field == null){
			String tabla = queryCcampo(ccampo);
			
			if (tabla == null)
				throw new TorravioException("FML000", "EL CAMPO {0} NO EXISTE, REVISE EL FORMULARIO",new Object[]{ccampo});
			
			objects = queryTablaBase(tabla);
		}

		for(Tconsultablefieldid obj: (List<Tconsultablefieldid>)objects){
			if (obj.getPk().compareTo(ccampo)==0){
				field = new String[2];
				field[0]=obj.getTablabase();
				field[1]=obj.getCampobase();
			}
		}
		return field;
	}
	
	
	
	
	public String getConsultableField(String tabla, String campo) throws Exception{
		// Both inputs are uppercased before splitting, so a compound name such as "ua.lvseleccion"
		// is read as table "UA" and field "LVSELECCION".
		String[] tablacampo = getTablaCampo(tabla.toUpperCase(), campo.toUpperCase());
		if (tablacampo != null) {
		    tabla = tablacampo[0];
		    campo = tablacampo[1];
	        Integer field = findConsultableField(tabla,campo);
	        List objects=new ArrayList();
	        if(field == null){
	            // A TorravioException from the table query yields an empty list, so the method
	            // goes on and returns "null" instead of failing.
	            try{ objects = queryTablaBase(tabla); }
	            catch(TorravioException e){
	            	objects = new ArrayList();
	            }
	        }
	        for(Tconsultablefieldid obj: (List<Tconsultablefieldid>)objects){
	            // The comparison is exact, so only rows whose stored names equal the uppercased
	            // names match, even though the query itself ignores case.
	            if (obj.getTablabase().compareTo(tabla)==0 && obj.getCampobase().compareTo(campo)==0)
	                field = obj.getPk();
	        }
	        // Reintenta con la parte del campo anterior al primer '_'
	        if(field == null && campo.indexOf("_")>0){
	        	// For "CAMPANIA_ANT" the retry looks for "CAMPANIA". A leading '_' (index 0) does
	        	// not trigger the retry.
	        	campo= campo.substring(0,campo.indexOf("_"));
	        	
	            for(Tconsultablefieldid obj: (List<Tconsultablefieldid>)objects){
	                if (obj.getTablabase().compareTo(tabla)==0 && obj.getCampobase().compareTo(campo)==0)
	                    field = obj.getPk();
	            }
	        }
	        // String.valueOf on a null Integer gives the four-letter text "null", so callers get
	        // that text and not a null reference when nothing matched.
	        return String.valueOf(field);
		}
		return null;
	}
	
	public String getDataType(String pCode) throws Exception{
		try{ 
			// A non-numeric code throws inside parseInt and, like a missing row, falls back to
			// "VARCHAR2".
			Tconsultablefieldid id = Helper.getSession().get(Tconsultablefieldid.class, Integer.parseInt(pCode));
			if(id == null)
				return "VARCHAR2";
			return id.getTipodatobase();
		}
		catch(Exception e){
			return "VARCHAR2";
		}
	}
	
	public String getTablaCampo(String tablacampo) throws Exception{
		try{
			// "CUENTA.ESTADO" is split into table and field. Without a dot, point[1] throws and
			// the input text is returned unchanged.
			String[] point = tablacampo.split("\\.");
			return getConsultableField(point[0],point[1]);
		}
		catch(Exception e1){
			return tablacampo;
		}
	}
	
	public String[] getTablaCampo(String tabla, String campo) throws Exception{
		String[] tablacampo=new String[2];
		try{
			// indexOf > 0 means a separator at position 0 is not treated as a split point, and
			// that input keeps the given table and field.
			if(campo.indexOf("+")>0){
				//LCINDA+CAMPANIA
				String[] plus = campo.split("\\+");
				// For "A+" split yields only ["A"], so plus[1] throws and the catch below restores
				// both values from the arguments.
				tablacampo[0] = plus[0];
				tablacampo[1] = plus[1];
			}
			else if(campo.indexOf(".")>0){
				//UA.LVSELECCION
				String[] point = campo.split("\\.");
				tablacampo[0]=point[0];
				tablacampo[1]=point[1];
			}
			else{
				tablacampo[0]=tabla;
				tablacampo[1]=campo;			
			}
        }
        catch(Exception e2){
            tablacampo[0]=tabla;
            tablacampo[1]=campo;
        }
		return tablacampo;
	}
	
	
	public boolean getUpperCase(String pCode) throws Exception{
		try{ 
			Tconsultablefieldid id = Helper.getSession().get(Tconsultablefieldid.class, Integer.parseInt(pCode));
			if(id == null)
				return false;
			// Only the exact flag "1" counts as uppercase; a missing row or a bad code gives
			// false.
			return id.getUppercase().compareTo("1")==0;
		}
		catch(Exception e){
            return false;
        }
	}
	
	
	
	private String queryCcampo(Integer ccampo) throws Exception {
		Tconsultablefieldid id = Helper.getSession().get(Tconsultablefieldid.class, ccampo);
		if(id == null)
			return null;
		// A missing code gives null, which getConsultableField(Integer) turns into error FML000.
		return id.getTablabase();
	}
	
	private List queryTablaBase(String tabla) throws Exception {
		Map<String,Object> parameters=new HashMap<String,Object>();
		parameters.put("tablabase",tabla);
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TABLABASE);
		utilHB.setParametersValue(parameters);
		utilHB.setReadonly(true);
		
		// The query is marked read-only and returns every field row of the table, matched without
		// regard to case.
		return utilHB.getList();
	}
}
