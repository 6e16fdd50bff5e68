/*
 * Stand-in base: not a real outside system. It listens on the request queue of one device of the
 * UCI broker (UCI.REQ.<channel>.<device>) and answers each message to its JMSReplyTo with the same
 * correlation id. Each host stand-in says what it computes in answer().
 */
package com.torravio.stubs;

import com.torravio.uci.server.sender.MessageSender;

import java.io.Serializable;

import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

public abstract class StandIn {

    private Session session;

    /** The answer to one request; null answers nothing (an advice). */
    protected abstract Serializable answer(Serializable pRequest, Message pMessage) throws Exception;

    public StandIn listen(String pChannel, String pDevice) throws Exception {
        session = MessageSender.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createConsumer(session.createQueue(MessageSender.requestQueue(pChannel, pDevice)))
                .setMessageListener(this::onMessage);
        System.out.println(getClass().getSimpleName() + " listening on " + MessageSender.requestQueue(pChannel, pDevice));
        return this;
    }

    private synchronized void onMessage(Message pMessage) {
        try {
            Serializable answer = answer(((ObjectMessage) pMessage).getObject(), pMessage);
            if (answer != null && pMessage.getJMSReplyTo() != null) {
                ObjectMessage reply = session.createObjectMessage(answer);
                reply.setJMSCorrelationID(pMessage.getJMSCorrelationID());
                MessageProducer producer = session.createProducer(pMessage.getJMSReplyTo());
                producer.send(reply);
                producer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() throws Exception {
        session.close();
    }
}
