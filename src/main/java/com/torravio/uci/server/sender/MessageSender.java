/*
 * Sends one serializable payload to a device through a JMS broker and, for requests, waits for the
 * matching reply. All instances share one lazily opened connection, and each send opens its own
 * session. send must come before receive: for REQUEST the session stays open until receive closes
 * it, while for RESPONSE and ADVICE send closes it at once. Replies are matched by correlation id
 * on a queue named after the response device, so an address with a separate response device sends
 * to one queue and listens on another.
 */
package com.torravio.uci.server.sender;

import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Envia un mensaje a la cola de un dispositivo (UCI.REQ.canal.dispositivo) y espera la
 * respuesta con el mismo id en la cola de respuesta (UCI.RSP.canal.dispositivoRespuesta).
 */
public class MessageSender {

    /**
     * Shared by every instance and thread. Only getConnection and closeConnection touch it, and
     * both are synchronized on the class.
     */
    private static Connection connection;

    private final Serializable data;

    private final String id;

    private final DeviceAddress address;

    private final int timeout;

    private final SendType type;

    /**
     * Opened by send and used then closed by receive, so each instance handles a single exchange.
     */
    private Session session;

    public MessageSender(Serializable pData, String pId, DeviceAddress pAddress, int pTimeout, SendType pType) {
        this.data = pData;
        // A null id becomes empty, so neither the correlation id nor the selector in receive
        // contains null.
        this.id = pId == null ? "" : pId;
        this.address = pAddress;
        this.timeout = pTimeout;
        this.type = pType;
    }

    /** Conexion compartida con el broker de uci.broker.url. */
    public static synchronized Connection getConnection() throws JMSException {
        if (connection == null) {
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
                    Parameters.getInstance().getValue("uci.broker.url"));
            // ActiveMQ deserializes ObjectMessage payloads only for classes under these package
            // prefixes; getObject fails for a payload from any other package.
            factory.setTrustedPackages(Arrays.asList("com.torravio", "java"));
            connection = factory.createConnection();
            // Consumers receive nothing until the connection is started, so without this call
            // receive would time out.
            connection.start();
        }
        return connection;
    }

    public static synchronized void closeConnection() throws JMSException {
        if (connection != null) {
            connection.close();
            // Clearing the field lets the next getConnection open a fresh connection.
            connection = null;
        }
    }

    public static String requestQueue(String pChannel, String pDevice) {
        // For example, channel FIT and device FIT1 give UCI.REQ.FIT.FIT1.
        return "UCI.REQ." + pChannel + "." + pDevice;
    }

    public static String responseQueue(String pChannel, String pDevice) {
        return "UCI.RSP." + pChannel + "." + pDevice;
    }

    public void send() throws Exception {
        // Non-transacted session: each message is acknowledged automatically when it is received.
        session = getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            ObjectMessage msg = session.createObjectMessage(data);
            msg.setJMSCorrelationID(id);
            // The reply-to queue uses the response device, which DeviceAddress sets to the device
            // itself when none was given.
            msg.setJMSReplyTo(session.createQueue(responseQueue(address.getChannel(), address.getResponseDevice())));
            msg.setStringProperty("SERVER", Parameters.getInstance().getValue("uci.server.name"));
            msg.setStringProperty("CHANNEL", address.getChannel());
            msg.setStringProperty("DISPOSITIVO", address.getDevice());
            msg.setStringProperty("MESSAGE_TYPE", type.getCode());
            MessageProducer producer = session.createProducer(
                    session.createQueue(requestQueue(address.getChannel(), address.getDevice())));
            // Non-persistent delivery: the broker does not keep the message on disk, so a broker
            // restart can lose it.
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            producer.send(msg);
            producer.close();
        } catch (Exception e) {
            // sin envio no habra receive que cierre la sesion
            session.close();
            throw e;
        } finally {
            // Only REQUEST keeps the session open for receive; the other types end the exchange
            // here.
            if (type != SendType.REQUEST) {
                session.close();
            }
        }
    }

    public Serializable receive() throws Exception {
        try {
            Queue queue = session.createQueue(responseQueue(address.getChannel(), address.getResponseDevice()));
            MessageConsumer consumer = session.createConsumer(queue,
                    "JMSCorrelationID = '" + id.replace("'", "''") + "'");
            // timeout is in seconds, so 20 waits 20000 ms. By JMS rules, a timeout of 0 waits with
            // no limit.
            javax.jms.Message answer = consumer.receive(timeout * 1000L);
            consumer.close();
            // A null result means the wait ran out. It is reported as UCI001, naming the channel,
            // the device and the seconds waited.
            if (answer == null) {
                throw new UCIException("UCI001", "SIN RESPUESTA DE " + address.getChannel() + "/"
                        + address.getDevice() + " EN " + timeout + " SEGUNDOS");
            }
            // The reply must be an ObjectMessage; any other message type fails this cast.
            return ((ObjectMessage) answer).getObject();
        } finally {
            // The session closes on every path, so there can be only one receive per send.
            session.close();
        }
    }
}
