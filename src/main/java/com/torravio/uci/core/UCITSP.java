/*
 * Routes a message received from a channel to the backend that its routing rule names, and returns
 * the backend's answer as a JMS response. process calls routeMessage, which loads the Troute rule
 * for the channel and device and checks that the destination Tdevice is online. It then applies
 * the rule's forward transformation, sends through MessageSender and, for requests, waits for the
 * reply and reverse-transforms it. When the rule names a copy channel, a CopyManager is also
 * started with this instance. Each routing builds a Troutedtransactions record that save fills
 * with result code, text, elapsed time and request frame, then persists in its own Hibernate
 * session.
 */
package com.torravio.uci.core;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.hb.persistence.uci.TdeviceKey;
import com.torravio.hb.persistence.uci.Troute;
import com.torravio.hb.persistence.uci.TrouteKey;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.hb.persistence.uci.TroutedtransactionsKey;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.Message;
import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.Transform;
import com.torravio.uci.core.transform.TransformData;
import com.torravio.uci.core.tsp.CopyManager;
import com.torravio.uci.core.tsp.MessageMetadataFinder;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This process processes are routed messages by the TSP received from the channel.
 * The response received from the backend is stored in the DB and it is sent to the
 * channel.
 *
 */
public class UCITSP extends ProcessMessage {
    public static final UCILogger LOGGER = UCILogger.getInstance();
 


    /**
     * Routing rule loaded by each routeMessage call and read afterwards by getTransform and save,
     * so those methods need routeMessage to have run first.
     */
    private Troute route;

    /**
     * Audit record created fresh by each routeMessage call; save writes destination and copy
     * results into this same object before persisting it.
     */
    private Troutedtransactions routedTransaction = null;

    /**
     * Busy flag for the synchronized save, set while it works and cleared in its finally block.
     */
    private boolean monitor = false;

    /**
     * Supplies the channel part of the routed-transaction key: a Detail's own channel, otherwise
     * the fixed value "TSP".
     */
    private String getChannel(Serializable pData) throws Exception {
        if (pData instanceof Detail) {
            return (((Detail) pData).getChannel());
        }

        return "TSP";

    }

    /**
     * Gets the Id of the transaction
     *
     * @param pData Serializable object
     * @param pChannel Channel code
     * @param pDevice Device code
     * @return Id of the transaction
     *
     * @throws Exception
     */
    private String getId(Serializable pData, String pChannel, String pDevice) throws Exception {
        // Passing null as the first argument lets the finder read the id from pData for the given
        // channel and device.
        MessageMetadataFinder idfinder = new MessageMetadataFinder(null, pChannel, pDevice, pData);

        return idfinder.getId();
    }

    @Override
    public String getIdentifier() throws Exception {
        return null;
    }

    public Message getMessage() throws Exception {
        return null;
    }

    public String getMessageType(Serializable pMessage) throws Exception {
        return null;
    }

    /**
     * Creates a transform object
     * @return Tranform object
     * @throws Exception
     */
    private Transform getTransform() throws Exception {

        
    	// The rule's destination transformation is a class name; null means the data passes
    	// through untransformed.
    	String className = route.getTransformaciondestino();

        if (className == null) {
            return null;
        }

        // A new instance is built by reflection on every call, so the class needs an accessible
        // no-argument constructor; a bad name fails with an exception to the caller.
        return (Transform) Class.forName(className).newInstance();
    }

    /**
     * Prepares the response message
     * @param pResponse JMS object
     * @param pData Response infomation
     * @throws Exception
     */
    private void prepareResponse(ObjectMessage pResponse, Serializable pData) throws Exception {
        // The reply echoes the source server, channel and device as string properties so the
        // receiver can match it to its origin.
        pResponse.setObject(pData);
        pResponse.setStringProperty("SERVER", srcServer);
        pResponse.setStringProperty("CHANNEL", srcChannel);
        pResponse.setStringProperty("DISPOSITIVO", srcDevice);
        pResponse.setStringProperty("MESSAGE_TYPE", SendType.RESPONSE.getCode());
    }

