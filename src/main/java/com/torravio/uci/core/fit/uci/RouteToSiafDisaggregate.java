/*
 * Queues one follow-up currency-exchange request for each EXCHANGE record whose movement currency
 * differs from its account currency. For each such record it builds a separate detail for
 * subsystem 03, transaction 6021, holding a FINANCIERO table and that single record, and chooses
 * SIAF send structures from identity type and authorization code. It then adjusts ORIGENDESTINO,
 * computes a report amount that is added to the main detail, and swaps amounts for USD accounts.
 * The result is stored as a pending-execution row keyed by the original message id and a running
 * sequence. Auto-authorized and reverse requests are skipped.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.uci.Tmovementoutstandingexecution;
import com.torravio.hb.persistence.uci.TmovementoutstandingexecutionKey;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.RequestData;

import java.math.BigDecimal;
import java.sql.Clob;

/**
 * Detail step that returns true when nothing is to be queued or all rows were stored, and false
 * when there is no financial request or no EXCHANGE table, or after a failure.
 */
public class RouteToSiafDisaggregate extends DetailProcess {
    
	/**
	 * Subsystem and transaction written into every queued detail, replacing those of the request.
	 */
	private static final String subsystem = "03";
	
	private static final String transaction = "6021";
	
	/**
	 * Transaction code stored on every pending-execution row.
	 */
	private static final Integer trnSiaf = 3070; // TRANSACCION SIAF
	
