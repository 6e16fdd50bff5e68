/*
 * Wraps a Detail as a Message. getTransactionData builds a Tchanneltransactions record from the
 * company's accounting date and the detail's ids, response and first financial item. toDetail
 * returns the wrapped Detail unchanged.
 */
package com.torravio.uci.core.fit;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.channel.Tchanneltransactions;
import com.torravio.hb.persistence.gene.channel.TchanneltransactionsKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;
import com.torravio.uci.client.Message;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * 
 * <p>Mensaje del tipo detail</p>
 *
 */
public class DetailMessage extends Message {
    private final Detail detail;
    
    /**
     * Genera un mensaje a partir de un Detail
     * @param pDetail el detail que se quiere transformar
     */
    public DetailMessage(final Detail pDetail){
        this.detail = pDetail;
    }

    @Override
    public Tchanneltransactions getTransactionData() throws Exception {
        // The accounting date is looked up for the detail's company with branch 0 and the default
        // expiry timestamp; if no row exists, get returns null and the next line throws.
        TaccountingdatebranchKey k = new TaccountingdatebranchKey(this.detail.getCompany(), 0, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taccountingdatebranch accDate = Helper.getSession().get(Taccountingdatebranch.class, k);
        Date fContable = accDate.getFcontable();
        // The key joins the message id with the partition text derived from the accounting date.
        TchanneltransactionsKey k1= new TchanneltransactionsKey(this.detail.getMessageId(), FormatDates.formatFPartition(fContable));
        BigDecimal amount = Constant.BD_ZERO;
        FinancialRequest req = this.detail.toFinancialRequest();
        // The transaction code is the plain concatenation of subsystem, transaction and version,
        // so "04", "1001" and "01" give "04100101".
        Tchanneltransactions ctransaction = new Tchanneltransactions(k1, this.getChannel(), this.getDevice(), ApplicationDates.getDBTimestamp(), fContable, amount, this.detail.getSubsystem()
                + this.detail.getTransaction() + this.detail.getVersion(), this.detail.getMessageId(), this.detail.getTerminal());
        // The response is optional; when present its code fills both the result and the sent
        // result.
        if (this.detail.getResponse() != null) {
            ctransaction.setCresultado(this.detail.getResponse().getCode());
            ctransaction.setCresultado_enviado(this.detail.getResponse().getCode());
            ctransaction.setResultado(this.detail.getResponse().getTechnicalMessage());
        }
        // With a financial request, the dispensed value is the first item's amount, or zero when
        // the item list is empty, and the destination channel is "FIT".
        if (req != null) {
            try {
                ctransaction.setValordispensado(req.getItems().get(0).getAmount());
            } catch (IndexOutOfBoundsException e) {
                ctransaction.setValordispensado(Constant.BD_ZERO);
            }
            ctransaction.setCcanal_destino("FIT");
        }
        // The detail's channel is used only when the constructor left the origin channel null.
        if (ctransaction.getCcanal_origen() == null) {
            ctransaction.setCcanal_origen(this.detail.getChannel());
        }
        return ctransaction;
    }

    public Detail toDetail() throws Exception {
        return this.detail;
    }

}