    public boolean process(ObjectMessage pResponse, Properties pProperties) throws Exception {
    
        try {
            Serializable odata = msgData;

            // Null origin channel and device make routeMessage derive the id from the route's
            // destination, and the overload sends as a request and waits for the reply.
            Serializable response = this.routeMessage(odata, srcChannel, srcDevice, null, null);

            // A null result ends with false and an explanatory errorMessage rather than an empty
            // reply.
            if (response == null) {
            	LOGGER.info("Mensaje rutedo sin espera de Respuesta ");
                errorMessage = "Mensaje rutedo sin espera de Respuesta ";

                return false;
            }

            prepareResponse(pResponse, response);

            return true;
        } catch (Exception e) {
            // Any failure, including a missing route or an offline backend, is reported through
            // errorMessage and a false result instead of propagating.
            errorMessage = e.getMessage();

            return false;
        }
    }

    /**
     * Execute the reverse transformación
     * @param pData Data for transform
     * @param pParameters Parameters for transform
     * @param pRequest Request information
     * @param pOriginRequest Request information
     * @param pChannel Channel code
     * @return Reverse information
     * @throws Exception
     */
    private TransformData reverse(Serializable pData, String pParameters, Serializable pRequest,
                                  Serializable pOriginRequest, String pChannel)
                           throws Exception {
        Transform transform = getTransform();

        // Without a transformation the reply is wrapped unchanged with no id; routeMessage sets
        // the id afterwards.
        if (transform == null) {
            return new TransformData(pData, null, null);
        }

        transform.setChannel(pChannel);

        return transform.reverse(pData, pParameters, pRequest, pOriginRequest);
    }

    /**
     * Send the message to the next server
     * @param pData Data for send
     * @param pChannel Channel code
     * @param pDevice Device code
     * @param pOriginChannel Original channel code
     * @param pOriginDevice Original device code
     * @return Response information
     * @throws Exception
     */
    public Serializable routeMessage(Serializable pData, String pChannel, String pDevice, String pOriginChannel,
                                     String pOriginDevice)
                              throws Exception {
        return routeMessage(pData, pChannel, pDevice, pOriginChannel, pOriginDevice, true);
    }

