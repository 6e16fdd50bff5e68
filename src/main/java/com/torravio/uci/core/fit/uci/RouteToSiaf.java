/*
 * Forwards a transaction detail to an external system over a message channel and folds the reply
 * back into the detail. process() parses the detail, maps it into the flat structure named by
 * SEND_STR and sends it through sendAndReceive. It then parses the reply with RECEIVE_STR or
 * REVERSE_STR. Codes 0000 and 0490 count as success; any other code goes through a fallback chain
 * (anotherTryToProcess, sendOverDraw, verifyOverdraw) that either accepts the result as
 * auto-authorized or throws. Database side effects are kept to marking the pending-execution row
 * of a reversed message (setReverse) and updating the authorization row (saveLog), each in its own
 * transaction.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.uci.Tmovementoutstandingexecution;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.fit.RequestData;
import com.torravio.uci.core.fit.uci.authorization.TransactionStatusTypes;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.core.transform.parser.PlainParser;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;
import com.torravio.util.Clonador;

import java.io.Serializable;

/**
 * Detail step whose process() returns true when the request needs no sending or was handled, and
 * false after a failure has been turned into the detail's response.
 */
public class RouteToSiaf extends DetailProcess {

    /**
     * Finds the pending-execution row that RouteToSiafDisaggregate stores under the original
     * message id, limited to the default expiry timestamp; used by setReverse.
     */
    private static final String HQL_IDENTIRYREVERSE = "FROM com.torravio.hb.persistence.uci.Tmovementoutstandingexecution TM WHERE TM.pk.numeromensaje = :messageid AND TM.pk.fhasta = :fhasta";

    /**
     * Finds the authorization row for a message number at the default expiry timestamp; used by
     * saveLog.
     */
    private static final String HQL_AUTORIZACION = "FROM com.torravio.hb.persistence.register.Ttransactionauthorization ta WHERE ta.pk.numeromensaje = :nummensaje AND ta.pk.fhasta = :fhasta";

    /**
     * Field in every reply structure that carries the result code compared against 0000 and 0490.
     */
    private static final String MESSAGE = "MENSAJE";

    @Override
    public boolean process() {
        String structure;

        // Validacion para enviar transacciones
        // web
        if (validateChannel(detail.getChannel()))
            return true;

        // Every exception below, including those thrown deliberately for error codes, ends in the
        // catch, which turns it into the detail's response.
        try {
            DetailParser dp = new DetailParser();
            // The parsed detail is the source side of the mapping into the outgoing flat
            // structure.
            dp.parse(this.detail);

            // Obteniendo estructura de envio
            structure = getInputStructure();

            // Si obtenemos un uno no se envia nada
            if (structure.compareTo("1") == 0)
                return true;

            // Obteniendo estructura del request enviado por el usuario
            PlainParser pp = new PlainParser(structure);

            // The Mapper copies values from the detail parser into the plain structure; getDestiny
            // returns the filled target parser.
            Mapper map = new Mapper(dp, pp);

            Parser p = map.getDestiny();

            // The serialized text starts with the 40 characters that sendAndReceive cuts off as
            // the message id.
            Serializable sendingData = p.serialize();

            Serializable resp = sendAndReceive(sendingData);

            UCILogger.getInstance().info("<" + resp);

            // The variable is reused for the reply structure, which is null when the reverse flag
            // is neither "0" nor "1" or the matching field is empty.
            structure = isReverse();

            if (structure == null) {
                throw new TorravioException("SIA001",
                        "ESTRUCTURA DE RECEPCION NO DEFINIDA");
            }

            pp = new PlainParser(structure);

            // True only when the fallback path accepted the reply as auto-authorized; the detail
            // then keeps the response set there and the reply is not mapped back.
            boolean response = processingData(pp, resp);

            if (response) {
                return true;
            } else {
                // On a success code the reply is mapped back into the detail instead.
                addSiafField(pp);
            }
        } catch (Exception e) {
            UCILogger.getInstance().severe(e.getMessage());
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            this.detail.setResponse(eh.manage());
            return false;
        }

        return true;
    }

