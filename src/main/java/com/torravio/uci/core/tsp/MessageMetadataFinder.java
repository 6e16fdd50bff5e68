/*
 * Finds a message's id and, for converted messages, its response code and text, through a channel
 * handler loaded by reflection from the class com.torravio.uci.core.UCI followed by the channel
 * name. Each constructor prepares that handler from a different input: a JMS object message, plain
 * data, or parsed messages. The last two may also build a Message, whose transaction data getId
 * reads before asking the handler.
 */
package com.torravio.uci.core.tsp;

import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.parser.ParseMessage;
import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;

import javax.jms.ObjectMessage;

public class MessageMetadataFinder {

    private ObjectMessage odata;

    private String channel;

    private ProcessMessage pm;

    private Message msg;

    public MessageMetadataFinder(ObjectMessage pData, String pChannel) throws Exception {
        this.odata = pData;
        this.channel = pChannel;
        this.pm = this.getProcessMessage();

        this.pm.setObjectMessage(this.odata);
    }

    public MessageMetadataFinder(Serializable pData, String pChannel, String pDevice, Serializable pRequest)
            throws Exception {
        this.odata = null;
        this.channel = pChannel;
        this.pm = this.getProcessMessage();
        // For every channel other than FIT the raw data, or the request when the data is null, is
        // handed to the handler; only FIT converts it to a Message.
        if (pChannel.compareTo("FIT") != 0) {
            this.pm.setMessageData(pData == null ? pRequest : pData);
        } else {
          this.msg =  pm.serializableToMessage(pData, pChannel, pDevice, pRequest);
        }
    }

    public MessageMetadataFinder(Parser pData, String pChannel, String pDevice, Parser pRequest)
            throws Exception {
        this.odata = null;
        this.channel =  pChannel;
        this.pm = this.getProcessMessage();
        // The same class is instantiated a second time, used through ParseMessage to convert the
        // parsed messages.
        this.msg = this.getParseMessage().serializableToMessage(pData, pChannel, pDevice, pRequest);
    }

    public String getId() throws Exception {

        if (this.msg != null) {
            String aux = "Obteniddo por";
            // The original id in the transaction data wins; when it is null the handler's
            // identifier is used, and the log notes which source supplied it.
            String id = this.msg.getTransactionData().getIdoriginal();

            if (id == null) {
                id = this.pm.getIdentifier();
                aux += " ProcessMessage";
            } else {
                aux += " MSG";
            }

            UCILogger.getInstance().info("ID: " + id + " " + aux);
            return id;
        }
        return this.pm.getIdentifier();
    }

    public String getResponseCode() {
        try {
            // Any failure, including a missing Message or a null result code, is reported as ERR.
            String data = this.msg.getTransactionData().getCresultado();
            if (data == null) {
                throw new UCIException("ERR", "NO RESPONSE CODE");
            }
            return data;
        } catch (Exception e) {
            return "ERR";
        }
    }

    public String getResponseText() {
        try {
            String data = this.msg.getTransactionData().getResultado();
            if (data == null) {
                throw new UCIException("ERR", "NO RESPONSE CODE");
            }
            return data;
        } catch (Exception e) {
            // Errors are returned as text, the exception class name and message, rather than
            // thrown.
            return e.getClass().getName() + ":" + e.getMessage();
        }
    }

    private ProcessMessage getProcessMessage() throws Exception {
        UCILogger.getInstance().info("ProcessMessage para determinar el ID com.torravio.uci.core.UCI" + this.channel);
        // For channel FIT this loads com.torravio.uci.core.UCIFIT, which must have a public
        // no-argument constructor and implement ProcessMessage.
        return (ProcessMessage) Class.forName("com.torravio.uci.core.UCI" + this.channel).newInstance();
    }
    
    private ParseMessage getParseMessage() throws Exception {
        return (ParseMessage) Class.forName("com.torravio.uci.core.UCI" + this.channel).newInstance();
    }

}
