package com.torravio.uci.core.atm;

import com.torravio.hb.persistence.atm.Tatminfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class to implements Handler for especials Commands 
 * related with Status events.
 * 
 */
public abstract class StatusManager {

    private DeviceStatus deviceStatus;
    private Tatminfo atmInfo;
    private Map <String,String> knownStatus;
    private Map <String,String> activeStatus;

    /**
     * Procesa informacion de los estados de un TDevice
     * 
     * 
     */
    public abstract void process() throws Exception;

    /**
     * Establece DeviceStatus que registra estados para crea sus mapas de Estados Conocidos y activos 
     * @param ds
     * @throws Exception
     */
    public void setDeviceStatus(DeviceStatus ds) throws Exception {
        deviceStatus = ds;
        atmInfo = deviceStatus.getATMInfo();
        activeStatus = new HashMap<String,String>();
        knownStatus = new HashMap<String,String>();
        String key = "";
        String desc = "";
        for (Map<String,String> m : deviceStatus.getState()) {
            key = m.get("STATUS");
            desc = m.get("DESCRIPTION");
            activeStatus.put(key,desc);
            if (key.compareTo(desc)!=0)
                knownStatus.put(key,desc);
        }
    }

}
