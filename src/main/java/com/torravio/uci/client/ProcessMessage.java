/*
 * Abstract handler for one channel's messages: setObjectMessage or setMessageData loads a payload
 * into protected fields that subclasses can read in their abstract methods.
 */
package com.torravio.uci.client;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

/**
 * Procesador de los mensajes de un canal: com.torravio.uci.core.UCI&lt;canal&gt;.
 */
public abstract class ProcessMessage {

    protected String srcServer;

    protected String srcChannel;

    protected String srcDevice;

    protected Serializable msgData;

    /**
     * Only subclasses can assign errorMessage; getErrorMessage returns null until one does.
     */
    protected String errorMessage;

    /**
     * getStringProperty returns null for a property the JMS message lacks, so srcServer,
     * srcChannel or srcDevice may be null afterwards.
     */
    public void setObjectMessage(ObjectMessage pMessage) throws Exception {
        msgData = pMessage.getObject();
        srcServer = pMessage.getStringProperty("SERVER");
        srcChannel = pMessage.getStringProperty("CHANNEL");
        srcDevice = pMessage.getStringProperty("DISPOSITIVO");
    }

    /**
     * Replaces only msgData; the source fields keep whatever an earlier setObjectMessage stored,
     * or null.
     */
    public void setMessageData(Serializable pData) {
        msgData = pData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract String getIdentifier() throws Exception;

    public abstract Message getMessage() throws Exception;

    public abstract String getMessageType(Serializable pMessage) throws Exception;

    public abstract Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice,
            Serializable pRequest) throws Exception;

    public abstract boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception;
}
