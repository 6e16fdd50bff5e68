/*
 * Sends one transaction per disbursement row for the detail's accounting date. It counts and pages
 * through TCUENTAPARADESEMBOLSO rows whose account is queued under PAYMENT. For each row it fills
 * a prepared FINANCIERO record with the credit account, currency and summed amount, hands the
 * detail to ResultorAccountsDP, and stores the response in a Taccountingdateaccount row. process
 * drives the run: it backs up the incoming detail, swaps in the one built by
 * creaCamposNotaAbonoCargo, loops pages through sendBlockSiaf, then restores the backup. The
 * detail field is shared state: every row overwrites the same fields, and the response a row
 * leaves there is what setResultadoNotaAbonoSiaf records.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccountingdateaccount;
import com.torravio.hb.persistence.acco.TaccountingdateaccountKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.uci.client.UCILogger;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Recurrencia de las cuentas transaccion 
 */
public class ResultorAccountsDPBatch extends DetailProcess {

	/**
	 * sendBlockSiaf reads the columns by position: 0 is the credit account, 1 the currency, 2 the
	 * summed amount and 3 the queued account. Grouping gives one row per combination of credit
	 * account, currency and account.
	 */
	public static final String SQL_CUENTAS_PLAZO =
			  " select CCUENTA_CREDITO, CMONEDA, SUM(MONTO) MONTO , CCUENTA " 
		+ " from TCUENTAPARADESEMBOLSO "
		+ " where CCUENTA in (select CCUENTA from TCUENTASBATCHPROCESAR "
		+ "                   where CCODIGOPROCESAR = 'PAYMENT' "
		+ "                   and FPROCESO = :FPROCESO) "
		+ " AND CCUENTA_CREDITO IS NOT NULL "
		+ " GROUP BY CCUENTA_CREDITO, CMONEDA, CCUENTA ";
	
	/**
	 * Counts rows with the same filter as SQL_CUENTAS_PLAZO, and getTotalPage turns that count
	 * into pages of ten.
	 */
	public static final String SQL_CUENTAS_PLAZO_COUNT =
			  " select count(CCUENTA_CREDITO) " 
		+ " from TCUENTAPARADESEMBOLSO "
		+ " where CCUENTA in (select CCUENTA from TCUENTASBATCHPROCESAR "
		+ "                   where CCODIGOPROCESAR = 'PAYMENT' "
		+ "                   and FPROCESO = :FPROCESO) "
		+ " AND CCUENTA_CREDITO IS NOT NULL ";
	
	public static final String FINANCIERO = "FINANCIERO";
	