	@Override
    public boolean process() {
        try {
            Field field;

            // AUTORIZA=1 is set by RouteToSiaf.verifyOverdraw when an error was accepted as
            // auto-authorized.
            Object objectValue = detail.findFieldByNameCreate("AUTORIZA").getValue();

            if (objectValue != null) {
                if (((String) objectValue).compareTo("1") == 0) {
                    return true;
                }
            }

            if (detail.getReverse().compareTo("1") == 0) {
                return true;
            }

            Detail det = RequestData.getRequest();
            
            RequestData.setRequest(det);
            
            if (!det.hasFinancialRequest()) {
                return false;
            }

            Table exchange = det.findTableByName("EXCHANGE");

            if (exchange == null) {
                return false;
            }
            // Counts only records with differing currencies, so rows are numbered 1, 2, … and
            // equal-currency records leave no gap.
            Integer secuencia = 0;
            
            // Its origin/destination value decides the branch: "O" is treated as a purchase
            // (compra), anything else as a sale (venta); a null value stops processing with
            // FIN053.
            Transactionid transactionid = SqlHelper.getInstance().getTransactionid(detail.getSubsystem(), detail.getTransaction(), detail.getVersion());
            
            if (transactionid.getOrigendestino() == null){
            	throw new TorravioException("FIN053", "ORIGEN O DESTINO DE CAJA NO DEFINIDO EN TSUBSISTEMATRANSACCIONESID");
            }

            for (Record r : exchange.getRecords()) {
            	if(!r.findFieldByName("MONEDAMOVIMIENTO").getValue().equals(r.findFieldByName("MONEDACUENTA").getValue())){
                	secuencia++;
                	
                	Detail GetDetail = new Detail();
                    // Starts from a copy of the full request and drops its tables so the queued
                    // detail carries only FINANCIERO and this one exchange record.
                    GetDetail = det.clone();
                    
                    GetDetail.removeTables();

                  	Table table = new Table("FINANCIERO", "FINANCIERO");
                    
                	field = new Field("CODIGO", "1");  	
                	
                	Record registro = new Record();
                	registro.addField(field);
                	
                	table.addRecord(registro);
                	
                	GetDetail.addTable(table);
                	
                    Table table1 = new Table("EXCHANGE", "EXCHANGE");
                    Record exchangeRecord = new Record(0); // el clon lo lee como registro 0
                    exchangeRecord.getFields().addAll(r.getFields());
                    table1.addRecord(exchangeRecord);

                    GetDetail.addTable(table1);

                    GetDetail.setSubsystem(subsystem);
                    
                    GetDetail.setTransaction(transaction);
                    
                    table1.setReadonly(true);
                    
                    // Send structure choice: identity type "9" with an empty authorization code
                    // gives SIAF_COMPVENT_C_JUR, and with a code gives SIAF_COMPVENT_AT_JUR; other
                    // types give the same names without _JUR.
                    Object obj_tipo_ident = GetDetail.findFieldByNameCreate("_TIPOIDEN").getValue();
                    Object obj_cod_aut = r.findFieldByNameCreate("CODIGOAUTORIZACION").getValue();
                    String cod_aut="";
                    String tipo_ident="";
                    if (obj_cod_aut != null) {
                    	cod_aut=obj_cod_aut.toString().trim();
                    }
                    if (obj_tipo_ident !=null){
                    	tipo_ident = obj_tipo_ident.toString().trim();
                    }
                    if (tipo_ident.equals("9")){
                    	if (cod_aut.equals("")){
                    		GetDetail.findFieldByNameCreate("SEND_STR").setValue("SIAF_COMPVENT_C_JUR");
                    	}else{
                    		GetDetail.findFieldByNameCreate("SEND_STR").setValue("SIAF_COMPVENT_AT_JUR");
                    	}
                    }else{
                       	if (cod_aut.equals("")){
                    		GetDetail.findFieldByNameCreate("SEND_STR").setValue("SIAF_COMPVENT_C");
                    	}else {
                    		GetDetail.findFieldByNameCreate("SEND_STR").setValue("SIAF_COMPVENT_AT");
                    	}
                    }                   
                    // The reply structure is the same for all four send structures.
                    GetDetail.findFieldByNameCreate("RECEIVE_STR").setValue("SIAF_SAL_COMPVENT_C");
                    
                    // Both currencies are read back from the queued record, whose fields came from
                    // r.
                    String accountCurrency = (String)GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("MONEDACUENTA").getValue();
                    String movementCurrency = (String)GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("MONEDAMOVIMIENTO").getValue();
                    
                    String localCurrency = Parameters.getInstance().getStringValue("currency.official");
                    
                    // Purchase: local movement with foreign account sets D, and foreign movement
                    // with local account sets O. Sale: local account with foreign movement sets D,
                    // and foreign account with local movement sets O. In every other case the
                    // value copied from r is kept.
                    if (transactionid.getOrigendestino().compareTo("O")==0){
                    	//COMPRA
                    	if(movementCurrency.compareTo(localCurrency)==0){
                    		//MOVIMIENTO LOCAL 
                            if(localCurrency.compareTo(accountCurrency)==0){
                            	//MONEDA CUENTA LOCAL-MONEDA MOVIMIENTO LOCAL
                            }else{
                            	//MONEDA CUENTA EXTRANJERA -MONEDA MOVIMIENTO LOCAL
                            	//SACAR DE LA CUENTA
                            	GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("ORIGENDESTINO").setValue("D");
                            }
                    	}else{
                    		//MONEDA DE MOVIMIENTO EXTRANJERA
                            if(localCurrency.compareTo(accountCurrency)==0){
                            	//MONEDA CUENTA LOCAL -MONEDA MOVIMIENTO EXTRANJERA-
                            	GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("ORIGENDESTINO").setValue("O");
                            }else{
                            	//MONEDA CUENTA EXTRANJERA -MONEDA MOVIMIENTO EXTRANJERA-
                            }                    		
                    	}
                    }else{
                    	//VENTA
                    	
                    	//MONEDA DE LA CUENTA
                    	if(accountCurrency.compareTo(localCurrency)==0){
                    		//MONEDA LOCAL
                    		if(localCurrency.compareTo(movementCurrency)==0){
                                //MONEDA MOVIMIENTO LOCAL
                    			
                    		}else{
                    			//METER A EL CAJA
                    			GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("ORIGENDESTINO").setValue("D");
                    		}
                    	}else{
                    		//MONEDA EXTRANJERA
                       		if(localCurrency.compareTo(movementCurrency)==0){
                                //MONEDA MOVIMIENTO LOCAL
                       			//MONEDA DIFERENTE
                       			GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("ORIGENDESTINO").setValue("O");
                    		}else{
                    			//MONEDA MOVIMIENTO EXTRANJERA
                    			//MONEDA DIFERENTE TAMBIEN
                    		}
                    	}
                    	
                       
                    }
                    // Report amount: with a local movement currency, O divides the amount by
                    // COTIZACIONCOMPRA and D multiplies it by COTIZACIONVENTA, both rounded
                    // half-up to 2 decimals. Any other case takes VALORMONEDACUENTA unchanged.
                    // Commas are stripped first, so "1,000.00" at 6.96 gives 143.68 for O and
                    // 6960.00 for D.
                    String tip_cambio = "";
           
                    String monto = GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("VALORMOVIMIENTO").getValue().toString().replace(",", "");
                    System.out.println("monto"+monto);
                    BigDecimal bd_monto = new BigDecimal(monto);
                    BigDecimal bg_valor = new BigDecimal("0.00");
                    
                    if(localCurrency.equals((String)GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("MONEDAMOVIMIENTO").getValue())){
                    	if(GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("ORIGENDESTINO").getValue().equals("O")){
        
                        	tip_cambio = GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("COTIZACIONCOMPRA").getValue().toString().replace(",", "");
                        	System.out.println("tip_cambio"+tip_cambio);
                        	BigDecimal bd_tip_cambio = new BigDecimal(tip_cambio);
                        	bg_valor = bd_monto.divide(bd_tip_cambio,2,BigDecimal.ROUND_HALF_UP);
                        	System.out.println("divide"+bg_valor);
                            bg_valor = bg_valor.setScale(2,BigDecimal.ROUND_HALF_UP);
                            System.out.println("scale"+bg_valor);
                    	}else if(GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("ORIGENDESTINO").getValue().equals("D")){                  		
                    		
                    		tip_cambio = GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("COTIZACIONVENTA").getValue().toString().replace(",", "");
                        	System.out.println("tip_cambio"+tip_cambio);
                        	BigDecimal bd_tip_cambio = new BigDecimal(tip_cambio);
                        	bg_valor = bd_monto.multiply(bd_tip_cambio);
                            System.out.println("multiplicy"+bg_valor);
                            bg_valor = bg_valor.setScale(2,BigDecimal.ROUND_HALF_UP);
                            System.out.println("scale"+bg_valor);
                    	}else{                  		
                    		monto = GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("VALORMONEDACUENTA").getValue().toString().replace(",", "");
                            bd_monto = new BigDecimal(monto);
                            bg_valor = bd_monto;
                            System.out.println("else   "+bg_valor);
                    	}
                    }else{
                    	monto = GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("VALORMONEDACUENTA").getValue().toString().replace(",", "");
                        bd_monto = new BigDecimal(monto);
                        bg_valor = bd_monto;
                        System.out.println("else1"+bg_valor);
                    }      
                    
                    // Added to the main detail, not the queued one, once for every processed
                    // record.
                    field = new Field("SAL_MONTO_REPORTE", bg_valor);
                    
                    detail.addField(field);

                    // The swap happens after the report amount was computed, so that amount still
                    // uses the values before the swap.
                    if (accountCurrency.compareTo("USD")==0){
                    	//HAY QUE INVERTIR LOS VALORES
                    	
                       	String valorMovimiento = (String)GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("VALORMOVIMIENTO").getValue();                               	
                       	String valorMonedaCuenta = (String)GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("VALORMONEDACUENTA").getValue();
                       	
                       	GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("VALORMOVIMIENTO").setValue(valorMonedaCuenta);
                        GetDetail.findTableByName("EXCHANGE").findRecordByNumber(0).findFieldByName("VALORMONEDACUENTA").setValue(valorMovimiento);
                    }

                    setMovementoutstandingexecution(GetDetail, secuencia, transactionid.getOrigendestino());
            	}
            }

            return true;
        } catch (Exception e) {
        	e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            this.detail.setResponse(eh.manage());

            return false;
        }
    }

