/*
 * Re-executes a transaction that was held for authorization. It reads the request fields, loads
 * the stored message XML of the matching authorization row, rebuilds it as a new Detail with a
 * fresh message id, and sends it through DetailSender on the configured channel and device. The
 * reply then drives the bookkeeping. On code "0", each authorization row of the message is marked
 * EJE, pending notifications are stamped, and receipt-movement rows move to the new message
 * number. On any other code, the rows get the reply's code and text and a status of EJE or EEJ.
 * Instance fields carry state between these steps, so process must run them in this order, one
 * request per instance at a time.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.trans.Treceivedmovement;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.io.InputStream;
import java.sql.Clob;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Cuando se solicita un servicio por el canal UCI para que se procese por TTS se recomienda
 * utilizar esta clase, debemos enviar en el xml
 * <ul>
 *  <lh>En TOTAL debe venir en el XML (en el Detail)
 *   <li>TRANSACTION = UCI</li>
 *   <li>SUBSYSTEM = UCI</li>
 *   <li>VERSION = 3</li>
 *   <li>CSUBSISTEMA = Subsistema de la transacción a ejecutar (para ejecutar desde UCI).</li>
 *   <li>CTRANSACCION = Transacción a ejecutar (para ejecutar desde UCI).</li>
 *   <li>VERSIONTRANSACCION = Versión de la transacción a ejecutar (para ejecutar desde UCI).</li>
 *   <li>NUMMSJ = Número de mensaje a ejecutar (para ejecutar desde UCI).</li>
 *   <li>USERTRANSACTION = Usuario que realiza la transacción.</li>
 *   <li>ESTATUS = Estado de la auyorizacion.<li>
 *   <li>NUMRULE = Regla de la transaccion a ejecutar (para ejecutar desde UCI).</li>
 *  
 * </ul>
 * Ejemplo de como debe quedar el XML:
*
* <pre>
*
* &lt;detail type='torravio.uci.authorization.RouteToExecuteTransaction'&gt;
*	&lt;main subsystem='UCI' transaction='UCI' type='E' version='2'&gt;
*		 &lt;field name='ESTATUS' value='WAI'/&gt;
*		 &lt;field name='CSUBSISTEMA'  value='RT'/&gt;
*		 &lt;field name='CTRANSACCION' value='55'/&gt;
*		 &lt;field name='VERSIONTRANSACCION' value='0' /&gt;
*		 &lt;field name='NUMMSJ' value='5115252515_2512151562_1262727552_2525'/&gt;
*		 &lt;field name='USERTRANSACTION' type='String[20]' value='USUARIO1'/&gt;
*		 &lt;field name='NUMRULE' type='int' value='1'/&gt;
*	&lt;/main&gt;
* &lt;/detail&gt;
*
* </pre>
 */
public class RouteToExecuteTransaction extends DetailProcess {

	public static final UCILogger LOGGER = UCILogger.getInstance();

	/**
	 * Status written to rows whose transaction ran; also used when the failure codes 0087 or 0024
	 * come back.
	 */
	public static final String EJECUTADO = "EJE";

	/**
	 * Status for rows whose execution failed; changeEstatusAllAuthorization sets it first and
	 * saveWithoutAffirmativeResponse may replace it.
	 */
	public static final String ERROR_EJECUCION = "EEJ";

	/**
	 * Stored message XML, read by getTransaction and parsed by addInformationDetail; if no row
	 * matches, it keeps its earlier value, which is null on a fresh instance.
	 */
	private String contenidodetail = null;

	/**
	 * Request fields filled by obtainParametersDetail; they key both the lookup of the stored
	 * message and the later status update.
	 */
	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private String usertransaccion;

	private String nummensaje;

	private String estatusaut;

	private Integer numregla;
	
    /**
     * Detail rebuilt from contenidodetail and sent for execution.
     */
    private Detail detailtrx;
    
    /**
     * Id generated for detailtrx; it becomes numeromensaje_proceso on the authorization rows and
     * the message number that receipt movements are moved to.
     */
    private String messagenumber;
    
    /**
     * code and message are reset by evaluateResponse, filled by the save methods, and turned into
     * the GeneralResponse set on the incoming detail.
     */
    private String code;
    
    private String message;
    
	/**
	 * Finds the pending row by rule, status and the default expiry timestamp as well, unlike
	 * HQL_TRXAUT_FOR_MESSAGE, which takes each row of the message whatever its rule or status.
	 */
	private static final String HQL_AUTORIZACION_USER = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla and ta.cusuario_movimiento=:usertransaccion and ta.cestatusautorizacion=:estatusaut and ta.pk.fhasta=:fhasta";

