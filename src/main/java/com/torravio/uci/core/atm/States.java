/*
 * Sends the state table configured for an ATM's model. It reuses Screen's channel, device and
 * getData, but with HQL_STATES and generic commands of type "2". Records are joined with
 * FIELD_SEPARATOR and sent in batches rather than sliced, so no record is split across two
 * commands.
 */
package com.torravio.uci.core.atm;

import com.torravio.common.BeanManager;

import java.util.List;

public class States extends Screen {

	public static final String HQL_STATES = "select a.pk.cestadoaccion ,a.datos  from Tatmmodelstates a , Tatminfo b "
									+ "where b.pk.ccanal  = :channel and b.pk.cdispositivo  = :device and "
									+ "a.pk.cmodeloatm  = b.cmodeloatm  and a.pk.fhasta  = :expDate ";
	public static final int STATES_BUFFER_LENGTH = SCREEN_BUFFER_LENGTH + 1;

    /**
     * @param pChannel
     * @param pDevice
     */
    public States(String pChannel, String pDevice) {
        super(pChannel, pDevice);
    }

    @Override
    public void load() throws Exception {
        List<Object[]> listStates = null;
        String stateData, message;
        StringBuffer bufferStates = new StringBuffer();
        Commands commands = new Commands(getChannel(), getDevice());
        
        message = "";
        bufferStates.delete(0, bufferStates.length());

        listStates = getData(getChannel(), getDevice(), HQL_STATES);
        
        for (Object[] reg : listStates) {
        	stateData = (String) BeanManager.convertObject(reg[1], String.class); 
    		// The check runs before appending, so a batch is sent once it reaches 558 characters
    		// (586 - 28) and can exceed that by one record; the trailing separator is dropped.
    		// Example: at 550 characters a 40-character record is still added, then 590 characters
    		// are sent.
    		if (bufferStates.length() >= STATES_BUFFER_LENGTH - 28) {
    			message = commands.makeGenericCommand(
    					bufferStates.substring(0, bufferStates.length() - 1).toString(), "2");
    			commands.send(message, true);
    			bufferStates.delete(0, bufferStates.length());
    		}
    		bufferStates.append(stateData).append(FIELD_SEPARATOR);
        }
		
		// Sends whatever remains after the loop; nothing is sent when the query returned no
		// records.
		if (bufferStates.length() > 0) {
			if (bufferStates.charAt(bufferStates.length() - 1) == FIELD_SEPARATOR) {
				message = commands.makeGenericCommand(bufferStates.substring(0, bufferStates.length() - 1).toString(), "2");
			} else {
				message = commands.makeGenericCommand(bufferStates.toString(), "2");
			}
			commands.send(message, true);
		}
    }

}
