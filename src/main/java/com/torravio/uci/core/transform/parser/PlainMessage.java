/*
 * Carries a raw payload with the name of the structure that describes it, together with the result
 * code and text, transaction, terminal and channel. getTransactionData builds a channel
 * transaction record dated with the company's accounting date and a zero amount. toDetail parses
 * the payload with a PlainParser for that structure, maps the parsed fields through Mapper into a
 * DetailParser, and returns what it serializes as a Detail.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.channel.Tchanneltransactions;
import com.torravio.hb.persistence.gene.channel.TchanneltransactionsKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;
import com.torravio.uci.client.Message;
import com.torravio.uci.core.transform.mapping.Mapper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public class PlainMessage extends Message {

    private String structure = "";

    private Serializable data = "";

    private int company;

    private String id;

    private String code;

    private String text;

    private String transaction;

    private String channel;

    private String terminal;

    public PlainMessage(String pStructure, Serializable pData, int pCompany, String pId,
            String pCode, String pText, String pTransaction, String pTerminal, String pChannel) {
        this.structure = pStructure;
        this.data = pData;
        this.company = pCompany;
        this.id = pId;
        this.code = pCode;
        this.text = pText;
        // The concatenation turns a null transaction into the text "null".
        this.transaction = "" + pTransaction;
        this.channel = pChannel;
        this.terminal = pTerminal;
    }

    @Override
    public Tchanneltransactions getTransactionData() throws Exception {
        // Branch 0 with the default expiry timestamp selects the company's current accounting date
        // row, which must exist for getFcontable to be read.
        TaccountingdatebranchKey k = new TaccountingdatebranchKey(this.company, 0, ApplicationDates
                .getDefaultExpiryTimestamp());
        Taccountingdatebranch accDate = Helper.getSession().get(Taccountingdatebranch.class, k);
        Date fContable = accDate.getFcontable();
        // The record key pairs the message id with a partition value derived from the accounting
        // date.
        TchanneltransactionsKey k1 = new TchanneltransactionsKey(this.id, FormatDates.formatFPartition(fContable));
        BigDecimal amount = Constant.BD_ZERO;
        Tchanneltransactions ctransaction = new Tchanneltransactions(k1, this.getChannel(), this.getDevice(),
                ApplicationDates.getInstance().getDataBaseTimestamp(), fContable, amount, transaction, this.id,
                this.terminal);
        // The same code is stored as both the result and the sent result; the channel given to the
        // constructor becomes the destination channel.
        ctransaction.setCresultado(this.code);
        ctransaction.setCresultado_enviado(this.code);
        ctransaction.setResultado(this.text);
        ctransaction.setValordispensado(Constant.BD_ZERO);
        ctransaction.setCcanal_destino(this.channel);

        return ctransaction;
    }

    public Detail toDetail() throws Exception {
        PlainParser pp = new PlainParser(this.structure);
        pp.parse(this.data);
        DetailParser pdet = new DetailParser();
        // Mapper copies the parsed fields into the DetailParser, whose serialize then produces the
        // Detail.
        Parser parser = new Mapper(pp, pdet).getDestiny();
        return (Detail) parser.serialize();
    }
}
