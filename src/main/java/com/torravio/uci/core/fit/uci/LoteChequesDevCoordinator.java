/*
 * Holds back further processing until a cheque batch has been fully loaded. process reads the
 * batch type from the detail field TIPOLOTE_COORDINAR and takes the detail's accounting date. It
 * asks getNroLote for the highest batch number of that type on that date. It then keeps counting
 * that batch's rows in the message-detail entity and in the transaction-header entity until the
 * two counts agree. Any exception becomes the detail's response and is reported as false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.uci.client.UCILogger;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class LoteChequesDevCoordinator extends DetailProcess
{
    /**
     * Query sql para obtener el numero de lote
     */
    private static final String SQL_NUMERO_LOTE = " SELECT COALESCE(MAX(NUMEROLOTE),0)  FROM TLOTEMENSAJES WHERE CTIPOLOTE = :TIPOLOTE AND FECHALOTE = :FECHA ";

    /**
     * Query hql para contar los registros de TLOTEMENSAJESDETALLE
     */
    private static final String HQL_NUMERO_DE_DETALLES = "select count(pk.numerolote) from com.torravio.hb.persistence.lote.Tmessagelotedetail where pk.numerolote = :numerolote and pk.fechalote = :fechalote";
    
	/**
     * Query hql para obtener los registros de LA TRANSACCION - CABEZALES 
     */
	private static final String HQL_NUMERO_DE_TRANCABEZ = "select count(pk.numerolote) from com.torravio.hb.persistence.lote.Theadlinetransactionlote where pk.numerolote = :numerolote and pk.fechalote = :fechalote";    
	
	@Override
	public boolean process()
    {
        try
        {
        	String tipoLoteCheques = detail.findFieldByName("TIPOLOTE_COORDINAR").getValue().toString();
        	Date fechaLote = detail.getAccountingDate(); 
    	    Long numeroChequesLote = getNroLote(tipoLoteCheques, fechaLote);
    	    
    	    Long numDetalles = null;
    	    Long numTranBabez = null;
    	    // Both counts start null, so the first pass always queries. The loop exits only when
    	    // the two counts are equal: 10 details against 8 headers keeps waiting, while 10
    	    // against 10 ends it.
    	    while(numDetalles == null || numTranBabez == null || !numDetalles.equals(numTranBabez)){

            	// Skipped on the first pass, so the warning and the one-second pause happen only
            	// between re-checks.
            	if(numDetalles != null && numTranBabez != null){
					UCILogger.getInstance().warning("Espera hasta que lote "  + numeroChequesLote + " sea cargado");
					Thread.sleep(1000);
    	    	}

    	        //Verificamos cuantos registros se llevaron al TLOTEMENSAJESDETALLE
    	        UtilHB utilHB = new UtilHB();
    	        utilHB.setSentence(HQL_NUMERO_DE_DETALLES);
    	        // The Long from getNroLote is narrowed to int for binding, both here and for the
    	        // header count.
    	        utilHB.setInteger("numerolote",numeroChequesLote.intValue());
    	        utilHB.setDate("fechalote", fechaLote);
    	        utilHB.setReadonly(true);
    	        
    	        numDetalles = (Long) utilHB.getObject();

        	    //Verificamos cuantos registros se llevaron a la base de datos las cabezas de la transaccion
        	    utilHB.setSentence(HQL_NUMERO_DE_TRANCABEZ);
        	    utilHB.setInteger("numerolote",numeroChequesLote.intValue());
        	    utilHB.setDate("fechalote", fechaLote);
    	        utilHB.setReadonly(true);
        	    numTranBabez = (Long) utilHB.getObject();

    	        UCILogger.getInstance().warning("registros en  TLOTEMENSAJESDETALLE: " + numDetalles + " registros en TLOTETRANSACCIONENCABEZADOS: " + numTranBabez);
            }

            // Reached only after both tables report the same number of rows for the batch.
            return true;

        }
        catch (Exception e)
        {
        	UCILogger.getInstance().throwing(e);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            // The managed error is stored on the detail so the caller can read it, and false marks
            // the step as failed.
            detail.setResponse(eh.manage());
            return false;
        }
    }
	
	
	private Long getNroLote(String tipoLote, Date fechaLote)
		throws Exception
	{
        String lote = null;
        ScrollableResults rs = null;
 
            SQLQuery sql = Helper.getSession()
                                 .createSQLQuery(SQL_NUMERO_LOTE);
            sql.setString("TIPOLOTE", tipoLote);
            sql.setDate("FECHA", fechaLote);

            // Forward-only scrolling is enough because the aggregate query is read once.
            rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        try
        {
            if (rs.next())
            {
                Object obj[] = rs.get();
                // The single aggregate column is converted through its string form, so a maximum
                // of 7 becomes 7L.
                lote = obj[0].toString();
                
                return Long.parseLong(lote);
            }
        }
        finally
        {
            // The cursor is closed in finally, whether parsing succeeds or throws.
            rs.close();
        }
 
        // Reached only when the query gives no row at all; an aggregate without GROUP BY normally
        // returns exactly one.
        return null;
    }

}
