package com.torravio.uci.client;

/**
 * Direccion de un dispositivo externo; la respuesta llega del dispositivo de respuesta o,
 * si no lo hay, del mismo dispositivo.
 */
public class DeviceAddress {

    private final String channel;

    private final String device;

    private final String responseDevice;

    public DeviceAddress(String pChannel, String pDevice) {
        this(pChannel, pDevice, null);
    }

    public DeviceAddress(String pChannel, String pDevice, String pResponseDevice) {
        this.channel = pChannel;
        this.device = pDevice;
        this.responseDevice = pResponseDevice == null ? pDevice : pResponseDevice;
    }

    public String getChannel() {
        return channel;
    }

    public String getDevice() {
        return device;
    }

    public String getResponseDevice() {
        return responseDevice;
    }
}