    /**
     * Sends the message to the next server.
     * Additionally, it saves the ID for the response messages and resolves the
     * rule for sending the message.
     *
     * @param pData Data for send
     * @param pChannel Channel code
     * @param pDevice Device code
     * @param pOriginChannel Original channel code
     * @param pOriginDevice Original device code
     * @param pRequest Request information
     * @return Response information
     * @throws Exception
     */
    public Serializable routeMessage(Serializable pData, String pChannel, String pDevice, String pOriginChannel,
                                     String pOriginDevice, boolean pRequest)
                              throws Exception {
        // This start time is overwritten just before sending, so if that point is reached, the
        // recorded time covers send, receive and reverse only.
        long init = System.currentTimeMillis();
        TransformData request = null;

        TransformData resp = null;

        try {
            TrouteKey k = new TrouteKey(pChannel, pDevice);
            route = Helper.getSession().get(Troute.class, k);

            // A missing rule stops routing with code TSP000; the outer catch then attempts to
            // record the failure.
            if (route == null) {
                throw new UCIException("TSP000", "Regla de ruteo no encontrada para " + pChannel + "/" + pDevice);
            }

            String id = null;

            // With no origin, the id is read according to the destination's channel and device;
            // otherwise according to the origin's.
            if (pOriginChannel == null) {
                id = this.getId(pData, route.getCcanal_destino(), route.getCdispositivo_destino());
            } else {
                id = this.getId(pData, pOriginChannel, pOriginDevice);
            }

            String channel = getChannel(pData);
            // The record key is the message id, the channel from getChannel and the database's
            // current timestamp.
            TroutedtransactionsKey k1 = new TroutedtransactionsKey(id, channel,
                                                               ApplicationDates.getInstance().getDataBaseTimestamp());
            routedTransaction = new Troutedtransactions(k1);

            TdeviceKey devKey = new TdeviceKey(route.getCcanal_destino(), route.getCdispositivo_destino());
            Tdevice dev = Helper.getSession().get(Tdevice.class, devKey);

            // The destination must exist and have its online flag exactly "1"; anything else
            // raises TSP010.
            if (dev == null || dev.getEnlinea().compareTo("1") != 0) {
                throw new UCIException("TSP010", "Backend destino no disponble");
            }

            LOGGER.info("Se rutea el mensaje " + id + " a " + route.getCcanal_destino() + "/" +
                                 route.getCdispositivo_destino());

            // The address carries the destination channel and device plus the device that should
            // receive the response.
            DeviceAddress addess = new DeviceAddress(route.getCcanal_destino(), route.getCdispositivo_destino(),
                                                     route.getCdispositivo_destinorespuesta());

            TransformData tData = transform(pData, route.getTransdestinoparametros(), route.getCcanal_destino());
            request = tData;

            // pRequest true sends a request and waits for an answer; false sends a response and
            // returns right after sending.
            SendType sendType = pRequest ? SendType.REQUEST : SendType.RESPONSE;
            LOGGER.info("IDENTIFICADOR DE MENSAJE RUTEADO "+id);
            // The rule's wait time is passed to the sender as its timeout.
            MessageSender snd = new MessageSender(request.getData(), id, addess,
                                                  route.getTiempoespera(), sendType);

            // A configured copy channel starts a CopyManager holding the rule, the untransformed
            // data and this instance.
            if (route.getCcanal_copia() != null) {
                CopyManager cpy = new CopyManager(route, pData, this);

                cpy.start();
            }

            init = System.currentTimeMillis();

            try {
                snd.send();
                
                // Responses return null here, so they are neither reverse-transformed nor saved.
                if(!pRequest)
                	return null;
                
                Serializable rData = snd.receive();
                LOGGER.info("MENSAJE DE RESPUESTA AL RUTEO: "+(rData instanceof Detail? ((Detail)rData).toErrorXml() : rData)); 
                // The reply is wrapped with the id of the outgoing request so the saved record
                // links both.
                resp = new TransformData(rData, request.getId(), null); 
                LOGGER.info("MENSAJE DE RESPUESTA AL RUTEO LUEGO DE TRN: "+ (resp.getData() instanceof Detail ? ((Detail)resp.getData()).toErrorXml()  : resp.getData()));
            } catch (Exception e) {
                // A send or receive failure is wrapped as data and still goes through reverse and
                // save, so it gets recorded.
                resp = new TransformData(e, request.getId(), null);
            }

            // The reverse transformation receives the raw reply, the transformed request and the
            // original data.
            resp = reverse(resp.getData(), route.getTransdestinoparametros(), request.getData(), pData,
                           route.getCcanal_destino());
            resp.setId(request.getId());
            // BigDecimal.valueOf(ms, 3) stores seconds with three decimals: 1534 ms becomes 1.534.
            save(route.getCcanal_destino(), resp, false, BigDecimal.valueOf(System.currentTimeMillis() - init, 3), request);

            return resp.getData();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            
            try {
                // If the failure came before the request existed, request is null, this attempt
                // throws, and it is only logged below.
                resp = new TransformData(e, request.getId(), null);
                save(route.getCcanal_destino(), resp, false,
                     BigDecimal.valueOf(System.currentTimeMillis() - init, 3), request);
            } catch (Exception e1) {
                LOGGER.throwing(e1);
            }

            // The original exception is rethrown after the save attempt, whatever that attempt's
            // outcome.
            throw e;
        }
    }

    /**
     * Saves the routed transaction down the database
     * @param pSession Session for insert
     * @throws Exception 
     */
    private void save(Session pSession) throws Exception {
        // A record without a transaction id is skipped, not saved.
        if (routedTransaction.getPk().getIdtransaccion() == null) {
            return;
        }

        // Each save runs in its own transaction; failures are logged and rolled back but never
        // rethrown.
        Transaction trn =  pSession.beginTransaction();
        try {
            pSession.saveOrUpdate(routedTransaction);
            trn.commit();
            LOGGER.debug("COMMIT EN UCITSP.save");
        } catch (Exception e) {
            LOGGER.throwing(e);
            LOGGER.debug("ROLLBACK LUEGO DE CATCH UCITSP.save: "+e.getMessage());
            trn.rollback();
        }
    }