    /**
     * Adds COMPVTA with the transaction's origin/destination and a DOCUMENTO number from the
     * SLOGCANAL sequence, gives the queued detail a new message id and stores its XML as a Clob.
     * The key uses the main detail's message id with the sequence and the default expiry
     * timestamp, which is the id and expiry that RouteToSiaf.setReverse looks up. Only save is
     * called here; committing is left to the surrounding transaction.
     */
    private void setMovementoutstandingexecution(Detail newDet, Integer sec, String origindestiny) throws Exception {
        Clob msgXml;
        TmovementoutstandingexecutionKey movementoutstandingexecutionKey;
        Tmovementoutstandingexecution movementoutstandingexecution;
        
        Field field= new Field("COMPVTA", origindestiny);
        
        newDet.addField(field);
        
        Field document= new Field("DOCUMENTO", Helper.nextValue("SLOGCANAL"));
        
        newDet.addField(document);
        
        newDet.setMessageid(MessageIdGenerator.getInstance().generateId(detail.getChannel()));
        
        msgXml = (Clob) BeanManager.convertObject(newDet.toXml(), Clob.class);

        movementoutstandingexecutionKey = new TmovementoutstandingexecutionKey(detail.getMessageid(), sec, ApplicationDates.getDefaultExpiryTimestamp());

        // The row records the queued detail's subsystem, transaction and version together with the
        // current database timestamp.
        movementoutstandingexecution = new Tmovementoutstandingexecution(movementoutstandingexecutionKey, ApplicationDates.getInstance().getDataBaseTimestamp(), newDet.getSubsystem(), newDet.getTransaction(), newDet.getVersion(), trnSiaf);

        movementoutstandingexecution.setCcanal(newDet.getChannel());
        movementoutstandingexecution.setCterminal(newDet.getTerminal());
        movementoutstandingexecution.setCusuario(newDet.getUser());
        movementoutstandingexecution.setIntentos(Constant.BD_SUBACCOUNT);
        movementoutstandingexecution.setMensajexml(msgXml);
        Helper.save(movementoutstandingexecution);
    }
}
