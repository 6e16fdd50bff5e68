/*
 * Records one user's decision to authorize or deny a pending transaction authorization described
 * by the request detail. process copies the transaction key, the decision flags and the deciding
 * user from the detail into fields, and every later query reads those fields, so the helper
 * methods depend on process having filled them first. It rejects a decider equal to the requester,
 * then loads the decider's authority row and the authorization row, and hands both to the
 * authorize or deny handler. Each handler sets the row's status, rebuilds the stored message with
 * a SUPERVISOR field and copies the status into the detail. Final decisions may also write a
 * notification for the requester, and that write commits on its own.
 */
package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.authorization.Tauthorizes;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.safe.Tnotificationuser;
import com.torravio.hb.persistence.safe.TnotificationuserKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.List;

import org.hibernate.ScrollableResults;

/**
 * Proceso para Autorizar o Negar una transaccion
 * Pantalla de Autorizacion Transacciones
 */
public class AuthorizerTransaction extends DetailProcess {

    /**
     * Name of the detail field that receives the new status code, so the caller can read the
     * outcome from the response detail.
     */
    private static final String ESTATUS = "ESTATUS";

    /**
     * Subsystem, transaction and version of the transaction being decided. Together with
     * nummensaje and numregla they select the authorization row.
     */
    private String csubsistema;

    private String ctransaccion;

    private String versiontransaccion;

    /**
     * User who requested the transaction. The decider must differ from this user, and any
     * notification is addressed to this user.
     */
    private String usertransaccion;

    private String nummensaje;

    /**
     * Company taken from the detail. It is used only as part of the notification key.
     */
    private Integer cia;

    /**
     * User who authorizes or denies. This user's authority row decides whether the decision is
     * final.
     */
    private String usuarioautneg;

    /**
     * Authorization rule number. It narrows the lookup to one rule's row for the message.
     */
    private Integer numregla;

    /**
     * Amount from the detail, which may be null. It only changes the wording of the notification
     * text.
     */
    private BigDecimal monto;

    /**
     * Matches the user's authority row whose fhasta equals the default expiry timestamp.
     */
    private static final String HQL_AUTORIZER_USER = "from com.torravio.hb.persistence.authorization.Tauthorizes ta where ta.pk.cusuario=:cusuario and ta.pk.fhasta=:fhasta";

    /**
     * Selects one rule's authorization row for a message. getAuthorization reads it as a single
     * object.
     */
    private static final String HQL_AUTORIZACION = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla and ta.pk.fhasta=:fhasta";

    /**
     * Same selection as HQL_AUTORIZACION plus a filter on the requesting user. getData uses it to
     * read the stored message.
     */
    private static final String HQL_AUTORIZACION_USER = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta where ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla and ta.cusuario_movimiento=:usertransaccion and ta.pk.fhasta=:fhasta";

    /**
     * Looks up the transaction catalogue entry, whose description is used in notification text.
     */
    private static final String HQL_TRANSACCION_DESCRIPTION = "from com.torravio.hb.persistence.trans.Transaction where pk.fhasta=:fechahasta and pk.csubsistema=:csub and pk.ctransaccion=:ctrx and pk.versiontransaccion=:versiontrx";

    /**
     * Agrega al detalle almacenado de la transaccion el campo SUPERVISOR con el
     * usuario que autoriza o niega
     * @return  Contenido del Detalle modificado
     * @throws Exception
     */
    public Clob addNuevoCampo() throws Exception {

        // getData returns "" when no row matches, so the parser then receives an empty document.
        String contenidodetail = this.getData();

        XMLParser xml = new XMLParser(contenidodetail);

        Detail detailtrx = new Detail(xml);

        // Writes the deciding user into SUPERVISOR on the field that findFieldByNameCreate
        // returns.
        detailtrx.findFieldByNameCreate("SUPERVISOR").setValue(this.usuarioautneg);

        // Converted back to a Clob so it can be stored through
        // Ttransactionauthorization.setMensaje.
        return (Clob) BeanManager.convertObject(detailtrx.toXml(), Clob.class);

    }

