/*
 * Writes the outcome of an executed transaction onto its pending authorization row. The
 * constructor stores the keys and loads the row matching the previous message number, the detail's
 * user, the given status and rule, and the default expiry timestamp. The process methods then
 * change that row and save it through Helper.saveOrUpdate on Helper's current session, so they
 * must follow construction and run where that session is usable.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.register.Ttransactionauthorization;

public class SetExecutedAuthorization {

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;
	
	private String usertransaccion;

	private String nummensajeant;

	private String nummensaje;
	
	private String estatusautorizacion;
	
	private String userexecute;
	
	private Integer numrule;

	/**
	 * Row loaded once by the constructor; both process methods change and save this same object.
	 */
	Ttransactionauthorization transactionauthorization;
	
	public SetExecutedAuthorization(Detail detail,String nummensajeanterior,String estatusaut,String subsistema,String transaccion,String version,String userejecucion, Integer numregla) throws Exception {
		this.csubsistema=subsistema;
		this.ctransaccion=transaccion;
		this.versiontransaccion=version;
		// The detail supplies the user the row is found by and, below, the new message id recorded
		// as its process message.
		this.usertransaccion=detail.getUser();
		this.nummensajeant=nummensajeanterior;
		this.nummensaje=detail.getMessageid();
		this.estatusautorizacion=estatusaut;
		this.userexecute=userejecucion;
		this.numrule=numregla;
		this.transactionauthorization=getTransactionAuthorized();
	}
	
	/**
	 * Records success: result 0, the new message id, and the executing user, who replaces the user
	 * the row was found by.
	 */
	public void processTransactionWithoutError() throws Exception{
		this.transactionauthorization.setNumeromensaje_proceso(this.nummensaje);
		this.transactionauthorization.setCresultado("0");
		this.transactionauthorization.setCusuario_movimiento(this.userexecute);
		Helper.saveOrUpdate(this.transactionauthorization);
	}
	
	public void processTransactionWithError(Detail detail) throws Exception {
		// Opens a new transaction when Helper's current one has already ended, so the save below
		// has one to run in.
		if (Helper.isCommitted() || Helper.isRolledBack()) {
			Helper.beginTransaction();
		}
		String code = detail.getResponse().getCode();
		// Same trimming as RouteToExecuteTransaction: codes over five characters keep six, the
		// first <*> is removed and text is capped at 250; here the technical message is used even
		// when empty, and the status is left unchanged.
		if (code.length() > 5) {
			code = code.substring(0, 6);
		}
		this.transactionauthorization.setCresultado(code);
		String text = detail.getResponse().getTechnicalMessage();
		if(text.contains("<*>")){
			int posicioninit=text.indexOf("<*>");
			String text1=text.substring(0,posicioninit);
			String text2=text.substring(posicioninit+3,text.length());
			text=text1+text2;
		}
		if(text.length()>249){
			text=text.substring(0,250);
		}
		this.transactionauthorization.setResultado(text);
		this.transactionauthorization.setCusuario_movimiento(this.userexecute);
		Helper.saveOrUpdate(this.transactionauthorization);
	}
	
	private static String HQL_AUTORIZACION_USER = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla and ta.cusuario_movimiento=:usertransaccion and ta.cestatusautorizacion=:estatusaut and ta.pk.fhasta=:fhasta";
		
	/**
	 * Binds nummensajeant, not the new message id, because the pending row belongs to the original
	 * message.
	 */
	public Ttransactionauthorization getTransactionAuthorized() throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_AUTORIZACION_USER);
			utilHB.setString("csubsistema",this.csubsistema);
			utilHB.setString("ctransaccion",this.ctransaccion);
			utilHB.setString("versiontransaccion",this.versiontransaccion);
			utilHB.setString("nummensaje",this.nummensajeant);
			utilHB.setInteger("numregla",this.numrule);
			utilHB.setString("usertransaccion",this.usertransaccion);
			utilHB.setString("estatusaut",this.estatusautorizacion);
			utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);
			return (Ttransactionauthorization) utilHB.getObject();
	}

}
