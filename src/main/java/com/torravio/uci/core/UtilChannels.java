package com.torravio.uci.core;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.atm.Tatminfo;
import com.torravio.hb.persistence.atm.TatminfoKey;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.TerminalKey;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.hb.persistence.uci.TdeviceKey;
import com.torravio.hb.persistence.uci.Tmappingtransactionchannel;
import com.torravio.hb.persistence.uci.TmappingtransactionchannelKey;
import com.torravio.hb.persistence.uci.Ttransmitterbin;

/**
 * Class with utiles for channel proceses
 *
 */
public class UtilChannels {
	
    /**
     * Only the row whose fhasta equals the default expiry timestamp matches, so other rows for the
     * same bin are ignored.
     */
    public static final String HQL_ISSUERBIN = "from Ttransmitterbin o where o.pk.numerobin=:binNumber and o.pk.fhasta =:expDate";

    /**
     * Gets a TTransitterBIN object from a Bin Number
     * @param binNumber Number for the search
     * @return TTransitterBIN correspondent information
     * @throws Exception
     */
    public Ttransmitterbin getIssuerBin(Integer binNumber) throws Exception {
        UtilHB utilHB=new UtilHB(HQL_ISSUERBIN);
        utilHB.setInteger("binNumber", binNumber);
        utilHB.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
        return (Ttransmitterbin) utilHB.getObject();
    }
    
    /**
     * Gets a Tmappingtransactionchannel from a mapping code
     * @param channel Channel code
     * @param transactionCode Transaction code
     * @param roleCode Role code
     * @return Tmappingtransactionchannel correspondent information
     * @throws Exception
     */
    public Tmappingtransactionchannel getMappingTransaction(String channel, String transactionCode, String roleCode) throws Exception {
    	TmappingtransactionchannelKey key = new TmappingtransactionchannelKey(channel, transactionCode, roleCode);
        // Like the other lookups here, this returns null when no row exists for the key, and
        // callers must check for it.
        return Helper.getSession().get(Tmappingtransactionchannel.class, key);    	
    }
    
    /**
     * Gets a Tatminfo from channel and device
     * @param channel Channel code
     * @param device Device code
     * @return Tatminfo correspondent information
     * @throws Exception
     */
    public Tatminfo getATMInfo(String channel, String device) throws Exception {
    	TatminfoKey key = new TatminfoKey(channel, device);
        return Helper.getSession().get(Tatminfo.class, key);    	
    }
    
    /**
     * Gets a Terminal object from a Terminal code
     * @param terminal Terminal code
     * @return Terminal correspondent information
     * @throws Exception
     */
    public Terminal getTerminal(String terminal) throws Exception {
    	// The key uses the default expiry timestamp, so only the terminal row with that
    	// fhasta-style date is found.
    	TerminalKey key = new TerminalKey(terminal, ApplicationDates.getDefaultExpiryTimestamp());
        return Helper.getSession().get(Terminal.class, key);
    }
    
    /**
     * Gets a Tdevice object from channel and device
     * @param channel Channel code
     * @param device Device code
     * @return Tdevice correspondent information
     * @throws Exception
     */
    public Tdevice getDevice(String channel, String device) throws Exception {
    	TdeviceKey key = new TdeviceKey(channel, device);
        return Helper.getSession().get(Tdevice.class, key);
    }    
}