    /**
     * Metodo para obtener la autorizacion hecha por el Usuario
     * @return Un objeto Ttransactionauthorization
     * @throws Exception
     */
    public Ttransactionauthorization getAuthorization() throws Exception {
        Ttransactionauthorization transactionauthorization = null;
        try {
            UtilHB utilHB = new UtilHB();

            utilHB.setSentence(HQL_AUTORIZACION);
            utilHB.setString("csubsistema", csubsistema);
            utilHB.setString("ctransaccion", ctransaccion);
            utilHB.setString("versiontransaccion", versiontransaccion);
            utilHB.setString("nummensaje", nummensaje);
            utilHB.setInteger("numregla", numregla);
            // Only rows whose fhasta equals the default expiry timestamp match.
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);
            transactionauthorization = (Ttransactionauthorization) utilHB.getObject();

        } catch (Exception e) {
            // Logs the exception and rethrows it, so process turns it into the error response.
            UCILogger.getInstance().throwing(e);
            throw e;
        }
        return transactionauthorization;
    }

    /**
     * Metodo para obtener los datos de Autorizacion del usuario
     * @return Un objeto Tauthorizes
     * @throws Exception
     */
    public Tauthorizes getAuthorizerUser() throws Exception {
        Tauthorizes tauthorizes = null;
        try {
            UtilHB utilHB = new UtilHB();

            utilHB.setSentence(HQL_AUTORIZER_USER);
            utilHB.setString("cusuario", this.usuarioautneg);
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);

            // Returns null when the user has no authority row with the default expiry fhasta.
            tauthorizes = (Tauthorizes) utilHB.getObject();

        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            throw e;
        }

        return tauthorizes;
    }

    /**
     * Metodo para obtener el contenido del Detail
     * @throws Exception
     */
    @SuppressWarnings("unused")
    public String getData() throws Exception {

        // Same key and rule filters as getAuthorization, plus usertransaccion as the requesting
        // user.
        UtilHB util = new UtilHB(HQL_AUTORIZACION_USER);
        util.setString("csubsistema", this.csubsistema);
        util.setString("ctransaccion", this.ctransaccion);
        util.setString("versiontransaccion", this.versiontransaccion);
        util.setString("nummensaje", this.nummensaje);
        util.setString("usertransaccion", this.usertransaccion);
        util.setInteger("numregla", this.numregla);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        ScrollableResults rst = null;
        Ttransactionauthorization frm = null;
        // Stays "" when the scroll yields no row.
        String data = "";
        try {
            rst = util.getScroll();
            // Every matching row is read, but each pass overwrites data, so only the last row's
            // message is returned.
            while (rst.next()) {
                frm = (Ttransactionauthorization) rst.get(0);

                Clob cfrm = frm.getMensaje();
                // try-with-resources closes each row's ASCII stream after it has been read.
                try (InputStream iFrm = cfrm.getAsciiStream()) {
                    data = FileHelper.readStream(iFrm);
                }
            }
        } finally {
            // Closes the scroll in finally, so it is released even when reading a message throws.
            if (rst != null) {
                rst.close();
            }
        }
        return data;
    }

    /**
     * Colocar los datos para que se autoricen
     * @param transactionauthorization
     * @param autorizadorfinal
     * @throws Exception
     */
    private void manageAuthorization(Ttransactionauthorization transactionauthorization, String autorizadorfinal,
            Integer rolusuarioautneg) throws Exception {
        Clob msgData = null;

        // The value "1" from the authority row marks the decider as final authorizer. Any other
        // value, or null, takes the non-final path.
        if ((autorizadorfinal != null) && (autorizadorfinal.compareTo("1") == 0)) {
            msgData = this.manageFinalAuthorization(transactionauthorization);
        } else {
            // A non-final approval only marks the row AUTORIZADO_NO_DEFINITIVO and sends no
            // notification.
            msgData = this.addNuevoCampo();
            transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.AUTORIZADO_NO_DEFINITIVO.getStatus());
            this.detail.findFieldByNameCreate(AuthorizerTransaction.ESTATUS)
                    .setValue(TransactionStatusTypes.AUTORIZADO_NO_DEFINITIVO.getStatus());
        }
        // Both paths store the rebuilt message, the authorizing user and that user's role.
        transactionauthorization.setMensaje(msgData);
        transactionauthorization.setCusuario_autoriza(this.usuarioautneg);
        transactionauthorization.setCrol_usuario(rolusuarioautneg);
    }

    /**
     * Colocar los datos para que se nieguen
     * @param transactionauthorization
     * @param rechazadorfinal
     * @throws Exception
     */
    private void manageDeny(Ttransactionauthorization transactionauthorization, String rechazadorfinal,
            Integer rolusuarioautneg) throws Exception {
        Clob msgData = null;
        // A final denier sets NEGADO and notifies the requester at once, without checking the
        // message's other rules, unlike final authorization.
        if ((rechazadorfinal != null) && (rechazadorfinal.compareTo("1") == 0)) {
            transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.NEGADO.getStatus());
            msgData = this.addNuevoCampo();
            transactionauthorization.setMensaje(msgData);
            this.detail.findFieldByNameCreate(AuthorizerTransaction.ESTATUS).setValue(TransactionStatusTypes.NEGADO.getStatus());
            // saveNotification commits immediately, before process saves this authorization row.
            this.saveNotification(TransactionStatusTypes.NEGADO.getStatus());
        } else {
            // For a non-final denial the rebuilt message is computed here, and the status becomes
            // NEGADO_NO_DEFINITIVO with no notification.
            msgData = this.addNuevoCampo();
            transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.NEGADO_NO_DEFINITIVO.getStatus());
            this.detail.findFieldByNameCreate(AuthorizerTransaction.ESTATUS)
                    .setValue(TransactionStatusTypes.NEGADO_NO_DEFINITIVO.getStatus());
        }
        // The role is overwritten with the denier's role, the same column that manageAuthorization
        // sets.
        transactionauthorization.setCusuario_rechaza(this.usuarioautneg);
        transactionauthorization.setCrol_usuario(rolusuarioautneg);
    }

    /**
     * Manejo de la Autorizacion final
     * @param transactionauthorization
     * @return Clob
     * @throws Exception
     */
    private Clob manageFinalAuthorization(Ttransactionauthorization transactionauthorization) throws Exception {
        Clob msgData;
        Boolean verificaAut;
        // The status is set to AUTORIZADO before the check below, which reads the message's rows
        // from the database.
        transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.AUTORIZADO.getStatus());
        msgData = this.addNuevoCampo();
        this.detail.findFieldByNameCreate(AuthorizerTransaction.ESTATUS).setValue(TransactionStatusTypes.AUTORIZADO.getStatus());
        // Checks every authorization row for this message and requester, across all rules. The
        // requester is notified only when all of them read AUTORIZADO.
        verificaAut = this.verifyAllAuthorization(this.usertransaccion, this.csubsistema, this.ctransaccion,
                this.versiontransaccion, this.nummensaje);
        if (verificaAut) {
            this.saveNotification(TransactionStatusTypes.AUTORIZADO.getStatus());
        }
        return msgData;
    }

    /**
     * Proceso Principal para realizar la accion de Autorizar o Negar una transaccion
     */
    @Override
    public boolean process() {
        try {
            // Company and role come from the detail header; the remaining values come from named
            // fields.
            this.cia = (Integer) BeanManager.convertObject(this.detail.getCompany(), Integer.class);
            this.csubsistema = (String) this.detail.findFieldByName("CSUBSISTEMA").getValue();
            this.ctransaccion = (String) this.detail.findFieldByName("CTRANSACCION").getValue();
            this.versiontransaccion = (String) this.detail.findFieldByName("VERSIONTRANSACCION").getValue();
            this.usertransaccion = (String) this.detail.findFieldByName("USERTRANSACTION").getValue();
            this.nummensaje = (String) this.detail.findFieldByName("NUMMSJ").getValue();

            String autorizado = (String) this.detail.findFieldByName("ACEPTADO").getValue();
            String negado = (String) this.detail.findFieldByName("NEGADO").getValue();
            this.usuarioautneg = (String) this.detail.findFieldByName("USER").getValue();
            Integer rolusuarioautneg = (Integer) BeanManager.convertObject(this.detail.getRole(), Integer.class);

            this.numregla = (Integer) BeanManager.convertObject(this.detail.findFieldByName("NUMRULE").getValue(), Integer.class);
            this.monto = (BigDecimal) BeanManager.convertObject(this.detail.findFieldByName("MONTO").getValue(), BigDecimal.class);

            // Rejects self-approval with AUT006 when the requester and the decider are the same
            // user.
            if (this.usertransaccion.compareTo(this.usuarioautneg) == 0) {
                throw new TorravioException("AUT006", "USUARIO AUTORIZADOR DEBE SER DIFERENTE A SOLICITANTE",
                        new Object[] {});
            }

            Tauthorizes tautorizador = this.getAuthorizerUser();
            // The finality flags belong to the decider, not to the transaction, so the same
            // transaction can get a final decision from one user and a non-final one from another.
            String autorizadorfinal = tautorizador.getAutorizacionfinal();
            String rechazadorfinal = tautorizador.getNegacionfinal();

            Ttransactionauthorization transactionauthorization = this.getAuthorization();

            // The two flags are checked independently. If both are "1", manageAuthorization runs
            // first and manageDeny then overwrites the status, so the denial wins. If neither is
            // "1", the row is saved unchanged and success is still reported.
            if ((autorizado != null) && (autorizado.compareTo("1") == 0)) {
                this.manageAuthorization(transactionauthorization, autorizadorfinal, rolusuarioautneg);
            }
            if ((negado != null) && (negado.compareTo("1") == 0)) {
                this.manageDeny(transactionauthorization, rechazadorfinal, rolusuarioautneg);
            }

            // The row is saved, flushed and committed, then a new transaction is opened, so the
            // caller continues inside an open transaction.
            Helper.saveOrUpdate(transactionauthorization);
            Helper.flushTransaction();
            Helper.commitTransaction();
            Helper.beginTransaction();
            // Response code "0" signals success to the caller.
            GeneralResponse generalResponse = new GeneralResponse("0");
            generalResponse.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
            this.detail.setResponse(generalResponse);
            return true;

        } catch (Exception e) {
            // Any failure is printed, converted by ExceptionHandler with the "es" locale into the
            // detail's response, and process returns false. A notification that was already
            // committed stays in place.
            e.printStackTrace(System.err);

            ExceptionHandler eh = new ExceptionHandler(e, "es");

            this.detail.setResponse(eh.manage());

            return false;
        }
    }

    /**
     * Grabar en la tabla de TNOTIFICATIONUSER, la descripcion de la autorizacion
     * @param estatus
     * @throws Exception
     */
    private void saveNotification(String estatus) throws Exception {
        // textonotificacion stays null unless estatus is AUTORIZADO or NEGADO, the only two values
        // the callers pass.
        String textonotificacion = null;
        Transaction transaction = this.getTransaccionDescription(this.csubsistema, this.ctransaccion,
                this.versiontransaccion);

        // The description is upper-cased to match the all-caps notification text.
        String desctransaccion = transaction.getDescripcion().toUpperCase();

        if (estatus.compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0) {
            if (this.monto == null) {
                textonotificacion = desctransaccion + " HA SIDO AUTORIZADO";
            } else {
                // The amount is truncated, not rounded, to two decimals. For example, 1234.567
                // becomes 1234.56, giving "DESC POR EL IMPORTE DE 1234.56 HA SIDO AUTORIZADO".
                textonotificacion = desctransaccion + " POR EL IMPORTE DE " //$NON-NLS-1$ //$NON-NLS-2$
                        + this.monto.setScale(2, BigDecimal.ROUND_DOWN) + " HA SIDO AUTORIZADO";
            }
        }
        if (estatus.compareTo(TransactionStatusTypes.NEGADO.getStatus()) == 0) {
            if (this.monto == null) {
                textonotificacion = "LA AUTORIZACION PARA " + desctransaccion + " HA SIDO NEGADA";
            } else {
                textonotificacion = "LA AUTORIZACION PARA " + desctransaccion + " POR EL IMPORTE DE " //$NON-NLS-1$ //$NON-NLS-2$
                        + this.monto.setScale(2, BigDecimal.ROUND_DOWN) + " HA SIDO NEGADA";
            }
        }

        // The key combines the company, the requester and the database timestamp, so the
        // notification belongs to the requester, not to the decider.
        TnotificationuserKey tnotificationuserKey = new TnotificationuserKey(this.cia, this.usertransaccion,
                ApplicationDates.getInstance().getDataBaseTimestamp());
        Tnotificationuser tnotificationuser = new Tnotificationuser(tnotificationuserKey);
        // Fixed subsystem, transaction and version codes are stored here rather than the decided
        // transaction's codes. Only the message number links the notification back to that
        // transaction.
        tnotificationuser.setCsubsistema("00");
        tnotificationuser.setCtransaccion("2010");
        tnotificationuser.setVersiontransaccion("01");
        tnotificationuser.setNumeromensaje(this.nummensaje);
        tnotificationuser.setTextonotificacion(textonotificacion);
        Helper.save(tnotificationuser);
        // Commits the notification on its own and reopens a transaction for the rest of process.
        Helper.commitTransaction();
        Helper.beginTransaction();
    }

    /**
     * Buscar la descripcion de la Transaccion que va a ser autorizada o negada
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @return Transaction
     * @throws Exception
     */
    public Transaction getTransaccionDescription(String csubsistema, String ctransaccion, String versiontransaccion)
            throws Exception {
        Transaction result = null;
        try {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_TRANSACCION_DESCRIPTION);
            // Only the catalogue entry whose fhasta equals the default expiry timestamp is found.
            // Returns null when none matches.
            utilHB.setTimestamp("fechahasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setString("csub", csubsistema);
            utilHB.setString("ctrx", ctransaccion);
            utilHB.setString("versiontrx", versiontransaccion);
            utilHB.setReadonly(true);

            result = (Transaction) utilHB.getObject();

        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            throw e;
        }

        return result;
    }

    /**
     * Verifica en la base de datos si todas las autorizaciones ya fueron realizadas
     * @param usertransaccion
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @param nummensaje
     * @return
     * @throws Exception
     */
    public Boolean verifyAllAuthorization(String usertransaccion, String csubsistema, String ctransaccion,
            String versiontransaccion, String nummensaje) throws Exception {

        // Counts the rows whose status is AUTORIZADO and returns true only when that count equals
        // the number of rows. For example, 3 rows with 2 authorized gives false. A null or empty
        // list gives 0 == 0, which is true.
        Boolean resp = false;
        Integer count = Integer.valueOf(0);
        Integer totaldatos = Integer.valueOf(0);
        List<Ttransactionauthorization> listTtransactionauthorization = this.verifyAuthorizerTransaccion(usertransaccion,
                csubsistema, ctransaccion, versiontransaccion, nummensaje);

        if (listTtransactionauthorization != null) {
            totaldatos = listTtransactionauthorization.size();
            for (Ttransactionauthorization ttransactionauthorization : listTtransactionauthorization) {
                if (ttransactionauthorization.getCestatusautorizacion()
                        .compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0) {
                    count++;
                }
            }
        }
        if (totaldatos.compareTo(count) == 0) {
            resp = true;
        }
        return resp;
    }

    /**
     * Unlike HQL_AUTORIZACION, this query has no rule filter, so it returns the rows of every rule
     * for the message and requester.
     */
    private final String HQL_TRXAUT_FOR_MESSAGE = "from com.torravio.hb.persistence.register.Ttransactionauthorization tta "
            + "where tta.csubsistema=:csubsis and tta.ctransaccion=:ctran "
            + "and tta.versiontransaccion=:versiontran and tta.pk.numeromensaje=:nummsj "
            + "and tta.cusuario_movimiento=:usertran and tta.pk.fhasta=:fechhasta";

    /**
     * Permite Verificar si una transaccion fue autorizada
     * @param usertransaccion
     * @param csubsistema
     * @param ctransaccion
     * @param versiontransaccion
     * @param nummensaje
     * @return
     * @throws Exception
     */
    public List<Ttransactionauthorization> verifyAuthorizerTransaccion(String usertransaccion, String csubsistema,
            String ctransaccion, String versiontransaccion, String nummensaje) throws Exception {

        List<Ttransactionauthorization> ttransactionauthorization = null;
        try {
            UtilHB utilHB = new UtilHB();

            utilHB.setSentence(HQL_TRXAUT_FOR_MESSAGE);

            utilHB.setString("usertran", usertransaccion);
            utilHB.setString("csubsis", csubsistema);
            utilHB.setString("ctran", ctransaccion);
            utilHB.setString("versiontran", versiontransaccion);
            utilHB.setString("nummsj", nummensaje);
            utilHB.setTimestamp("fechhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            utilHB.setReadonly(true);

            // The result is the list of all matching rows. verifyAllAuthorization also treats a
            // null result as zero rows.
            ttransactionauthorization = utilHB.getList(false);

        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
            throw e;
        }

        return ttransactionauthorization;
    }

}