	private static final String HQL_TRXAUT_FOR_MESSAGE = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.cusuario_movimiento=:usertransaccion and ta.pk.fhasta=:fhasta";
	
	/**
	 * The fproceso is null condition stamps only notifications not yet processed, so a repeat call
	 * keeps the first timestamp.
	 */
	private static final String SQL_UPDATE_NOTIFICATIONS = "UPDATE TUSUARIONOTIFICACIONES tun SET tun.fproceso = :fproceso WHERE tun.numeromensaje = :mensaje AND tun.fproceso is null";
	
	private static final String HQL_TRXAUT_RECIBO = "from com.torravio.hb.persistence.trans.Treceivedmovement trm where trm.pk.numeromensaje=:numeromensaje";

	/**
	 * Highest receipt sequence for a message; createSql numbers each new row as this plus one.
	 */
	private static final String HQL_MAX_RECIBO = "select max(trm.pk.srecibomovimiento)from com.torravio.hb.persistence.trans.Treceivedmovement trm where trm.pk.numeromensaje=:numeromensaje ";
	

	/**
	 * Returns true with the reply's code and message, or false with the ExceptionHandler response
	 * when any step throws; this also replaces a response already set by
	 * changeEstatusAllAuthorization before it rethrew.
	 */
	@Override
    public boolean process() {
        Detail resp = null;
		try {
	        //Obtener Parametros del Detail
	        obtainParametersDetail(this.detail);
	
	        // Borrar Detail
	        this.detail.removeTables();
	        
	        //Obtener ContenidoDetail
	        getTransaction(csubsistema, ctransaccion, versiontransaccion, nummensaje,usertransaccion,estatusaut,numregla);
	                
	        //Adicionar Información al Detail
	        addInformationDetail();
	                
	        //Enviar detail
			Parameters param = Parameters.getInstance();
			// Channel and device come from the torravio.channel and torravio.device parameters,
			// not from the incoming detail.
			DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device"));
			// The original message number travels with the re-sent detail as NUMMSJ, added after
			// addInformationDetail has assigned the new message id.
			Field field = new Field("NUMMSJ",this.nummensaje);
			this.detailtrx.addField(field);
            
			resp = ds.send(detailtrx);
	                
	        //Evaluar respuesta
	        evaluateResponse(resp);
	        // When an error row already had a result code, message was left null by
	        // saveWithoutAffirmativeResponse, so the user message is null.
	        GeneralResponse generalResponse = new GeneralResponse(this.code);
	        generalResponse.setUserMessage(this.message);
			this.detail.setResponse(generalResponse);
			return true;
		} catch (Exception e) {
			LOGGER.throwing(e);
			ExceptionHandler eh = new ExceptionHandler(e,"es");
			this.detail.setResponse(eh.manage());
			return false;
		}
	}

	/**
	 * Loads the stored message of the row matching all seven keys plus the default expiry
	 * timestamp. The Clob is read as an ASCII stream into contenidodetail; when several rows
	 * match, each overwrites the previous one, so the last read wins.
	 */
	public void getTransaction(String csubsistema, String ctransaccion,
			String versiontransaccion, String nummensaje,
			String usertransaccion, String estatusaut, Integer numregla) throws Exception {

		UtilHB util = new UtilHB(HQL_AUTORIZACION_USER);
		util.setString("csubsistema", csubsistema);
		util.setString("ctransaccion", ctransaccion);
		util.setString("versiontransaccion", versiontransaccion);
		util.setString("nummensaje", nummensaje);
		util.setString("usertransaccion",usertransaccion);
		util.setString("estatusaut",estatusaut);
		util.setInteger("numregla",numregla);
		util.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		ScrollableResults rst = null;
		Ttransactionauthorization frm = null;
		try {
			rst = util.getScroll();
			while (rst.next()) {
				frm = (Ttransactionauthorization) rst.get(0);
				Clob cfrm = frm.getMensaje();
				try (InputStream iFrm = cfrm.getAsciiStream()) {
					this.contenidodetail = FileHelper.readStream(iFrm);
				}
			}
		} finally {
			// Closed in finally, so the scroll is released even when reading a Clob throws.
			if (rst != null)
				rst.close();
		}
	}
	
