/*
 * Reverses an earlier routed transaction. process picks the message number to undo from the
 * TUCITRANSACCIONESDIA table. reverse then loads that number's routed-transaction row, rebuilds a
 * detail from its stored frame, marks the detail as a reversal and sends it through DetailSender.
 * When the reply code is "0", the routed row gets the reversing message id and the day-transaction
 * row is flagged as reversed. ROUTED_TRANSACTION only matches rows that have no reversal id, so a
 * transaction already reversed is not found again and a second attempt ends in UCIREV0.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.uci.TTransactionsByDay;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.DetailSender;

import java.io.InputStream;
import java.sql.Clob;

import org.hibernate.ScrollableResults;

public class DayTransactionReverse extends DetailProcess {

    /**
     * Matches routed rows of channel PC for one transaction id that have not been reversed yet.
     * reverse uses the same filter for the lookup before sending and for the update after a
     * successful send.
     */
    private static final String ROUTED_TRANSACTION = "from com.torravio.hb.persistence.uci.Troutedtransactions t "
            + "where t.pk.ccanal='PC' and t.pk.idtransaccion=:id" + " and t.idtransaccionreverso is null";

    /**
     * Metodo principal
     */
    @Override
    public boolean process() {
        try {
            String msgId = "";
            Detail pDetail = detail;
            // Without this table there is no message to reverse, so the method fails with REV001;
            // the table is made read-only before its records are scanned.
            Table tabla = pDetail.findTableByName("TUCITRANSACCIONESDIA");
            if (tabla !=null)
            	tabla.setReadonly(true);
            else
                throw new UCIException("REV001", "NO SE TIENE EL NUMERO DE MENSAJE A REVERSAR");
            // Only the first record whose REVERSO is "1" is used and the loop breaks after it. If
            // no record qualifies, msgId keeps its initial value.
            for (Record r : tabla.getRecords()) {
                Field reverso = r.findFieldByName("REVERSO");
                if (reverso.getValue().toString().compareTo("1") != 0) {
                    continue;
                }
                Field field = r.findFieldByName("NUMEROMENSAJE");

                if (field == null) {
                    throw new UCIException("REV001", "NO SE TIENE EL NUMERO DE MENSAJE A REVERSAR");
                }
                
                msgId = (String) field.getValue();
                break;
            }
            // The field detail is replaced by the reply detail from reverse, so getDetail returns
            // the sender's answer. Before that, reverse already copied the answer's response onto
            // the incoming detail.
            detail = reverse(pDetail.getMessageid(), msgId);
            UCILogger.getInstance().info("REVERSE RESPONSE:" + detail.getResponse());
            return true;
        } catch (Exception e) {
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }

    /**
     * Retorna los resultados de TTRANSACCIONESRUTEADAS con Ccanal = PC
     * 
     * @param pOriginId el ID de la transacción original
     * @return
     * @throws Exception si falla la consulta
     */
    private ScrollableResults getRoutedTransactions(String pOriginId) throws Exception {
        UtilHB util = new UtilHB(ROUTED_TRANSACTION);

        util.setString("id", pOriginId);
        return util.getScroll();
    }

    /**
     * Metodo que realiza el reverso
     * @param pOriginId el ID de la transacción original
     * @return
     * @throws Exception si falla el reverso
     */
    private Detail reverse(String pMessageId, String pOriginId) throws Exception {
        ScrollableResults transaccionesRuteadas = null;
        XMLParser p = null; // Object parser
        String msgid = ""; // Busca si existe una transaccion asociada como destino
        Detail det = null;
        try {
            transaccionesRuteadas = getRoutedTransactions(pOriginId);

            if (transaccionesRuteadas == null) {
                throw new UCIException("UCIREV0", "NO SE HA ENCONTRADO UN REGISTRO EN LA TABLA"
                        + " TTRANSACCIONESRUTEADAS PARA EL ID " + pOriginId);
            }

            // Only the first matching routed row is read. A null scroll and an empty one both end
            // in UCIREV0.
            if (transaccionesRuteadas.next()) {
                Troutedtransactions tr = (Troutedtransactions) transaccionesRuteadas.get(0);

                String ccanalCopia = tr.getCcanal_copia();

                // Saca la trama TORRAVIO de la transacción original
                if ((ccanalCopia != null) && (ccanalCopia.compareTo("FIT") == 0)) {
                    Clob tramaCopia = tr.getTrama_copia();
                    InputStream in = tramaCopia.getAsciiStream();
                    p = new XMLParser(FileHelper.readStream(in));
                    in.close();
                    msgid = tr.getIdtransaccion_destino();
                } else {
                    Clob tramaDestino = tr.getTrama_destino();
                    InputStream in = tramaDestino.getAsciiStream();
                    p = new XMLParser(FileHelper.readStream(in));
                    in.close();
                    msgid = tr.getIdtransaccion_copia();
                }
            } else {
                throw new UCIException("UCIREV0", "NO SE HA ENCONTRADO UN REGISTRO EN LA TABLA"
                        + " TTRANSACCIONESRUTEADAS PARA EL ID " + pOriginId);
            }

            TTransactionsByDay trnByDay = Helper.getSession()
                    .get(TTransactionsByDay.class, pOriginId);
            //Rollback.
            det = new Detail(p);

             // Two codes of subsystem 03 are sent as different codes: 6401 goes out as 6402 and
             // 6406 as 6407. Any other code keeps its own value.
             if (det.getSubsystem().compareTo("03") == 0 && det.getTransaction().compareTo("6401") == 0) {
             det.setSubsystem("03");
             det.setTransaction("6402");
             }
             if (det.getSubsystem().compareTo("03") == 0 && det.getTransaction().compareTo("6406") == 0) {
             det.setSubsystem("03");
             det.setTransaction("6407");
             }
            // The rebuilt detail names the original id as the reversed message and the current
            // message id as its own. _AUTOLOTE is set to "1", and the field is created if the
            // frame lacked it.
            det.setReverse("1");
            det.setMessageidreverse(pOriginId);
            det.setMessageid(pMessageId);
            det.findFieldByNameCreate("_AUTOLOTE").setValue("1");
            
            det.findTableByName("FINANCIERO");
            
            //IDTRANSACCIONREVERSO
            det.addField(new Field("__ID_REVERSO__", msgid));
            Parameters param = Parameters.getInstance();
            DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"),
                    param.getStringValue("torravio.device"));
            det = ds.send(det);
            UCILogger.getInstance().info("Detail de Respuesta al reverso " + det.getResponse());
            detail.setResponse(det.getResponse());
            
            //Actualizamos las tablas que llevan registro de las transacciones reversadas
            if (detail.getResponse().getCode().compareTo("0") == 0) {
                Helper.beginTransaction();
                UtilHB utilHB = new UtilHB();
                // The routed row is fetched again inside the new transaction with the same
                // not-yet-reversed filter, then takes pMessageId as its reversal id.
                utilHB.setSentence(ROUTED_TRANSACTION);
                utilHB.setString("id", pOriginId);
                Troutedtransactions trn = (Troutedtransactions) utilHB.getObject();
                trn.setIdtransaccionreverso(pMessageId);
                Helper.update(trn);
                trnByDay.setReversada_copia("1");
                trnByDay.setReversada_destino("1");
                trnByDay.setReverso("1");
                Helper.save(trnByDay);
              
            }
        } catch (Exception e) {
            // The incoming detail gets the handled error as its response before the exception goes
            // up to process, whose catch sets it once more.
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());

            throw e;
        } finally {
            if (transaccionesRuteadas != null) {
                transaccionesRuteadas.close();
            }
        }

        return det;
    }
}
