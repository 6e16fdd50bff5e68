/*
 * Gets a message's identifier by loading a channel-specific ProcessMessage, handing it the JMS
 * message and returning its getIdentifier result.
 */
package com.torravio.uci.core.tsp;

import com.torravio.uci.client.ProcessMessage;

import javax.jms.ObjectMessage;

public class IdFinder {

    private ObjectMessage odata;

    private String channel;

    public IdFinder(ObjectMessage pData, String pChannel) {
        this.odata = pData;
        this.channel = pChannel;
    }

    public String getId() throws Exception {

        ProcessMessage pm = this.getProcessMessage();
        pm.setObjectMessage(this.odata);
        return pm.getIdentifier();
    }

    private ProcessMessage getProcessMessage() throws Exception {
        // Loads the class named com.torravio.uci.core.UCI plus the channel, so channel "X" gives
        // UCIX; a missing class or a class of the wrong type throws out of getId.
        return (ProcessMessage) Class.forName("com.torravio.uci.core.UCI" + this.channel).newInstance();
    }

}
