/*
 * Abstract base for a channel message, holding a mutable channel and device string; each subclass
 * supplies getTransactionData, which returns a Tchanneltransactions.
 */
package com.torravio.uci.client;

import com.torravio.hb.persistence.gene.channel.Tchanneltransactions;

/**
 * Metadatos de un mensaje de un canal.
 */
public abstract class Message {

    private String channel;

    private String device;

    /**
     * Declared to throw Exception, so every caller must catch or propagate a checked failure.
     */
    public abstract Tchanneltransactions getTransactionData() throws Exception;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String pChannel) {
        this.channel = pChannel;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String pDevice) {
        this.device = pDevice;
    }
}
