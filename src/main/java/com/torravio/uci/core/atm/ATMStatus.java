/*
 * Gathers the device status entries of one parsed message for one channel/device pair, then
 * registers each one and records whether any entry asks for a shutdown or a reverse. The
 * constructor builds the list, and the two flags stay false until process() has run.
 */
package com.torravio.uci.core.atm;

import com.torravio.uci.core.transform.parser.Parser911;

import java.util.ArrayList;
import java.util.List;

public class ATMStatus {

	private String channel;
    private String device;
    private Parser911 parser;
    private List<DeviceStatus> deviceStatus;
    private boolean reverse=false;
    private boolean shutdown=false;
	
    public boolean isShutdownRequired() {
        return shutdown;
    }

    public boolean isReverseRequired() {
        return reverse;
    }
    
    public ATMStatus(Parser911 pParser) throws Exception { 
    	channel=pParser.getChannel();
        device=pParser.getDevice();
        deviceStatus=new ArrayList<DeviceStatus>(); 
        parser=pParser;

        // A top-level STATUS field adds one entry ahead of the parser's own entries. Its last flag
        // is true only when MESSAGETYPE reads exactly "22".
        if (parser.getFieldValue("STATUS")!=null) {
            deviceStatus.add(new DeviceStatus(channel, device,
            		            (String) parser.getFieldValue("STATUSSOURCE"),
            		            (String) parser.getFieldValue("STATUS"),
            		            ((parser.getFieldValue("MESSAGETYPE").
            		            		  toString()).compareTo("22")==0)));
        }
    	for (DeviceStatus ds : parser.getDeviceStatus()) {
            deviceStatus.add(ds);
    	}
    }
    
    public String process() throws Exception {
    	String data="";
    	for (DeviceStatus deviceStatus : deviceStatus) {
    		// Each result is added with a leading space, so entries a and b give " a b", and an
    		// empty list returns "".
    		data=data+" "+deviceStatus.register();
            // Once a flag is true it stays true, and register still runs for every entry.
            if (!shutdown) shutdown = deviceStatus.isShutdownRequired();
            if (!reverse) reverse = deviceStatus.isReverseRequired();
    	}
    	return data;
    }


}
