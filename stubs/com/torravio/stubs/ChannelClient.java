/*
 * Channel client (a teller PC, web or batch channel stand-in): sends a Detail written as XML to
 * the UCI server (queue UCI.REQ.<server channel>.<uci.listen.device>) and prints the answer's XML.
 * Usage: ChannelClient file.xml [serverChannel [senderChannel senderDevice]]
 */
package com.torravio.stubs;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.server.sender.MessageSender;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

public class ChannelClient {

    public static void main(String[] args) throws Exception {
        Detail detail = new Detail(new XMLParser(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8")));
        String server = args.length > 1 ? args[1] : "FIT";
        Serializable answer = send(detail, server, args.length > 3 ? args[2] : detail.getChannel(),
                args.length > 3 ? args[3] : detail.getTerminal(), Parameters.getInstance().getIntValue("torravio.timeout") * 2);
        System.out.println(answer instanceof Detail ? ((Detail) answer).toXml() : String.valueOf(answer));
        MessageSender.closeConnection();
    }

    /** Sends one request to the UCI server as a channel does and waits for the answer. */
    public static Serializable send(Serializable pData, String pServerChannel, String pChannel, String pDevice,
            int pTimeout) throws Exception {
        Session session = MessageSender.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            String id = pData instanceof Detail && ((Detail) pData).getMessageid() != null
                    ? ((Detail) pData).getMessageid() : String.valueOf(System.nanoTime());
            Queue replyTo = session.createTemporaryQueue();
            ObjectMessage msg = session.createObjectMessage(pData);
            msg.setJMSCorrelationID(id);
            msg.setJMSReplyTo(replyTo);
            msg.setStringProperty("CHANNEL", pChannel);
            msg.setStringProperty("DISPOSITIVO", pDevice);
            msg.setStringProperty("MESSAGE_TYPE", "REQ");
            MessageProducer producer = session.createProducer(session.createQueue(
                    MessageSender.requestQueue(pServerChannel, Parameters.getInstance().getValue("uci.listen.device"))));
            producer.send(msg);
            javax.jms.Message answer = session.createConsumer(replyTo).receive(pTimeout * 1000L);
            if (answer == null) {
                throw new IllegalStateException("No answer from the UCI server in " + pTimeout + " s");
            }
            return ((ObjectMessage) answer).getObject();
        } finally {
            session.close();
        }
    }
}
