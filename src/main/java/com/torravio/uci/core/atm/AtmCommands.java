/*
 * Looks up lUno once, at construction, through AtmUtil with selector "A" for the given channel and
 * device. getLUno then returns it unchanged.
 */
package com.torravio.uci.core.atm;

public class AtmCommands {

    private String channel;
    private String device;
	private String lUno;

	public AtmCommands(String pChannel, String pDevice, boolean manageController) throws Exception {
	        AtmUtil atm = new AtmUtil();
	        channel=pChannel;
	        device=pDevice;
	        
			lUno = atm.getLunoFromDevice(pChannel,pDevice,"A");
	}

	
		
	/**
	 * @return Retorna el campo lUno
	 */
	public String getLUno() {
		return lUno;
	}

}