    /**
     * Updates the routed transaction down the database
     * @param pChannel Channel code
     * @param pData Data to update
     * @param pCopy Copy information
     * @param pTime Time information
     * @param pRequest Request information
     * @throws Exception 
     */
    public synchronized void save(String pChannel, TransformData pData, boolean pCopy, BigDecimal pTime,
                                  TransformData pRequest)
                           throws Exception {
        while (monitor) {
            this.wait();
        }

        // Held for the whole save, then released and announced through notifyAll in the finally
        // block, even when saving throws.
        monitor = true;

        // A new session is opened for every save and closed in the finally block.
        Session s = HbSession.getInstance().getSession();

        try {
            Clob msgData = null;

            // Detail requests are stored as their error XML; any other request is stored as its
            // string form.
            if (pRequest.getData() instanceof Detail) {
                msgData = (Clob) BeanManager.convertObject(((Detail) pRequest.getData()).toErrorXml(), Clob.class);
            } else {
                msgData = (Clob) BeanManager.convertObject("" + pRequest.getData(), Clob.class);
            }

            // pCopy selects whether results go to the copy columns, resolved against the copy
            // channel and device, or to the destination columns.
            if (pCopy) {
                MessageMetadataFinder mf = null;

                // A parser on the reply, when present, is handed to the finder instead of the raw
                // data.
                if (pData.getParser() != null) {
                    mf = new MessageMetadataFinder(pData.getParser(), route.getCcanal_copia(),
                                                   route.getCdispositivo_copia(), pRequest.getParser());
                } else {
                    mf = new MessageMetadataFinder(pData.getData(), route.getCcanal_copia(),
                                                   route.getCdispositivo_copia(), pRequest.getData());
                }

                String code = mf.getResponseCode();

                // Only the last 100 characters are kept: a 130-character code keeps characters 31
                // to 130.
                if (code.length() > 100) {
                    code = code.substring(code.length() - 100);
                }

                String result = mf.getResponseText();

                routedTransaction.setCresultado_copia(code);
                routedTransaction.setTiempocopia(pTime);
                routedTransaction.setTextoerror_copia(result);
                routedTransaction.setIdtransaccion_copia(pData.getId());
                routedTransaction.setCcanal_copia(pChannel);
                routedTransaction.setTrama_copia(msgData);
                save(s);
            } else {
                MessageMetadataFinder mf = null;

                if (pData.getParser() != null) {
                    mf = new MessageMetadataFinder(pData.getParser(), route.getCcanal_destino(),
                                                   route.getCdispositivo_destino(), pRequest.getParser());
                } else {
                    mf = new MessageMetadataFinder(pData.getData(), route.getCcanal_destino(),
                                                   route.getCdispositivo_destino(), pRequest.getData());
                }

                String code = mf.getResponseCode();

                // Same 100-character tail rule as for the copy result.
                if (code.length() > 100) {
                    code = code.substring(code.length() - 100);
                }

                String result = mf.getResponseText();
                routedTransaction.setCresultado_destino(code);
                routedTransaction.setTiempodestino(pTime);
                routedTransaction.setTextoerror_destino(result);
                routedTransaction.setIdtransaccion_destino(pData.getId());
                routedTransaction.setTrama_destino(msgData);
                routedTransaction.setCcanal_destino(pChannel);
                save(s);
            }
        } finally {
            // A failure closing the session is logged and does not hide an earlier exception.
            try {
                s.close();
            } catch (Exception e) {
                LOGGER.throwing(e);
            }

            monitor = false;
            this.notifyAll();
        }
    }

    @Override
    public Message serializableToMessage(Serializable pResponse, String pChannel, String pDevice,
                                         Serializable pRequest)
                                  throws Exception {
        return null;
    }

    /**
     * Applies the correspondent transformation
     * @param pData Data to transform
     * @param pParameters Parameters for transform
     * @param pChannel Channel code
     * @return Information transformed
     * @throws Exception 
     */
    private TransformData transform(Serializable pData, String pParameters, String pChannel) throws Exception {
        Transform transform = getTransform();

        // With no transformation the data goes out unchanged, taking its id from a Detail's
        // message id when there is one.
        if (transform == null) {
            TransformData td = new TransformData(pData, null, null);

            if (pData instanceof Detail) {
                td.setId(((Detail) pData).getMessageid());
            }

            return td;
        }

        // The destination channel is set before transforming so the transformation can depend on
        // it.
        transform.setChannel(pChannel);

        return transform.transform(pData, pParameters);
    }
}
