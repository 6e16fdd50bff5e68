/*
 * Looks up single persistence records through HQL: one batch record by date and number, one field
 * of a message structure, or one message structure by its code. Each method builds a fresh UtilHB,
 * sets the query text and named parameters, and reads one object. Nothing is shared between calls
 * beyond the constant query strings. When no object is returned, every method throws
 * TorravioException with code DVI201, so callers get either a record or an exception, never null.
 */
package com.torravio.uci.core.fit.util;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;

public class UtilBD {
    
    /**
     * Both named parameters must be bound before the result is read; the date goes to flote and
     * the integer batch number to nrolote.
     */
    private final String HQL_MESSAGELOTE = "from com.torravio.hb.persistence.lote.Tmessagelote"  
        + " where pk.fechalote=:flote and pk.numerolote=:nrolote";

	/**
	 * Metodo que devuelve un lote
	 * @param pKey
	 * @return
	 * @throws Exception
	 */
	public Tmessagelote getMessageLote(TmessageloteKey pKey) throws Exception {
		Tmessagelote messagelote=null;
		
		UtilHB utilHB= new UtilHB();
        utilHB.setSentence(HQL_MESSAGELOTE);
        // The key must not be null, since both of its parts are read here to fill the query
        // parameters.
        utilHB.setDate("flote", pKey.getFechalote());
        utilHB.setInteger("nrolote", pKey.getNumerolote());
       
        // An empty result is turned into error DVI201 with no message arguments, so a missing
        // batch and a failed query surface the same way.
        if (utilHB.getObject()==null)
            throw new TorravioException("DVI201","ERROR AL PROCESAR EL QUERY",new Object [] {}); 

        // getObject is read again here to get the record; it is cast because the query selects
        // only Tmessagelote rows.
        messagelote = (Tmessagelote) utilHB.getObject();
		return messagelote;
	}
    
    /**
     * Query para obtener un campo de una estructura de mensaje
     */
    private final String HQL_ESTRUCTURE = "from com.torravio.hb.persistence.uci.Tmessagestructurefields"  
        + " where pk.cestructura=:estructura and pk.cnombre=:campo"; 
    /**
     * Metodo para obtener un Tmessagestructurefields
     * @param cestructura
     * @param campo
     * @return Tmessagestructurefields
     * @throws Exception
     */
    public Tmessagestructurefields getMessagestructurefields(String cestructura,String campo) throws Exception {
    	Tmessagestructurefields messagestructurefields=null;
        
        UtilHB utilHB= new UtilHB();
        // The query matches on both key parts, structure code and field name, so at most one field
        // definition is expected.
        utilHB.setSentence(HQL_ESTRUCTURE);
        utilHB.setString("estructura", cestructura);
        utilHB.setString("campo", campo);

        // A missing field raises the same DVI201 error as the other lookups, with no detail on
        // which structure or field was asked for.
        if (utilHB.getObject()==null)
           throw new TorravioException("DVI201","ERROR AL PROCESAR EL QUERY",new Object [] {}); 

        messagestructurefields = (Tmessagestructurefields) utilHB.getObject(); 
        
        return messagestructurefields;
    }
    
    /**
     * Query para obtener una estructura de mensaje
     */
    private final String HQL_ESTRUCTUREMESSAGE = "from com.torravio.hb.persistence.uci.Tmessagestructure"  
        + " where pk.cestructura=:estructura"; 
    /**
     * Metodo para obtener un Tmessagestructure
     * @param cestructura
     * @return Tmessagestructure
     * @throws Exception
     */
    public Tmessagestructure getMessagestructure(String cestructura) throws Exception {
        Tmessagestructure messagestructure=null;
        
        UtilHB utilHB= new UtilHB();
        utilHB.setSentence(HQL_ESTRUCTUREMESSAGE);
        // Only the structure code is bound, so the lookup depends on that code alone identifying
        // one structure.
        utilHB.setString("estructura", cestructura);

        if (utilHB.getObject()==null)
           throw new TorravioException("DVI201","ERROR AL PROCESAR EL QUERY",new Object [] {}); 

        messagestructure = (Tmessagestructure) utilHB.getObject(); 
        
        return messagestructure;
    }
}
