/*
 * Looks up the send, receive and reverse structures configured for the current transaction's
 * financial item. It copies them into the detail as fields, together with the item's TRN_SIAF
 * value and the transaction's group. process takes the item code from the FINANCIERO table,
 * resolves the structure row through getTransactionitemstructure and reads the transaction
 * definition through the Hibernate session. On success the response is left untouched. Any failure
 * becomes the response and process returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.hb.persistence.uci.Ttransactionitemstructure;

/**
 * Extrae la estructura de envío de un rubro de una transaccion
 *
 */
public class GetStructureFromItemTransaction extends DetailProcess {

    //TransactionItems
    private static final String HQL_TRANSACTIONITEMSTRUCTURE = "FROM com.torravio.hb.persistence.uci."
            + "Ttransactionitemstructure a WHERE a.pk.csubsistema="
            + " :subsistema AND a.pk.ctransaccion= :transaccion" + " AND a.pk.versiontransaccion= :version"
            + " AND a.pk.rubro= :item AND a.pk.ccanal= :channel" + " AND a.pk.tipomensaje= :type";

    /**
     * Binds all six key parts: subsystem, transaction, version, item, channel and message type. A
     * row is only returned when every part matches, so one item can have different structures per
     * channel and type.
     */
    public Ttransactionitemstructure getTransactionitemstructure(String psubsystem, String ptransaction,
            String pversion, Integer pitem, String pchannel, String type) throws Exception {

        Ttransactionitemstructure itemstructure = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TRANSACTIONITEMSTRUCTURE);
        utilHB.setString("subsistema", psubsystem);
        utilHB.setString("transaccion", ptransaction);
        utilHB.setString("version", pversion);
        utilHB.setInteger("item", pitem);
        utilHB.setString("channel", pchannel);
        utilHB.setString("type", type);

        try {
            itemstructure = (Ttransactionitemstructure) utilHB.getObject();
        } catch (TorravioException e) {
            throw e;
        }

        return itemstructure;
    }

    @Override
    public boolean process() {
        try {
            // A detail without a financial request is rejected with SIA001 before FINANCIERO is
            // read.
            if (!detail.hasFinancialRequest()) {
                throw new TorravioException("SIA001", "ESTRUCTURA DE ENVIO NO DEFINIDA");
            }

            Table financial = detail.findTableByName("FINANCIERO");
            // Only the CODIGO of record 0 is used. It is converted to Integer, so "12" becomes 12,
            // because the query binds the item with setInteger.
            Integer item = (Integer) BeanManager.convertObject(financial.findRecordByNumber(0).get("CODIGO").getValue(),
                    Integer.class);
            Ttransactionitemstructure titemstucture = getTransactionitemstructure(detail.getSubsystem(),
                    detail.getTransaction(), detail.getVersion(), item, detail.getChannel(),
                    detail.getType());

            //OBTENGO LA INFORMACION REFERENTE AL ID DE TRANSACCION
            TransactionidKey transactionidKey = new TransactionidKey(detail.getSubsystem(), detail.getTransaction(),
                    detail.getVersion());

			// Session.get gives null for an unknown key. In that case reading the group below
			// throws, and the catch turns the error into the response.
			Transactionid transactionid = Helper.getSession().get(Transactionid.class,
					transactionidKey);

            Field send = new Field("SEND_STR", titemstucture.getCestructura_send());
            detail.addField(send);

            Field receive = new Field("RECEIVE_STR", titemstucture.getCestructura_receive());
            detail.addField(receive);

            // REVERSE_STR is filled from the structure's receive-detail column.
            Field reverse = new Field("REVERSE_STR", titemstucture.getCestructura_receivedetail());
            detail.addField(reverse);

            Field trnSiaf = new Field("TRN_SIAF", titemstucture.getTransaccionreferencial());
            detail.addField(trnSiaf);

            Field grupo = new Field("AGRUPAMIENTO", transactionid.getCgrupotransaccion());
            detail.addField(grupo);

            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());

            return false;
        }
    }
}