    /**
     * Reads the reply code. A success code on a reverse request marks the original pending row.
     * Any other code reaches processWithError, which always throws; this method's own catch takes
     * that, so every non-success code goes on to anotherTryToProcess.
     */
    private boolean processingData(PlainParser pp, Serializable resp)
            throws Exception {
        try {
            pp.parse(resp);

            String code = (String) pp.getFieldValue(RouteToSiaf.MESSAGE);

            if (code.compareTo("0000") != 0 && code.compareTo("0490") != 0) {
                processWithError(resp);
            } else if (detail.getReverse().compareTo("1") == 0) {
                setReverse(this.detail.getMessageidreverse());
            }
        } catch (Exception e) {
            String code = (String) pp.getFieldValue(RouteToSiaf.MESSAGE);

            if (anotherTryToProcess(code, resp)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the reply structure by reverse flag: "0" gives RECEIVE_STR and "1" gives REVERSE_STR.
     */
    private String isReverse() {
        String structure = null;

        if (detail.getReverse().compareTo("0") == 0)
            structure = (String) detail.findFieldByNameCreate("RECEIVE_STR").getValue();
        else if (detail.getReverse().compareTo("1") == 0)
            structure = (String) detail.findFieldByNameCreate("REVERSE_STR").getValue();

        return structure;
    }

    /**
     * Returns SEND_STR. When it is missing, the marker "1" (send nothing) is returned only if
     * RECEIVE_STR is SIAF_LOGINHB_SAL; otherwise SIA001 is thrown.
     */
    private String getInputStructure() throws Exception {
        String structure;

        // Buscando estructura que sera usada en el request del usuario
        structure = (String) detail.findFieldByNameCreate("SEND_STR").getValue();

        if (structure == null) {
            // Buscando estructura de respuesta
            String receive_str = (String) detail.findFieldByNameCreate("RECEIVE_STR").getValue();

            if (receive_str != null) {
                if (receive_str.compareTo("SIAF_LOGINHB_SAL") == 0) {
                    return "1";
                }
            }

            throw new TorravioException("SIA001",
                    "ESTRUCTURA DE ENVIO NO DEFINIDA");
        }

        return structure;
    }

    /**
     * Maps the parsed reply into a new Detail and stores it as the prepared response. It then sets
     * this.detail to what Clonador.clonar returns and adds the __SIAF=1 marker to that.
     */
    private void addSiafField(PlainParser pp) throws Exception {
        Field field;

        DetailParser dp1 = new DetailParser();

        Mapper map = new Mapper(pp, dp1);

        Object obj = map.getDestiny().serialize();

        RequestData.setPreparedRespose((Detail) obj);

        detail = Clonador.clonar((Detail) obj);

        field = new Field("__SIAF", "1");

        detail.addField(field);
    }

    /**
     * Second attempt using the parameter "<subsystem><transaction><version>.structure", e.g. "03",
     * "6021", "01" gives key "03602101.structure". Both a still-failing code and a missing
     * parameter throw from processWithError into the catch. The method returns false only when
     * this re-parse yields a success code.
     */
    private boolean anotherTryToProcess(String code, Serializable resp)
            throws Exception {
        PlainParser pp = null;

        try {
            String name = detail.getSubsystem() + detail.getTransaction() +
                    detail.getVersion();
            String structure = Parameters.getInstance()
                                         .getValue(name + ".structure");

            if (structure != null) {
                pp = new PlainParser(structure);

                pp.parse(resp);

                code = (String) pp.getFieldValue(RouteToSiaf.MESSAGE);

                if (code.compareTo("0000") != 0 && code.compareTo("0490") != 0) {
                    processWithError(resp);
                } else if (detail.getReverse().compareTo("1") == 0) {
                    setReverse(this.detail.getMessageidreverse());
                }
            } else {
                processWithError(resp);
            }
        } catch (Exception e1) {
            // Re-reads the reply as the generic error layout to get the DATA text and REVERSO
            // value.
            pp = new PlainParser("SIAF_SAL_ERROR");
            pp.parse(resp);

            String message = (String) pp.getFieldValue("DATA");

            // The code checked here is the one re-read at the parameter structure if that parse
            // got that far, otherwise the one passed in.
            if (code.compareTo("0087") == 0 || code.compareTo("0024") == 0) {
                String reverse = (String) pp.getFieldValue("REVERSO");
                sendOverDraw(reverse, message);
            }

            // These flags decide in verifyOverdraw whether the error is accepted as
            // auto-authorized or thrown.
            String needAut = (String) detail.findFieldByNameCreate("_NEEDAUT").getValue();
            String autoLote = (String) detail.findFieldByNameCreate("_AUTOLOTE").getValue();

            UCILogger.getInstance().info("needAut " + needAut + " autolote " +
                    autoLote);

            return verifyOverdraw(needAut, autoLote, message, pp);
        }

        return false;
    }

    /**
     * Adds SAL_REVERSO to the detail, then sends a copy retargeted to the subsystem, transaction,
     * version and type from the sgiros.* parameters, with a fresh message id. On response code "0"
     * the detail gets a "0" response with the trimmed message; otherwise the detail takes the
     * remote response and a TorravioException with its code is thrown.
     */
    private void sendOverDraw(String reverse, String message)
            throws Exception {
        Field field = new Field("SAL_REVERSO", reverse);

        detail.addField(field);

        Detail det = Clonador.clonar(detail);
        String subsystem = Parameters.getInstance()
                                     .getValue("sgiros.csubsistema");

        String transaction = Parameters.getInstance().getValue("sgiros.ctransaccion");

        String version = Parameters.getInstance().getValue("sgiros.versiontransaccion");

        String type = Parameters.getInstance().getValue("sgiros.type");

        det.setSubsystem(subsystem);

        det.setTransaction(transaction);

        det.setVersion(version);

        det.setMessageid(MessageIdGenerator.getInstance()
                                           .generateId(detail.getChannel()));

        det.setType(type);

        Parameters param = Parameters.getInstance();

        DetailSender ds = new DetailSender(param.getStringValue(
                                                   "torravio.channel"),
                param.getStringValue("torravio.device"));

        // The copy is sent with a preset "0" response, and the returned detail's response code
        // decides the outcome.
        GeneralResponse gr = new GeneralResponse("0");

        det.setResponse(gr);

        det = ds.send(det);

        if (det.getResponse().getCode().compareTo("0") == 0) {
            gr = new GeneralResponse("0", message.trim());

            detail.setResponse(gr);
        } else {
            detail.setResponse(det.getResponse());

            throw new TorravioException(det.getResponse().getCode(),
                    det.getResponse().getUserMessage());
        }
    }

    /**
     * Always throws, with code plus trimmed DATA as the text, e.g. code "0087" and DATA "ABC "
     * give "0087ABC". Reverse requests also get that code and message as their response first.
     */
    private void processWithError(Serializable resp)
            throws Exception {
        PlainParser pp = new PlainParser("SIAF_SAL_ERROR");
        pp.parse(resp);

        String message = (String) pp.getFieldValue("DATA");

        if (detail.getReverse().compareTo("1") == 0) {
            GeneralResponse gr = new GeneralResponse((String) pp.getFieldValue(
                        RouteToSiaf.MESSAGE), message.trim());

            detail.setResponse(gr);
        }

        throw new TorravioException((String) pp.getFieldValue(
                RouteToSiaf.MESSAGE), (String) pp.getFieldValue(RouteToSiaf.MESSAGE) +
                message.trim());
    }

    /**
     * Builds the address from the siaf.channel, siaf.inDevice and siaf.outDevice parameters, sends
     * the payload and blocks on receive for the reply.
     */
    private Serializable sendAndReceive(Serializable sendingData)
            throws Exception {
        UCILogger.getInstance().info(">" + sendingData);

        String siafChannel = Parameters.getInstance().getValue("siaf.channel");
        String siafInDevice = Parameters.getInstance().getValue("siaf.inDevice");
        String siafOutDevice = Parameters.getInstance().getValue("siaf.outDevice");
        DeviceAddress address = new DeviceAddress(siafChannel,
                siafInDevice, siafOutDevice);

        String data = sendingData.toString();

        // A payload shorter than 40 characters makes substring throw, which process() turns into
        // the response.
        String id = data.substring(0, 40).trim();

        MessageSender snd = new MessageSender(sendingData, id, address, 60,
                SendType.REQUEST);

        snd.send();

        return snd.receive();
    }

    /**
     * Returns true (skip sending) for a null channel, any channel other than WEB and PC, and PC
     * with type SIG; only WEB, or PC with another type, returns false so the message is sent.
     */
    private boolean validateChannel(String channel) {
        if (channel == null)
            return true;

        if ((channel.compareTo("WEB") == 0) || (channel.compareTo("PC") == 0)) {
            if ((channel.compareTo("PC") == 0) &&
                    (detail.getType().compareTo("SIG") == 0)) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Stores the result code and message on the authorization row for NUMMSJ and sets its status
     * to execution error. The transaction is reopened first if the last one already ended, and it
     * is committed even when no row is found.
     */
    private void saveLog(String code, String message)
            throws Exception {
        if (Helper.isCommitted() || Helper.isRolledBack()) {
            Helper.beginTransaction();
        }

        String nummensaje = (String) detail.findFieldByName("NUMMSJ").getValue();
        UtilHB util = new UtilHB(RouteToSiaf.HQL_AUTORIZACION);
        util.setString("nummensaje", nummensaje);
        util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        Ttransactionauthorization ttransactionauthorization =
            (Ttransactionauthorization) util.getObject();

        if (ttransactionauthorization != null) {
            ttransactionauthorization.setCresultado(code);

            ttransactionauthorization.setResultado(message);

            ttransactionauthorization.setCestatusautorizacion(TransactionStatusTypes.ERROR_EJECUCION.getStatus());
        }

        if (ttransactionauthorization != null)
            Helper.saveOrUpdate(ttransactionauthorization);
        Helper.commitTransaction();
    }

    /**
     * Sets response code "1" on the pending row of the reversed message. After the commit a new
     * transaction is begun so callers still run inside one; failures are logged and rolled back
     * and never propagate.
     */
    private void setReverse(String messageid)
            throws Exception {
        try {
            if (Helper.isCommitted() || Helper.isRolledBack()) {
                Helper.beginTransaction();
            }

            UtilHB utilHB = new UtilHB(RouteToSiaf.HQL_IDENTIRYREVERSE);
            utilHB.setString("messageid", messageid);

            utilHB.setTimestamp("fhasta",
                ApplicationDates.getDefaultExpiryTimestamp());

            Tmovementoutstandingexecution tmovementoutstandingexecution = (Tmovementoutstandingexecution) utilHB.getObject();

            if (tmovementoutstandingexecution != null) {
                tmovementoutstandingexecution.setCodigorespuesta("1");
                Helper.saveOrUpdate(tmovementoutstandingexecution);
                Helper.commitTransaction();
                Helper.beginTransaction();
            }
        } catch (Exception e) {
            UCILogger.getInstance().severe(e.getMessage());
            Helper.rollbackTransaction();
            Helper.beginTransaction();
        }
    }

    /**
     * Only needAut "0" with autoLote "1" accepts the error. The detail gets the reply code and
     * message as its response and AUTORIZA=1, which makes RouteToSiafDisaggregate skip this
     * request, and the authorization row is logged with result 999995. Every other combination,
     * including null flags, throws code plus message.
     */
    private boolean verifyOverdraw(String needAut, String autoLote, String message, PlainParser pp)
            throws Exception {
        Field field;

        if ((needAut != null) && (autoLote != null)) {
            if ((needAut.compareTo("0") == 0) &&
                    (autoLote.compareTo("1") == 0)) {
                GeneralResponse gr = new GeneralResponse((String) pp.getFieldValue(
                            RouteToSiaf.MESSAGE), message.trim());

                detail.setResponse(gr);

                field = new Field("AUTORIZA", "1");

                detail.addField(field);

                this.saveLog("999995", message.trim());

                UCILogger.getInstance().info("needAut " + needAut + " autolote " +
                    autoLote);

                return true;
            } else {
                throw new TorravioException((String) pp.getFieldValue(
                        RouteToSiaf.MESSAGE), (String) pp.getFieldValue(RouteToSiaf.MESSAGE) +
                    message.trim());
            }
        } else {
            throw new TorravioException((String) pp.getFieldValue(
                    RouteToSiaf.MESSAGE), (String) pp.getFieldValue(RouteToSiaf.MESSAGE) +
                message.trim());
        }
    }
}
