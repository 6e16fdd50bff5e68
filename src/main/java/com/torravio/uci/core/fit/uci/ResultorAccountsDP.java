package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.Taccountforpayment;

import java.math.BigDecimal;

/**
 * Muestra la cuenta asociada (para pago/desembolso)
 */
public class ResultorAccountsDP extends DetailProcess {
	
	/**
	 * Selects the credit account linked to the term account: only CRE rows with cancellation event
	 * C or P whose validity end equals the default expiry timestamp.
	 */
	public static final String HQL_CUENTA_DESEMBOLSO = " from com.torravio.hb.persistence.acco.Taccountfordisbursement T "
		+ " where T.pk.ccuenta = :ccuenta "
		+ " and T.cformadesembolso = 'CRE' "
		+ " and T.eventocancelacion in ('C','P') "
		+ " and T.pk.fhasta = :v_timestamp ";
	
	/**
	 * Same lookup for the debit account that pays the term account: only DEB rows with renewal
	 * event N.
	 */
	public static final String HQL_CUENTA_PAGO = " from com.torravio.hb.persistence.acco.Taccountforpayment T "
		+ " where T.pk.ccuenta = :ccuenta "
		+ " and T.cformapago = 'DEB' "
		+ " and T.eventorenovacion = 'N' "
		+ " and T.pk.fhasta = :v_timestamp ";
	
	public static final String FINANCIERO = "FINANCIERO";
	
	/**
	 * Row index within the current page, set by the batch loop before process runs.
	 */
	private long reg = 0;
	
	/**
	 * @return the reg
	 */
	public long getReg() {
		return reg;
	}
	/**
	 * @param reg the reg to set
	 */
	public void setReg(long reg) {
		this.reg = reg;
	}
	/**
	 * (non-Javadoc)
	 * 
	 * @see com.torravio.uci.core.fit.uci.DetailProcess#process()
	 */
	public boolean process() {
		// Atributos
		String vSubsystem 				= "";
		String vTransaction 			= "";
		String cuenta_plazo 			= "";
		String subsistema 				= "";
		String transaccion 				= "";
		
		try {
			
			// Propiedades
			PropertiesHandler properties = new PropertiesHandler("uciParameters");
			// Detalle
			Detail detail_bk = new Detail();
			// Works on a clone so subsystem, transaction and fields can be rewritten without
			// touching the caller's detail; only the response is copied back.
			detail_bk = this.getDetail().clone();
			subsistema = detail_bk.getSubsystem();
			transaccion = detail_bk.getTransaction();
			cuenta_plazo = (String) detail_bk.findFieldByNameCreate("CCUENTA").getValue();
			// Clases para consulta de cuenta para desembolso y pago
			Taccountfordisbursement taccountfordisbursement = null;
			Taccountforpayment taccountforpayment = null;
			// Define el Monto en desembolso o pago
			boolean isDisbursement = true;
			
			// Notas de Abono
			if(subsistema.compareTo("05")==0){
				// Subsystem 05 with transaction 3011 or 6013 becomes a credit note. The batch
				// calls this with 04/6041, so neither branch runs there and both entities stay
				// null.
				if(transaccion.compareTo("3011")==0 || transaccion.compareTo("6013")==0){
					vSubsystem = properties.getStringValue("notaAbono.subsystem");
					vTransaction = properties.getStringValue("notaAbono.transaction");
					detail_bk.setSubsystem(vSubsystem);
					detail_bk.setTransaction(vTransaction);
					UtilHB utilHB = new UtilHB();
					utilHB.setSentence(HQL_CUENTA_DESEMBOLSO);
					utilHB.setString("ccuenta", cuenta_plazo);
					utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
					taccountfordisbursement = (Taccountfordisbursement) utilHB.getObject();
				}
			}
			// Notas de Cargo
			if(subsistema.compareTo("05")==0){
				// Transaction 6500 becomes a debit note. This is the only path that sets
				// isDisbursement to false, which keeps the flag matching the non-null entity
				// passed to toGenerateDetail.
				if(transaccion.compareTo("6500")==0){
					vSubsystem = properties.getStringValue("notaCargo.subsystem");
					vTransaction = properties.getStringValue("notaCargo.transaction");
					detail_bk.setSubsystem(vSubsystem);
					detail_bk.setTransaction(vTransaction);
					UtilHB utilHB = new UtilHB();
					utilHB.setSentence(HQL_CUENTA_PAGO);
					utilHB.setString("ccuenta", cuenta_plazo);
					utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
					taccountforpayment = (Taccountforpayment) utilHB.getObject();
					isDisbursement = false;
				}
			}
			
			// Proceso de adecuación de estructura de transacción 
			ResultorAccountsDPBatch res = new ResultorAccountsDPBatch();
			res.setDetail(detail_bk);
			// vSubsystem is set only by the two branches above, so the note template is built only
			// for direct 05 requests.
			if (!vSubsystem.isEmpty()) // la nota del batch ya viene armada
				detail_bk = res.creaCamposNotaAbonoCargo();
			// A null origin office throws here, and the catch turns that into the error response.
			detail_bk.setArea(detail_bk.getOriginoffice().toString());
			// Toma los datos para generar el detalle de trasacción
			detail_bk = toGenerateDetail(
					detail_bk, cuenta_plazo, isDisbursement,
					taccountfordisbursement, taccountforpayment);
			
			// Proceso de envio
            GetStructureFromItemTransaction vGetStructureFromItemTransaction = (GetStructureFromItemTransaction) Class.forName("com.torravio.uci.core.fit.uci.GetStructureFromItemTransaction").newInstance();
            vGetStructureFromItemTransaction.setDetail(detail_bk);
            vGetStructureFromItemTransaction.process();
            detail_bk = vGetStructureFromItemTransaction.getDetail();
            RouteToSiaf vRouteToSiaf=new RouteToSiaf();
    		vRouteToSiaf.setDetail(detail_bk);
    		vRouteToSiaf.process();
    		detail_bk = vRouteToSiaf.getDetail();
    		// Code "0" means success. Any other code returns false, with the error response still
    		// copied to the current detail.
    		if (detail_bk.getResponse().getCode().compareTo("0") == 0) {
    			// Conserva la respuesta de SIAF: el batch la registra por cuenta
    			detail.setResponse(detail_bk.getResponse());
    			return true;
    		}else{
    			// Conserva la respuesta de error en el detalle actual
    			detail.setResponse(detail_bk.getResponse());
    		}
			return false;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			return false;
		}
	}
	
