/*
 * Runs on its own thread to send a copy of a message to the copy channel and device named by a
 * route rule, then records the outcome. run opens a session for the thread, transforms the data
 * with the rule's copy transformation, sends it, waits for the reply and reverse-transforms that
 * reply. Finally it hands request, response and elapsed time to the owning manager and closes the
 * session. Failures at any step become a response carrying the exception, so a save is still
 * attempted.
 */
package com.torravio.uci.core.tsp;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Troute;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.UCITSP;
import com.torravio.uci.core.transform.Transform;
import com.torravio.uci.core.transform.TransformData;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.math.BigDecimal;

public class CopyManager extends Thread {

    private Troute rule;

    private Serializable data;

    private UCITSP manager;

    public CopyManager(Troute pRule,
            Serializable pData,
            UCITSP pManager) {
        this.rule = pRule;
        this.data = pData;
        this.manager = pManager;
        UCILogger.getInstance().info("Mensaje preparado para el envio de una copia para " + rule.getCcanal_copia() + "/"
                + rule.getCdispositivo_copia());
    }

    @Override
    public void run() {
        TransformData resp = null;
        long init = System.currentTimeMillis();
        TransformData request = null;
        try {
            Helper.setSession(HbSession.getInstance().getSession());
            // When the rule names no copy channel nothing is sent, but the finally block still
            // saves with a null response and request.
            if (this.rule.getCcanal_copia() != null) {
                UCILogger.getInstance().info(">>>Enviando Copia");
                DeviceAddress address = new DeviceAddress(this.rule.getCcanal_copia(), this.rule
                        .getCdispositivo_copia(), this.rule.getCdispositivo_copiarespuesta());
                TransformData tData = this.transform(this.data, this.rule.getTranscopiaparametros(), this.rule
                        .getCcanal_copia());
                request = tData;
                // The message id comes from the transformation result when it has one, otherwise
                // from the channel's metadata finder applied to the original data.
                MessageSender snd = new MessageSender(request.getData(), tData.getId() == null ? getMessageId()
                        : tData.getId(), address, this.rule.getTiempoespera(), SendType.REQUEST);
                // The timer restarts here so the saved time covers only sending and waiting for
                // the reply; after an earlier failure it covers the time since run began.
                init = System.currentTimeMillis();
                try {
                    snd.send();
                    resp = new TransformData(snd.receive(), request.getId(), null);
                } catch (Exception e) {
                    // A send or receive failure becomes the response data, so the reverse step
                    // still runs and gets the exception as the data to convert.
                    resp = new TransformData(e, request.getId(), null);
                }
                resp = this.reverse(resp.getData(), this.rule.getTranscopiaparametros(), request.getData(), this.data,
                        this.rule.getCcanal_copia());
                resp.setId(request.getId());
                UCILogger.getInstance().info(resp + "");
            }
        } catch (Exception e) {
            // La solicitud puede no existir si el error ocurrio antes de transformarla
            String requestId = request == null ? null : request.getId();
            resp = new TransformData(e, requestId, null);
            resp.setId(requestId);
            UCILogger.getInstance().throwing(e);
        } finally {
            try {
                // Elapsed milliseconds are stored with scale 3, so 1520 ms is saved as 1.520
                // seconds.
                this.manager.save(rule.getCcanal_copia(), resp, true, BigDecimal.valueOf(System.currentTimeMillis() - init, 3), request);
            } catch (Exception e1) {
                UCILogger.getInstance().throwing(e1);
            }
            try {
                // Closing runs in its own try so a failed save does not leave the thread's session
                // open.
                Helper.getSession().close();
            } catch (Exception e1) {
                UCILogger.getInstance().throwing(e1);
            }
        }
    }

    private Transform getTransform() throws Exception {
        // The named class must implement Transform and have a public no-argument constructor; a
        // new instance is made on each call, so transform and reverse use separate objects.
        String className = this.rule.getTransformacioncopia();
        if (className == null)
            return null;
        return (Transform) Class.forName(className).newInstance();
    }

    private String getMessageId() throws Exception {
        // No message data is passed, so the finder works from the original request instead.
        MessageMetadataFinder idfinder = new MessageMetadataFinder(null, rule.getCcanal_copia(), rule
                .getCdispositivo_copia(), this.data);
        return idfinder.getId();
    }

    private TransformData transform(Serializable pData,
            String pParameters,
            String pChannel) throws Exception {

        Transform transform = this.getTransform();
        if (transform == null) {
            // Without a copy transformation the data is sent unchanged, taking its id from a
            // Detail's message id when it is one.
            TransformData td = new TransformData(pData, null, null);
            if (pData instanceof Detail)
                td.setId(((Detail) pData).getMessageid());
            return td;
        }
        transform.setChannel(pChannel);
        return transform.transform(pData, pParameters);
    }

    private TransformData reverse(Serializable pData,
            String pParameters,
            Serializable pRequest,
            Serializable pOriginRequest,
            String pChannel) throws Exception {

        Transform transform = this.getTransform();
        // Without a copy transformation the reply is passed back untouched.
        if (transform == null)
            return new TransformData(pData, null, null);
        transform.setChannel(pChannel);
        return transform.reverse(pData, pParameters, pRequest, pOriginRequest);
    }

}
