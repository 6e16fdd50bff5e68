/*
 * Loads bin data for one channel/device pair and sends each row to the terminal as a generic
 * command. The query joins the financial data to the terminal info by ATM model and keeps only
 * rows whose fhasta equals expDate.
 */
package com.torravio.uci.core.atm;

import com.torravio.common.BeanManager;

public class Bins extends Screen {
    public static final String HQL_BINSDATA = "select a.datos,a.pk.cmodeloatm " + 
                                           "from Tatmfinancialdata a, Tatminfo b " + 
                                           "where " + 
                                           "b.pk.ccanal=:channel and b.pk.cdispositivo=:device and " + 
                                           "a.pk.cmodeloatm = b.cmodeloatm and " + 
                                           "a.pk.fhasta=:expDate";
    public Bins(String pChannel, String pDevice) {
        super(pChannel, pDevice);
    }

    @Override
    public void load() throws Exception {
        Commands commands = null;
        commands = new Commands(getChannel(),getDevice());
        int processedData = 0;
        String message = null,
               stateData = null;
        // Each row's first column is converted to a string, wrapped as a generic command of type
        // "5" and sent. When there are no rows, nothing is sent.
        for (Object[] reg : getData(getChannel(),getDevice(),HQL_BINSDATA)) {
            processedData++;
            stateData = (String) BeanManager.convertObject(reg[0], String.class);
            message = commands.makeGenericCommand(stateData,"5");
            commands.send(message,true);
        }

    }

}