	/**
	 * 
	 * @param detail_bk
	 * @param cuenta_plazo
	 * @param isDisbursement, todo es true menos para cargo se esta en false
	 * @param taccountfordisbursement
	 * @param taccountforpayment
	 * @return Detail
	 */
	public Detail toGenerateDetail(Detail detail_bk, String cuenta_plazo, boolean isDisbursement, 
			Taccountfordisbursement taccountfordisbursement, Taccountforpayment taccountforpayment) throws Exception {
		
		// Atributos
		String cuenta = "";
		String moneda = "";
		BigDecimal amount = Constant.BD_ZERO;
		
		// Propiedades
		PropertiesHandler properties = new PropertiesHandler("uciParameters");
		
		// Se contruye el objeto con los datos previamente consultados
		if(taccountfordisbursement!=null || taccountforpayment!=null){
			// Reads the entity chosen by the flag. A flag that does not match the non-null entity
			// throws NullPointerException.
			if(isDisbursement){
				cuenta_plazo = taccountfordisbursement.getPk().getCcuenta();
				moneda = taccountfordisbursement.getCmoneda();
				amount = taccountfordisbursement.getMonto();
				cuenta = taccountfordisbursement.getCcuenta_credito();
				// Cambia el item
				String itemAbono = properties.getStringValue("notaAbono.item");
				// Record 0 of FINANCIERO is the single record built by creaCamposNotaAbonoCargo.
				detail_bk.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("CODIGO").setValue(itemAbono);
			}else{
				cuenta_plazo = taccountforpayment.getPk().getCcuenta();
				moneda = taccountforpayment.getCmoneda();
				amount = taccountforpayment.getMonto();
				cuenta = taccountforpayment.getCcuenta_debito();
				// Cambia el item
				String itemCargo = properties.getStringValue("notaCargo.item");
				detail_bk.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("CODIGO").setValue(itemCargo);
				// Concepto
				detail_bk.findFieldByName("CONC").setValue("384");
			}
			// Acceso al financiero de la transacción
			detail_bk.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("CUENTA").setValue(cuenta);
			detail_bk.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("MONEDACUENTA").setValue(moneda);
			detail_bk.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("MONEDAORIGINAL").setValue(moneda);
			detail_bk.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("VALOR").setValue(amount);
			// Motivo
			detail_bk.findFieldByName("REFERENCIA1").setValue(cuenta_plazo);
			
			// Draws a new SSECUENCIA value for every filled detail. Nothing is drawn when both
			// entities are null.
			detail_bk.findFieldByName("__SECUENCIA").setValue(Helper.nextValue("SSECUENCIA"));
		}
		return detail_bk;
	}
	
}