	/**
	 * The return value of each ResultorAccountsDP.process call is not checked, so the outcome of
	 * each row is kept only by setResultadoNotaAbonoSiaf. This method returns false only when an
	 * exception reaches it, and then the mapped error becomes the response.
	 */
	public boolean process() {
		Integer page = 1;
		Integer recordperpage = 10;
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CUENTAS_PLAZO);
			sql.setDate("FPROCESO", this.detail.getAccountingdate());
			Detail detail_bk = new Detail();
			// The backup is taken before creaCamposNotaAbonoCargo runs, because that method clears
			// the fields of the current detail with removeFields.
			detail_bk = this.detail.clone();
			detail = this.creaCamposNotaAbonoCargo();
			// Información para transaccion
			detail.setSubsystem("04");
			// setResultadoNotaAbonoSiaf also writes subsystem 04 and transaction 6041 into the key
			// of each result row.
			detail.setTransaction("6041");
			// When no rows are counted, totalPage is 0 and the loop never runs, so nothing is sent
			// and the OK response is still returned.
			Integer totalPage = this.getTotalPage();
			page = 1;
			while (page <= totalPage) {
				if (page > 1) {
					// The same query object is reused for every page. Page 3 starts at row
					// (3-1)*10 = 20, and page 1 keeps the default start of row 0.
					sql.setFirstResult((page - 1) * recordperpage);
				}
				sql.setMaxResults(recordperpage);
				sendBlockSiaf(sql);
				page++;
			}
			/**
			 * Restaura el detalle original
			 */
			String Msgidbk = (String) detail.findFieldByNameCreate("NUMMSJREAL").getValue();
			// NUMMSJREAL is read from the working detail, where sendBlockSiaf stored it, before
			// the backup replaces that detail.
			this.setDetail(detail_bk);
			GeneralResponse generalResponse = new GeneralResponse("0");
			generalResponse.setUserMessage("TRANSACCION BATCH PROCESO OK.....!!");
			generalResponse.setCode("99999");
			detail.setResponse(generalResponse);
			// NUMMSJREAL holds the id of the original request, so the caller gets its own message
			// id back rather than a generated one.
			detail.setMessageid(Msgidbk);
			return true;
		} catch (Exception e) {
			UCILogger.getInstance().severe(e.getMessage());
			detail.setResponse(new ExceptionHandler(e, "es").manage());
			return false;
		}
	}

	/**
	 * Calcula el numero de paginas (de 10 registros) de cuentas a procesar
	 * 
	 * @return numero de paginas
	 */
	public Integer getTotalPage() throws Exception {
		Integer totalPage = 0;
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CUENTAS_PLAZO_COUNT);
			sql.setDate("FPROCESO", this.detail.getAccountingdate());
			ScrollableResults scroll = sql.scroll();
			if (scroll == null)
				return totalPage;
			scroll.next();
			Object obj[] = scroll.get();
			scroll.close();
			totalPage = (Integer) BeanManager.convertObject(obj[0],Integer.class);
			if (totalPage <= 0)
				return totalPage; // No hay cuentas para procesar
			// Rounds up to pages of ten. For example, 25 rows gives 25 % 10 = 5, so 2 + 1 = 3
			// pages, while 30 rows gives exactly 3 pages.
			if ((totalPage % 10) > 0)
				return (totalPage / 10) + 1;
			else
				return (totalPage / 10);
		} catch (Exception e) {
			UCILogger.getInstance().severe(e.getMessage());
			// The exception is rethrown so that process aborts and reports the error.
			throw e;
		}
	}

	/**
	 * Enviar bloque de cuentas a procesar en SIAF
	 * 
	 * @param sql
	 */
	public void sendBlockSiaf(SQLQuery sql) throws Exception {
		// Atributos
		String cuenta		= "";
		String moneda		= "";
		BigDecimal amount	= Constant.BD_ZERO;
		String cuenta_plazo	= "";
		// The scroll is opened before the try block so the finally block can close it even when a
		// row fails.
		ScrollableResults scroll = sql.scroll();
		try {
			if (scroll == null)
				throw new TorravioException("", "", new Object[] {});
			// cont restarts at 0 on every page, so the index passed to setReg runs from 0 to 9
			// within a page.
			Integer cont = 0;
			while (scroll.next()) {
				// Lee los valores del registro
				Object obj[] = scroll.get();
				cuenta = (String) BeanManager.convertObject(obj[0], String.class);
				moneda = (String) BeanManager.convertObject(obj[1], String.class);
				amount = (BigDecimal) BeanManager.convertObject(obj[2], BigDecimal.class);
				cuenta_plazo = (String) BeanManager.convertObject(obj[3], String.class);
				/**
				 * cargar datos de la cuenta en el detalle, la idea es inicializar
				 * 
				 */
				detail.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("CUENTA").setValue(cuenta);
				detail.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("MONEDACUENTA").setValue(moneda);
				detail.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("MONEDAORIGINAL").setValue(moneda);
				detail.findTableByName(FINANCIERO).findRecordByNumber(0).findFieldByName("VALOR").setValue(amount);
				// Motivo
				detail.findFieldByName("REFERENCIA1").setValue(cuenta_plazo);
				// Every row gets a fresh message id from the channel. NUMMSJREAL is set only while
				// it is still empty, so it keeps the id of the request.
				String messagenumber = MessageIdGenerator.getInstance().generateId(this.getDetail().getChannel());
				if (detail.findFieldByNameCreate("NUMMSJREAL").getValue() == null) // el id real es el del pedido
					detail.findFieldByNameCreate("NUMMSJREAL").setValue(detail.getMessageid());
				detail.setMessageid(messagenumber);
				ResultorAccountsDP resultor = new ResultorAccountsDP();
				resultor.setDetail(detail);
				resultor.setReg(cont);
				resultor.process();
				// The detail returned by ResultorAccountsDP replaces the working detail, so its
				// response is what setResultadoNotaAbonoSiaf reads next.
				this.setDetail(resultor.getDetail());
				this.setResultadoNotaAbonoSiaf(cuenta_plazo);
				// The one-second pause after each row means a full page of ten rows takes at least
				// ten seconds.
				Thread.sleep(1000);
				cont++;
			}
		} catch (Exception e) {
			UCILogger.getInstance().severe(e.getMessage());
			throw e;
		} finally {
			if (scroll != null)
				scroll.close();
		}
	}

	/**
	 * Guarda el resultado de la transaccion SIAF despues de la nota de abono
	 * con los datos de la transaccion
	 * 
	 * @param cuentaPlazo
	 * @return siempre true
	 */
	public boolean setResultadoNotaAbonoSiaf(String cuentaPlazo) {
		try {
			// A null response would throw here, and the catch below only logs it, so that row's
			// result is not stored.
			GeneralResponse gr = detail.getResponse();
			String codigoRespuesta = gr.getCode();
			String mensajeRespuesta = gr.getUserMessage();
			Taccountingdatebranch vFecha = null;
			vFecha = SqlHelper.getInstance().getAccountingdate(detail.getCompany(), detail.getOriginbranch());
			TaccountingdateaccountKey taccountingdateaccountKey = new TaccountingdateaccountKey();
			taccountingdateaccountKey.setCcuenta(cuentaPlazo);
			// The company is fixed at 2, the same value as the COMPANIA field set in
			// creaCamposNotaAbonoCargo.
			taccountingdateaccountKey.setCpersona_compania(2);
			taccountingdateaccountKey.setCsubsistema(detail.getSubsystem());
			// Both subsystem parts of the key take the detail's subsystem, which is 04 during a
			// batch run.
			taccountingdateaccountKey.setCsubsistema_transaccion(detail.getSubsystem());
			taccountingdateaccountKey.setCtransaccion(detail.getTransaction());
			taccountingdateaccountKey.setVersiontransaccion(detail.getVersion());
			Taccountingdateaccount taccountingdateaccount = new Taccountingdateaccount();
			taccountingdateaccount.setCcodigoprocesar("PAYMENT_SIAF");
			taccountingdateaccount.setCresultado(codigoRespuesta);
			// Both dates come from the branch accounting date: Fdesde becomes the real process
			// date and Fcontable the last close date.
			taccountingdateaccount.setFrealproceso(vFecha.getFdesde());
			taccountingdateaccount.setFultimocierre(vFecha.getFcontable());
			taccountingdateaccount.setPk(taccountingdateaccountKey);
			taccountingdateaccount.setTextoerror(mensajeRespuesta);
			// una fila por cuenta: la de una corrida anterior toma el ultimo resultado
			Helper.getSession().merge(taccountingdateaccount);
		} catch (Exception e) {
			// Errors are only logged, so a failed save never stops the batch.
			UCILogger.getInstance().severe(e.getMessage());
		}
		return true;
	}
	
	/**
	 * CREACION DE DATOS DE TRANSACCION
	 * 
	 * @return detalle con la tabla financiera y los campos de la nota
	 */
	public Detail creaCamposNotaAbonoCargo() {
		Detail detail_na = new Detail();
		try {
			/**
			 * Clonado del detalle base
			 */
			detail_na = detail.clone();
			// Any FINANCIERO table carried over from the incoming detail is dropped, so the table
			// built below is the only one with that name.
			if (detail_na.findTableByName(FINANCIERO) != null)
				detail_na.removeTable(FINANCIERO);
			Table tabla = new Table(FINANCIERO,"");
			Record reg = new Record(0);
			tabla.setAlias(FINANCIERO);
			tabla.setIBloque(0);
			tabla.setFinancial(true);
			tabla.setHasMorePages("0");
			tabla.setReadonly(true);
			tabla.setSpecial(false);
			// Campos
			Field fcodigo = new Field("CODIGO", "11");
			Field fdescripcion = new Field("DESCRIPCION", "Importe");
			// CUENTA, MONEDACUENTA, MONEDAORIGINAL and VALOR start empty, and sendBlockSiaf fills
			// them for each row.
			Field fcuenta = new Field("CUENTA", "");
			Field fcompania = new Field("COMPANIA", "2");
			Field fsubcuenta = new Field("SUBCUENTA", "0");
			Field fmonedacuenta = new Field("MONEDACUENTA", "");
			Field fcodigocontable = new Field("CODIGOCONTABLE");
			Field fsucursaldestino = new Field("SUCURSALDESTINO");
			Field foficinadestino = new Field("OFICINADESTINO");
			Field fmonedaoriginal = new Field("MONEDAORIGINAL", "");
			Field fvalor = new Field("VALOR", "");
			Field fconcepto = new Field("CONCEPTO");
			Field ffechavencimiento = new Field("FECHAVENCIMIENTO");
			Field fefectivo = new Field("EFECTIVO", "0");
			// Agregar campos al registro
			reg.addField(fcodigo);
			reg.addField(fdescripcion);
			reg.addField(fcuenta);
			reg.addField(fcompania);
			reg.addField(fsubcuenta);
			reg.addField(fmonedacuenta);
			reg.addField(fcodigocontable);
			reg.addField(fsucursaldestino);
			reg.addField(foficinadestino);
			reg.addField(fmonedaoriginal);
			reg.addField(fvalor);
			reg.addField(fconcepto);
			reg.addField(ffechavencimiento);
			reg.addField(fefectivo);
			// Agregar registro a la tabla
			tabla.addRecord(reg);
			// Agrega la Tabla al detalle transaccional para nota de abono
			detail_na.addTable(tabla);
			// Rellena los campo del detalle
			Field fSupervisor = new Field("SUPERVISOR");
			Field fConc = new Field("CONC", "283");
			Field fDescripcionAdicional = new Field("DESCRIPCIONADICIONAL", "A");
			// REFERENCIA1 is also filled for each row, with the queued account.
			Field fReferencia1 = new Field("REFERENCIA1", "");
			Field fReferencia2 = new Field("REFERENCIA2", "PROCESO_BATCH");
			Field fReferencia3 = new Field("REFERENCIA3", "C");
			Field fSeccionOrdenante = new Field("SECCION_ORDENANTE", "320");
			Field fReferencia4 = new Field("REFERENCIA4", "0");
			Field fSecuencia = new Field("__SECUENCIA", "0");
			// Borra todos los campos del detalle base
			detail.removeFields();
			// Agrega los correspondientes campos
			detail_na.addField(fSupervisor);
			detail_na.addField(fConc);
			detail_na.addField(fDescripcionAdicional);
			detail_na.addField(fReferencia1);
			detail_na.addField(fReferencia2);
			detail_na.addField(fReferencia3);
			detail_na.addField(fSeccionOrdenante);
			detail_na.addField(fReferencia4);
			detail_na.addField(fSecuencia);
		} catch (Exception e) {
			UCILogger.getInstance().severe(e.getMessage());
		}
		// After an exception, the detail is returned as far as it was built, so it may lack the
		// FINANCIERO table or these fields.
		return detail_na;
	}
	
}
