/*
 * Looks up a device's logical unit and checks cash requests against the two drawers of an ATM,
 * using Hibernate queries through UtilHB. getGavetas loads the drawers into shared state. It must
 * run before validateAmount or prepareDispenser, which read drawers 0 and 1 directly.
 * validateAmount keeps the online denominations, checks that the amount divides by one of them,
 * then runs prepareDispenser's greedy split of the amount into bill counts. Each rejection is
 * raised as a UCIException carrying an error code.
 */
package com.torravio.uci.core.atm;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.hb.persistence.atm.Tatmdrawer;
import com.torravio.hb.persistence.atm.Tatminfo;
import com.torravio.uci.common.UCIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AtmUtil {
    
    public static final String HQL_LOGICUNIT = "select o.unidadlogica from Tdevice o where o.pk.ccanal= :channel " + 
                                               "and o.pk.cdispositivo= :device and o.tipodispositivo = :deviceType";
    public static final String HQL_DRAWERS = "from Tatmdrawer o where o.pk.ccanal=:channel and o.pk.cdispositivo=:device";
    /**
     * Filled by getGavetas; the other methods index 0 and 1 directly, so the query must have
     * returned at least two drawers.
     */
    private List<Tatmdrawer> drawers;

    public String getLunoFromDevice(String pChannel, String pDevice, String deviceType) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_LOGICUNIT);
        utilHB.setString("channel", pChannel);
        utilHB.setString("device", pDevice);
        utilHB.setString("deviceType", deviceType);
        // A device with no matching row yields an empty string rather than null.
        Object obj = utilHB.getObject();
        if (obj != null) 
           return (String)obj;
        else
            return "";
    }    
    
    public void updateATMSerialNumber(Tatminfo tatminfo) throws Exception {
    	// The serial wraps back to 1 once its text exceeds five characters, e.g. 100000 becomes 1;
    	// shorter values are left unchanged and nothing is persisted.
    	if (tatminfo.getSerialatm().toString().length() > 5) {
    		tatminfo.setSerialatm(1);
    		Helper.update(tatminfo);
    	}
    }
    
    public void getGavetas(String channel, String device) throws Exception {
       UtilHB utilHB = new UtilHB();
       utilHB.setSentence(HQL_DRAWERS);
       utilHB.setString("channel", channel);
       utilHB.setString("device", device);
       this.drawers = utilHB.getList();
    }
    
    public void validateAmount(double amount, String transactionType, Integer numeromaximodispensar) throws Exception {
        // A zero amount is rejected only for RET and DEP; other transaction types go on to the
        // drawer checks.
        if (amount == 0) {
            if (transactionType.compareTo("RET") == 0)
                throw new UCIException("900001", "NO SE PUEDE DISPENSAR");
            else if (transactionType.compareTo("DEP") == 0)
                throw new UCIException("900004", "VALOR INVALIDO PARA DEPOSITO");
        }
        // Only drawers whose enlinea is "1" contribute a denomination, so data holds zero, one or
        // two values.
        List<Long> data = new ArrayList<Long>();
        getDenominationValue(this.drawers.get(0), data);
        getDenominationValue(this.drawers.get(1), data);
        // up and down keep the raw drawer 0 and drawer 1 denominations, whether online or not, for
        // the error choice in processException.
        long up = this.drawers.get(0).getValordenominacion().longValue();
        long down = this.drawers.get(1).getValordenominacion().longValue();
        isAbleToDispense(data);
        // The list from prepareDispenser is discarded here; it runs for its own rejections, an
        // amount the split cannot reach or too many bills.
        if (this.canAffordTheAmount(amount, data)) {
            this.prepareDispenser(amount,numeromaximodispensar);
            return;
        }
        this.processException(up, down, data);
    }
    
    /**
     * Always throws: LOW when the smallest online denomination equals drawer 1's value, HI
     * otherwise, with the codes 900002 and 900003 picked by the test on the sorted pair of raw
     * values.
     */
    private void processException(Long upValue, Long downValue, List<Long> denominationValues) throws Exception {
        Long 
            minValue = Collections.min(denominationValues);
        denominationValues.clear();
        denominationValues.add(upValue);
        denominationValues.add(downValue);
        Collections.sort(denominationValues);
        String 
            errorDown = "900002", 
            errorUp = "900003";
        if (denominationValues.get(0) != downValue) {
            errorDown = "900003";
            errorUp = "900002";
        }
        if (minValue == (long)downValue) 
            throw new UCIException(errorDown, "SOLO SE PUEDE DISPENSAR LOW");
        else // Minima denominacion es la superior 
            throw new UCIException(errorUp, "SOLO SE PUEDE DISPENSAR HI");
    }
    
    /**
     * True when the amount is an exact multiple of any single online denomination: 30 with 20 and
     * 10 passes because 30 % 10 is 0, while 30 with 20 alone fails.
     */
    private boolean canAffordTheAmount(double amount, List<Long> denominationValues) throws Exception {
        for (java.util.Iterator lit = denominationValues.iterator(); lit.hasNext();) {
            if (amount % (Long)lit.next() == 0)
                return true;
        }
        return false;
    }
    
    private void getDenominationValue(Tatmdrawer atmdrawer, List<Long> denominationValues) throws Exception {
        if (atmdrawer.getEnlinea().compareTo("1") == 0)
            denominationValues.add(new Long(atmdrawer.getValordenominacion().longValue()));      
    }

    private void isAbleToDispense(List<Long> denominationValues) throws Exception {
       if (denominationValues.size() == 0)
           throw new UCIException("900001", "NO SE PUEDE DISPENSAR");
    }

    /**
     * Greedy split: the larger denomination is used first and the remainder goes to the smaller;
     * an offline drawer counts as 0 and receives no bills. Counts come back in drawer order.
     * Example: drawer 0 = 10, drawer 1 = 20, amount 70. Up 20 gives 3 bills and leaves 10, then
     * down 10 gives 1. Since up is not drawer 0's value, the counts swap to [1, 3], and the total
     * of 4 is checked against numeromaximodispensar.
     */
    public List prepareDispenser(double originAmount,Integer numeromaximodispensar) throws Exception {
        Long auxup= this.getDenominationValue(this.drawers.get(0));
        Long auxdown = this.getDenominationValue(this.drawers.get(1));
        Long up = (auxup>auxdown)?auxup:auxdown;
        Long down = (up.longValue()==auxup.longValue())?auxdown:auxup;

        double amount = originAmount;
        int highValue = 0, lowValue = 0;
        highValue = countBills(amount, up);
        amount -= highValue * up;
        lowValue = countBills(amount, down);
        amount -= lowValue * down;
        // A remainder means the split could not reach the amount, e.g. 30 with denominations 20
        // and 0 leaves 10.
        if (amount != 0) throw new UCIException("9700","MONTO NO SOPORTADO");
        int auxiliar=0;
        if (up.longValue()!=this.drawers.get(0).getValordenominacion().longValue()){
        	auxiliar=highValue;
        	highValue=lowValue;
        	lowValue=auxiliar;
        }
        if ((highValue+lowValue)>numeromaximodispensar){
        	throw new UCIException("9701","SELECCIONE UNA CANTIDAD MENOR");
        }
        List<Integer> values = new ArrayList<Integer>();
        values.add(new Integer(highValue));
        values.add(new Integer(lowValue));
        return values;
    }
    
	/**
	 * Subtracts the denomination while the amount stays non-negative and stops at exactly zero; a
	 * zero denomination returns 0 without looping. Example: 70 with 20 gives 3, leaving 10 for the
	 * caller.
	 */
	private int countBills(double amount, Long denominationValue) throws Exception {
		int count=0;
		double aux=0;
	    while (denominationValue!=0) {
	    	aux=amount;
	    	aux-=denominationValue;
	    	if (aux<0) break;
	    	count++;
	    	amount=aux;
	        if (amount>0);
	        else break;
	    }
	    return count;
	}

	/**
	 * Used by prepareDispenser: an offline drawer yields 0 instead of being skipped, so both slots
	 * keep their positions.
	 */
	private Long getDenominationValue(Tatmdrawer atmdrawer) throws Exception {
	    return  ((atmdrawer.getEnlinea().compareTo("1") == 0))?
	                        atmdrawer.getValordenominacion().longValue():
	                            new Long(0);
	}
    
    private void resetVisual(Commands pCom) throws Exception {
    	PropertiesHandler proper;
        proper=new PropertiesHandler("receipt");
    }

}
