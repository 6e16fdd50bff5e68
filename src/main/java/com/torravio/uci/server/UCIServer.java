/*
 * Starts the database side, an embedded non-persistent ActiveMQ broker and one queue consumer per
 * configured channel, then blocks until the JVM shuts down. Each delivered message is handed to a
 * new thread that loads the handler class named after the channel. It runs the handler inside a
 * database transaction and, for non-advice requests with a reply queue, sends the handler's reply
 * back. The listening session is shared by all consumers, while each message gets its own JMS and
 * database sessions. stop closes the listeners, the shared connection and the broker in that
 * order.
 */
package com.torravio.uci.server;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.util.Properties;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.broker.BrokerService;
import org.apache.commons.lang.StringUtils;

/**
 * Arranque del servidor UCI: base de datos, broker JMS embebido y un receptor por cada canal de
 * uci.listen.channels; cada mensaje se procesa en un hilo propio con com.torravio.uci.core.UCI&lt;canal&gt;.
 */
public class UCIServer {

    private static final UCILogger LOGGER = UCILogger.getInstance();

    private BrokerService broker;

    private Session listenSession;

    public static void main(String[] args) throws Exception {
        final UCIServer server = new UCIServer();
        server.start();
        // The hook runs stop on normal JVM exit, such as Ctrl-C or SIGTERM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        // Joining the current thread never returns, which keeps main alive while the listener
        // threads do the work.
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        Parameters param = Parameters.getInstance();
        HbSession.getInstance();
        broker = new BrokerService();
        broker.setBrokerName(param.getValue("uci.broker.name"));
        // Non-persistent means queued messages live only in memory and are lost when the broker
        // stops.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        String connector = param.getValue("uci.broker.connector");
        // With a blank value no transport connector is added from configuration.
        if (StringUtils.isNotBlank(connector)) {
            broker.addConnector(connector);
        }
        broker.start();
        // The listening session is only created once the broker reports it is running.
        broker.waitUntilStarted();
        listenSession = MessageSender.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        String device = param.getValue("uci.listen.device");
        // The list splits on commas and spaces with no empty tokens, so "A, B" yields the channels
        // A and B.
        for (String channel : StringUtils.split(param.getValue("uci.listen.channels"), ", ")) {
            MessageConsumer consumer = listenSession.createConsumer(
                    listenSession.createQueue(MessageSender.requestQueue(channel, device)));
            // JMS delivers to the listeners of one session one message at a time, so the listener
            // only starts a worker thread and returns. Under AUTO_ACKNOWLEDGE the message then
            // counts as consumed before it is processed.
            consumer.setMessageListener(msg -> new Thread(() -> process(channel, msg)).start());
            LOGGER.info("UCI escuchando " + MessageSender.requestQueue(channel, device));
        }
    }

    private void process(String pChannel, Message pMessage) {
        Helper.setSession(HbSession.getInstance().getSession());
        try {
            // The handler class comes from the channel name. For channel FIT it is
            // com.torravio.uci.core.UCIFIT, which needs a no-argument constructor and must
            // implement ProcessMessage.
            ProcessMessage pm = (ProcessMessage) Class.forName("com.torravio.uci.core.UCI" + pChannel)
                    .getDeclaredConstructor().newInstance();
            pm.setObjectMessage((ObjectMessage) pMessage);
            // A separate session is used because JMS sessions are single-threaded and
            // listenSession belongs to the delivery thread.
            Session session = MessageSender.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            try {
                ObjectMessage reply = session.createObjectMessage();
                Helper.beginTransaction();
                boolean answer = pm.process(reply, new Properties());
                // The commit happens before any reply is sent, so the requester only hears back
                // once the handler's changes are stored.
                Helper.commitTransaction();
                // When the handler returns false nothing is sent back and only its error message
                // is logged.
                if (!answer) {
                    LOGGER.warning(pm.getErrorMessage());
                } else if (pMessage.getJMSReplyTo() != null
                        && !SendType.ADVICE.getCode().equals(pMessage.getStringProperty("MESSAGE_TYPE"))) {
                    // The request's correlation ID is copied so the waiting sender can match this
                    // reply to its request.
                    reply.setJMSCorrelationID(pMessage.getJMSCorrelationID());
                    MessageProducer producer = session.createProducer(pMessage.getJMSReplyTo());
                    producer.send(reply);
                }
            } finally {
                session.close();
            }
        } catch (Exception e) {
            // Any failure, including an unknown channel class or a failed send, undoes the open
            // transaction.
            Helper.rollbackTransaction();
            LOGGER.throwing(e);
        } finally {
            Helper.closeSession();
        }
    }

    /**
     * Closing the listening session first stops new deliveries before the connection and broker go
     * down.
     */
    public void stop() {
        try {
            if (listenSession != null) {
                listenSession.close();
            }
            MessageSender.closeConnection();
            if (broker != null) {
                broker.stop();
            }
        } catch (Exception e) {
            LOGGER.throwing(e);
        }
    }
}