	/**
	 * Returns an open read-only scroll over each authorization row of the message for that user,
	 * subsystem, transaction and version; the caller must close it, as
	 * changeEstatusAllAuthorization does in its finally block.
	 */
	public ScrollableResults verifyAuthorizerTransaccion(String usertransaccion, String csubsistema, String ctransaccion, String versiontransaccion, String nummensaje) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRXAUT_FOR_MESSAGE);
		utilHB.setString("usertransaccion", usertransaccion);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setString("ctransaccion", ctransaccion);
		utilHB.setString("versiontransaccion", versiontransaccion);
		utilHB.setString("nummensaje", nummensaje);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		ScrollableResults rst = null;
		try {
			rst = utilHB.getScroll();
		} catch (Exception e) {
			LOGGER.throwing(e);
			throw e;
		}
		return rst;
	}
	
	/**
	 * Swaps a fresh session into Helper so the saves and updateNotifications share one
	 * transaction, commits after updating each returned row, and restores the caller's session in
	 * finally. On failure it rolls back an active transaction, sets an error response on the
	 * detail and rethrows.
	 */
	public void changeEstatusAllAuthorization(String usertransaccion, String csubsistema, String ctransaccion, String versiontransaccion, String nummensaje , String estatuseject, Detail resp,boolean error) throws Exception {
		ScrollableResults listTtransactionauthorization = null;
		
		// Keeps the caller's session so it can be put back once this method's own session is
		// closed.
		Session sess=Helper.getSession();
		Session session = HbSession.getInstance().getSession();
		Helper.setSession(session);	
		
		try {
			listTtransactionauthorization = verifyAuthorizerTransaccion(usertransaccion, csubsistema, ctransaccion, versiontransaccion, nummensaje);
			if (listTtransactionauthorization != null) {
				Transaction trx = session.beginTransaction();
				while (listTtransactionauthorization.next()) {
					Ttransactionauthorization transactionauthorization = (Ttransactionauthorization) listTtransactionauthorization.get(0);
					// Set first, but both save methods overwrite it: the success path writes EJE,
					// the error path writes EJE or EEJ, unless the row already had a result code,
					// in which case this value stays.
					transactionauthorization.setCestatusautorizacion(estatuseject);
					if(error){
						transactionauthorization=saveWithoutAffirmativeResponse(resp, transactionauthorization);
					}else{
						transactionauthorization=saveWithAffirmativeResponse(resp, transactionauthorization);
						// Notifications are stamped only on success, keyed by the row's own
						// message number, inside the same transaction as the status change.
						updateNotifications(transactionauthorization.getPk().getNumeromensaje());
					}
					Helper.saveOrUpdate(transactionauthorization);
				}
				trx.commit();
				LOGGER.debug("COMMIT EN RouteToExecuteTransaction.changeEstatusAllAuthorization");
			}
		} catch (Exception e) {
			LOGGER.throwing(e);
			ExceptionHandler eh = new ExceptionHandler(e,"es");
			this.detail.setResponse(eh.manage());
			// Checked because a failure in the query happens before any transaction was begun, and
			// after a commit there is nothing to roll back.
			if (session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
			throw e;
		}finally {
			if (listTtransactionauthorization != null)
				listTtransactionauthorization.close();
			if (session!=null) {
				session.close();
			}
			Helper.setSession(sess);
		}
	}

	/**
	 * Runs on Helper's current session, which during changeEstatusAllAuthorization is the one it
	 * swapped in, so the update commits or rolls back with the status change.
	 */
	private void updateNotifications(String mensajenotificacion) throws Exception {
		SQLQuery sql=Helper.getSession().createSQLQuery(SQL_UPDATE_NOTIFICATIONS);
		sql.setTimestamp("fproceso", ApplicationDates.getInstance().getDataBaseTimestamp());
		sql.setString("mensaje", mensajenotificacion);
		sql.executeUpdate();
	}
	
	/**
	 * Read-only list of receipt-movement rows for a message; createEliminateReceiptMovement checks
	 * the result for null before using it.
	 */
	public List<Treceivedmovement> obtainTrxReciboMov(String numeromensaje) throws Exception {
		List<Treceivedmovement> listTreceivedmovement = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRXAUT_RECIBO);
		utilHB.setString("numeromensaje", numeromensaje);
		utilHB.setReadonly(true);
		try {
			listTreceivedmovement = utilHB.getList(false);
		} catch (Exception e) {
			LOGGER.throwing(e);
			throw e;
		}
	
		return listTreceivedmovement;
	}
	
	/**
	 * Copies each receipt row of the old message under the new one, then deletes the old rows.
	 * Each copy commits on its own before the delete runs; a failing copy throws before the
	 * delete. If the new message already has sequence 4, two copied rows get 5 and 6.
	 */
	public void createEliminateReceiptMovement(String mensajenuevo,String mensajeanterior) throws Exception{
		List<Treceivedmovement> listreceivedmovement=obtainTrxReciboMov(mensajeanterior);
		if(listreceivedmovement!=null){
			for(Treceivedmovement treceivedmovement:listreceivedmovement){
				createSql(mensajenuevo,treceivedmovement);
			}
			eliminarRecieptMovement(mensajeanterior);
		}
	}
	
	/**
     * Permite crear un registro en la tabla TRECIBOMOVIMIENTOS
     * 
     */
    private void createSql(String nummensajenuevo,Treceivedmovement trecibomovimiento) throws Exception {
		// Uses its own session and transaction, committed per row and separate from Helper's
		// session.
		Session session=HbSession.getInstance().getSession();
		Transaction transaction = session.beginTransaction();
		try {
			// The max is read before each insert, so consecutive copies number upward: max 4 gives
			// 5, and the next call sees 5 and gives 6.
			Integer maxreg=obtainMaxReciboMov(nummensajenuevo);
			Integer sec=maxreg+1;
			// Values are positional, so the table's column order must be message, sequence,
			// receipt, printer type, copies.
			String sql = "INSERT INTO TRECIBOMOVIMIENTOS VALUES (:nummensaje,:secuencia,:recibo,:tipoimpresora,:copias)";
			SQLQuery query = session.createSQLQuery(sql);
			query.setString("nummensaje", nummensajenuevo);
			query.setInteger("secuencia", sec);
			query.setParameter("recibo", trecibomovimiento.getRecibo());
			query.setParameter("tipoimpresora", trecibomovimiento.getTipoimpresora());
			query.setParameter("copias", trecibomovimiento.getCopias());
			query.executeUpdate();
			transaction.commit();
			LOGGER.debug("COMMIT EN RouteToExecuteTransaction.execute");
		} catch (Exception e) {
			LOGGER.throwing(e);
			if (transaction!=null) {
				LOGGER.debug("ROLLBACK LUEGO DE CATCH RouteToExecuteTransaction.execute: "+e.getMessage());
				transaction.rollback();
			}
			throw e;
		}finally{
			try{
				// Closing errors are only logged, so they neither hide the original exception nor
				// undo a commit already made.
				if(session.isOpen()){
					session.close();
				}
			}catch(Exception e){
				LOGGER.throwing(e);
			}
		}
	}
    
    /**
     * Deletes each receipt-movement row of the old message in a separate session and transaction;
     * a failure rolls back and rethrows.
     */
    private void eliminarRecieptMovement(String numeromsjanterior) throws Exception{
    	Session session=HbSession.getInstance().getSession();
		Transaction transaction = session.beginTransaction();
		String sql="delete from TRECIBOMOVIMIENTOS where NUMEROMENSAJE=:nummensajeant ";
		try {
			SQLQuery query = session.createSQLQuery(sql);
			query.setString("nummensajeant", numeromsjanterior);
			query.executeUpdate();
			transaction.commit();
			LOGGER.info("COMMIT EN RouteToExecuteTransaction.elminiarReceiptMovement");
		} catch (Exception e) {
			LOGGER.info("ROLLBACK LUEGO DE CATCH RouteToExecuteTransaction.elminiarReceiptMovement: "+e.getMessage());
			transaction.rollback();
			throw e;
		}finally{
			try{
				if(session.isOpen()){
					session.close();
				}
			}catch(Exception e){
				LOGGER.throwing(e);
			}
		}
    }
    
    /**
     * Returns the highest sequence for the message, or Constant.BD_ZERO_INTEGER when the query
     * yields null, such as when the message has no rows yet.
     */
    public Integer obtainMaxReciboMov(String numeromensaje) throws Exception {
		Integer max =Constant.BD_ZERO_INTEGER;

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_MAX_RECIBO);
		utilHB.setString("numeromensaje", numeromensaje);
		utilHB.setReadonly(true);

		Object obj = utilHB.getObject();
		if (obj!=null) {
			max = (Integer) obj;
		}
		
		return max;
	}
    
    /**
     * Values are cast straight to String; NUMRULE alone goes through BeanManager.convertObject to
     * an Integer, since it binds to an integer query parameter.
     */
    private void obtainParametersDetail(Detail detail) throws Exception {
        this.csubsistema = (String) detail.findFieldByName("CSUBSISTEMA").getValue();
        this.ctransaccion = (String) detail.findFieldByName("CTRANSACCION").getValue();
        this.versiontransaccion = (String) detail.findFieldByName("VERSIONTRANSACCION").getValue();
        this.usertransaccion = (String) detail.findFieldByName("USERTRANSACTION").getValue();
        this.nummensaje = (String) detail.findFieldByName("NUMMSJ").getValue();
        this.estatusaut = (String) detail.findFieldByName("ESTATUS").getValue();
        this.numregla = (Integer) BeanManager.convertObject(detail.findFieldByName("NUMRULE").getValue(),Integer.class);
    }
    
    /**
     * Parses the stored XML into the Detail to send and gives it a fresh id from the generator for
     * its channel, so the resend is a new message. _NEEDAUT and _AUTOLOTE are created if absent
     * and set to 0 and 1.
     */
    private void addInformationDetail() throws Exception {
        XMLParser xml = new XMLParser(this.contenidodetail);
        this.detailtrx = new Detail(xml);
        this.messagenumber =MessageIdGenerator.getInstance().generateId(this.detailtrx.getChannel());
        this.detailtrx.setMessageid(this.messagenumber);
        this.detailtrx.findFieldByNameCreate("_NEEDAUT").setValue("0");
    	this.detailtrx.findFieldByNameCreate("_AUTOLOTE").setValue("1");        
    }
    
    private void evaluateResponse(Detail resp) throws Exception {
    	// Cleared first so values from an earlier call on this instance don't reach the response.
    	this.code=null;
		this.message=null;
    	// Only code "0" counts as success; success also moves receipt movements to the new
    	// message, while failure leaves them on the original.
    	if(resp.getResponse().getCode().compareTo("0")==0){
    		changeEstatusAllAuthorization(this.usertransaccion, this.csubsistema , this.ctransaccion, this.versiontransaccion, this.nummensaje, EJECUTADO, resp,false);
    		createEliminateReceiptMovement(this.messagenumber, this.nummensaje);
		}else{
			changeEstatusAllAuthorization(this.usertransaccion, this.csubsistema , this.ctransaccion, this.versiontransaccion, this.nummensaje, ERROR_EJECUCION, resp,true);
		}
    }
    
    /**
     * Marks the row executed with result 0 and the reply's user message, and records the new
     * message id as its process message; also sets code and message for process.
     */
    public Ttransactionauthorization saveWithAffirmativeResponse(Detail resp,Ttransactionauthorization transactionauthorization) throws Exception{
    	this.code="0";
		this.message=resp.getResponse().getUserMessage();
		transactionauthorization.setCestatusautorizacion(EJECUTADO);
		transactionauthorization.setNumeromensaje_proceso(this.messagenumber);
		transactionauthorization.setCresultado(this.code);
		transactionauthorization.setResultado(this.message);
		return transactionauthorization;
    }
    
    /**
     * If the row already has a result code, the row is returned unchanged and code takes that
     * value while message keeps its reset value. Otherwise it stores the reply code and text and
     * picks the status from the code.
     */
    public Ttransactionauthorization saveWithoutAffirmativeResponse(Detail resp, Ttransactionauthorization transactionauthorization) throws Exception {
    	this.code= transactionauthorization.getCresultado(); 
        if(this.code==null){	
        	this.code = resp.getResponse().getCode();
        	// Codes longer than five characters are cut to their first six: "ABCDEFG" becomes
        	// "ABCDEF", and a six-character code is unchanged.
        	if(this.code.length() > 5) {
        		this.code = this.code.substring(0,6);
        	}
		    transactionauthorization.setCresultado(code);
		    this.message = resp.getResponse().getTechnicalMessage() ;
		    // An empty technical message falls back to the user message.
		    if(this.message.compareTo("")==0){
		        this.message = resp.getResponse().getUserMessage() ;
		    }
		    // Only the first <*> marker is removed: "Fallo<*> en" becomes "Fallo en".
		    if(this.message.contains("<*>")){
		        int posicioninit = this.message.indexOf("<*>");
		        String text1 = this.message.substring(0, posicioninit);
		        String text2 = this.message.substring(posicioninit+3, this.message.length());
		        this.message = text1 + text2;
		    }
		    // Caps the text at 250 characters; text of 250 or fewer is kept whole.
		    if(this.message.length()>249){
		        this.message = this.message.substring(0, 250);
		    }

		    transactionauthorization.setResultado(this.message);

			// Reply codes 0087 and 0024 still mark the row executed; any other code marks it
			// failed.
			if (this.code.compareTo("0087")==0||this.code.compareTo("0024")==0) {
				transactionauthorization.setCestatusautorizacion(EJECUTADO);
			}else{
				transactionauthorization.setCestatusautorizacion(ERROR_EJECUCION);
			}
    	}
    	
	    return transactionauthorization;
    }
}
