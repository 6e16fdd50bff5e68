/*
 * Configures the terminal of one channel/device pair on its own thread, so the caller that starts
 * it does not wait.
 */
package com.torravio.uci.core.atm;

import com.torravio.uci.client.UCILogger;

public class Configure extends Thread  {
	private String channel;
    private String device;
	
   public Configure(String pChannel, String pDevice) {
	   channel=pChannel;
	   device=pDevice;
   }

   @Override
   public void run() {
	   try {
			Commands commands = new Commands(channel,device);
			commands.configureTerminal();
	   } catch (Exception ex) {
		   // Exceptions are logged rather than rethrown, because run cannot throw checked
		   // exceptions.
		   UCILogger.getInstance().throwing(ex);
	   }
   }

}
