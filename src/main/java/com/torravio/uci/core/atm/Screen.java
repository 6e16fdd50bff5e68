/*
 * Sends the screen definitions configured for an ATM's model to that device. load reads the
 * screens for the channel and device through HQL_SCREENDATA and rebuilds the two charge-notice
 * screens around the issuer charge from getValueCharge. It then cuts every screen into blocks of
 * at most SCREEN_BUFFER_LENGTH characters, each sent as a generic command of type "1". getData
 * binds the channel, the device and the default expiry timestamp, and States reuses it with its
 * own query.
 */
package com.torravio.uci.core.atm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.atm.Tissuerbincharges;
import com.torravio.hb.persistence.atm.TissuerbinchargesKey;

import java.math.BigDecimal;
import java.util.List;

public class Screen {

    private String channel;
    private String device;
    /**
     * Joins the ATM to its model's screens and reads only rows whose fhasta equals the bound
     * expiry timestamp; each row yields screen code, screen data and model.
     */
    public static final String HQL_SCREENDATA = "select b.pk.cpantalla ,b.datos ,c.pk.cmodeloatm from Tatminfo a, "
            + "Tatmscreens b, Tatmscreenmodels c where a.pk.ccanal  = :channel "
            + "and a.pk.cdispositivo = :device and a.cmodeloatm  = c.pk.cmodeloatm and "
            + "b.pk.cpantalla = c.pk.cpantalla and b.pk.fhasta  = :expDate";
	public static final int SCREEN_BUFFER_LENGTH = 585;
	/**
	 * Character 28, the ASCII file separator, which States puts between records.
	 */
	public static final char FIELD_SEPARATOR = (char) 28;

    /**
     * @param pChannel
     * @param pDevice
     */
    public Screen(String pChannel, String pDevice) {
        channel = pChannel;
        device = pDevice;
    }

    /**
     * Envia las pantallas del modelo de cajero en bloques de SCREEN_BUFFER_LENGTH caracteres.
     * 
     * @throws Exception Excepcion del sistema
     */
    public void load() throws Exception {
        List<Object[]> listScreen = null;
        String screenData;
        String screenCode;
        String spanishInitScreen;
        String spanishEndScreen;
        String englishInitScreen;
        String englishEndScreen;
		StringBuffer bufferScreens = new StringBuffer();
        Commands commands = new Commands(channel, device);

        spanishInitScreen = "";
        englishInitScreen = "";
        spanishEndScreen = "";
        englishEndScreen = "";

        listScreen = getData(channel, device, HQL_SCREENDATA);

        for (Object[] reg : listScreen) {
            screenData = (String) BeanManager.convertObject(reg[1], String.class);
            // The first three characters are the screen number, so screen data shorter than three
            // characters makes substring throw.
            screenCode = screenData.substring(0, 3);
            // Screens 162 containing DEDUCIRA and 164 containing DEDUCT have their stored text
            // discarded and replaced by the prefix, the charge amount and the suffix. For example,
            // a charge of 1.5 is inserted as "1.50".
            if (screenCode.compareTo("162") == 0 && screenData.indexOf("DEDUCIRA") >= 0) {
                String atmModel = (String) BeanManager.convertObject(reg[2], String.class);
                String amount = amountBinCharge(atmModel);
                screenData = spanishInitScreen + amount + spanishEndScreen;
            } else if (screenCode.compareTo("164") == 0 && screenData.indexOf("DEDUCT") >= 0) {
                String atmModel = (String) BeanManager.convertObject(reg[2], String.class);
                String amount = amountBinCharge(atmModel);
                screenData = englishInitScreen + amount + englishEndScreen;
            }

            int processedData, dataLen;
            bufferScreens.delete(0, bufferScreens.length());
            dataLen = screenData.length();
            for (processedData = 0; processedData < dataLen;) {
                bufferScreens.delete(0, bufferScreens.length());
                // Screens shorter than the block size go out whole, and longer ones are sliced.
                // The final short slice makes substring throw, and the catch sends the remainder
                // instead. Example: 1300 characters are sent as 585, 585 and 130. An empty screen
                // sends nothing.
                if (dataLen < SCREEN_BUFFER_LENGTH) {
                    bufferScreens.append(screenData.substring(processedData));
                    processedData = dataLen;
                } else {
                    try {
                        bufferScreens.append(screenData.substring(processedData,
                                processedData + SCREEN_BUFFER_LENGTH));
                        processedData += SCREEN_BUFFER_LENGTH;
                    } catch (java.lang.StringIndexOutOfBoundsException ex) {
                        bufferScreens.append(screenData.substring(processedData));
                        processedData += screenData.length() - processedData;
                    }
                }
                String message = commands.makeGenericCommand(bufferScreens.toString(), "1");
                commands.send(message, true);
            }
        }
    }

    /**
     * @param atmModel
     * @return monto del cargo del emisor para el modelo de cajero
     * @throws Exception
     */
    public String amountBinCharge(String atmModel) throws Exception {

        // Issuer and BIN are fixed here, so only the ATM model changes the charge; the BIN string
        // parses to the integer 0.
        Integer cpersonIssuer = new Integer("2");
        Integer binNumber = new Integer("000000");
        BigDecimal chargeValue = null;

        chargeValue = getValueCharge(cpersonIssuer, binNumber, atmModel);

        // Never null, because getValueCharge falls back to 0.00.
        return chargeValue.toString();
    }

    /**
     * Obtener el cargo del emisor por BIN y modelo de cajero
     * 
     * @param cpersonIssuer
     * @param binNumber
     * @param atmModel
     * @return valor del cargo, 0.00 si no existe
     * @throws Exception
     */
    private BigDecimal getValueCharge(Integer cpersonIssuer, Integer binNumber,
            String atmModel) throws Exception {
        // Only the charge row valid until the default expiry timestamp is looked up.
        TissuerbinchargesKey key = new TissuerbinchargesKey(cpersonIssuer, atmModel, binNumber,
                ApplicationDates.getDefaultExpiryTimestamp());
        Tissuerbincharges binCharges = Helper.getSession().get(
                Tissuerbincharges.class, key);
        if ((binCharges != null) && (binCharges.getValorcargo() != null)) {
            // Rounded half-up to two decimals, so 12.345 becomes 12.35.
            return binCharges.getValorcargo().setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return new BigDecimal("0.00");
    }

    /**
     * Both HQL constants in this package use exactly the channel, device and expDate parameters
     * bound here.
     */
    public List<Object[]> getData(String pChannel, String pDevice, String pHql) throws Exception {
        UtilHB util = new UtilHB(pHql);
        util.setString("channel", pChannel);
        util.setString("device", pDevice);
        util.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
        return util.getList();
    }

    public String getChannel() {
        return channel;
    }

    public String getDevice() {
        return device;
    }

}
