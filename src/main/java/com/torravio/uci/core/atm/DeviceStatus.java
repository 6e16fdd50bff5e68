/*
 * Interprets one status report from a channel/device/component and acts on it. The constructor
 * loads the ATM record. register() first hands this object to an optional StatusManager handler
 * chosen by component, which reads getState(). It then maps the status to one or more substate
 * entries and, for each entry, latches the shutdown and reverse flags, sends at most one terminal
 * shutdown for unsolicited reports, records an Events row and logs a notification. The status is a
 * hex string whose set bits are looked up as "byte.bit" keys when the whole string has no substate
 * of its own.
 */
package com.torravio.uci.core.atm;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.atm.Tatminfo;
import com.torravio.hb.persistence.atm.TatminfoKey;
import com.torravio.hb.persistence.atm.Tatmstates;
import com.torravio.hb.persistence.atm.TatmstatesKey;
import com.torravio.hb.persistence.atm.Tatmsubstates;
import com.torravio.hb.persistence.atm.TatmsubstatesKey;
import com.torravio.uci.client.UCILogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Determina el estado del Cajero
 */
public class DeviceStatus {

    private String channel;
    private String device;
    private String component;
    private String status;
    /**
     * Blocks the automatic shutdown in registerSingleStatus and, for an empty component, decides
     * whether getDisplayState decomposes the status into bits.
     */
    private boolean solicited;
    private Tatminfo tatminfo;
    /**
     * Sticky flags: once any entry sets them during register they stay true for this instance, and
     * alreadySent keeps the shutdown command to a single send.
     */
    private boolean shutdown = false;
    private boolean reverse = false;
    private boolean alreadySent = false;

    public DeviceStatus(String pChannel, String pDevice, String pComponent,
            String pStatus, boolean pSolicited) throws Exception {
        channel = pChannel;
        device = pDevice;
        component = pComponent;
        status = pStatus;
        solicited = pSolicited;
        // Loads the ATM record when the object is built, so getATMInfo, used by
        // StatusManager.setDeviceStatus, needs no further query.
        setATMInfo();
    }

    /**
     * Obtiene el componente
     *
     * @return El componente en Hexadecimal
     */
    public String getComponent() {
        return component;
    }

    /**
     * El status en formato de caracteres hexadecimales en ASCII; cada par de
     * caracteres forma un byte y cada bit prendido corresponde a un estado.
     *
     * @return Estado
     */
    public String getStatus() {
        return status;
    }

    /**
     * Registra el estado del Cajero
     *
     * @return Descripciòn del estado registrado
     */
    public String register() throws Exception {
        // Handler exceptions are only logged as warnings, so a failing or misconfigured
        // StatusManager does not stop the status from being registered below.
        try {
            StatusManager sm = getStatusManager();
            if (sm != null) {
                sm.setDeviceStatus(this);
                sm.process();
            }
        } catch (Exception e) {
            UCILogger.getInstance().warning(e.getMessage());
        }
        String data = "";
        Map total = getStatusDescription(status);
        // Only a found substate row puts a DATA key, so this tests whether the whole status string
        // is itself a configured substate. If it is, it is registered once with index 0; otherwise
        // each decomposed entry is registered with its position as index. The returned texts are
        // concatenated.
        if (total.containsKey("DATA")) {
            data = data + registerSingleStatus(total, 0);
        } else {
            int index = 0;
            for (Map m : getDisplayState()) {
                data = data + registerSingleStatus(m, index);
                index++;
            }
        }
        return data;
    }

    /**
     * Looks up the Tatmstates row for this component and, when it names a handler class, creates
     * it through this class's loader. The class must be a StatusManager with an accessible
     * no-argument constructor, otherwise newInstance or the cast throws. Returns null when there
     * is no row or no class name.
     */
    private StatusManager getStatusManager() throws Exception {
        TatmstatesKey ts_key = new TatmstatesKey(component, solicited?"":"");
        Tatmstates ts = Helper.getSession().get(Tatmstates.class, ts_key);
        StatusManager sm = null;
        if (ts!=null && ts.getManejador()!=null) {
            sm = (StatusManager)Class.forName(ts.getManejador(), true, getClass().getClassLoader()).newInstance();  
        }
        return sm;
    }

    private void setATMInfo() throws Exception {
        TatminfoKey key = new TatminfoKey(channel, device);
        tatminfo = Helper.getSession().get(Tatminfo.class, key);

    }
    
    /**
     * Obtiene informaciòn del cajero.
     * 
     * @return Informaciòn del Cajero.
     */
    public Tatminfo getATMInfo(){
        return tatminfo;
    }

    /**
     * Descompone el estado en descripciones verbosas para ellas en el componente especificado. Cada bit
     * prendido se busca con el patrón <dígito 1>.<dígito 2> donde el primer dígito identifica al byte
     * (tomando 0 como posición del primer byte) y el segundo al bit a partir del bit menos significativo
     * (tomando 0 como posición de bit)
     */
    public List<Map<String, String>> getState() throws Exception {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        List<Integer> bytes = new ArrayList<Integer>();
        String verifier = "";
        String statusData = status;
        int n = statusData.length();
        // procesando estado: obteniendo secuencias de dos caracteres hexadecimales, convertir cada una de 
        // ellas a enteros
        for (int i = 0; i < n; i++) {
            // A pair is added only when the next character arrives, so the last pair, or a single
            // leftover character of an odd-length string, is added after the loop. Example: "8103"
            // yields 129 then 3; "810" yields 129 then 0.
            if (verifier.length() == 2) {
                bytes.add(new Integer(Integer.parseInt(verifier, 16)));
                verifier = "" + statusData.charAt(i);
            } else {
                verifier = verifier + statusData.charAt(i);
            }
        }
        // agregar último dato
        if (verifier.compareTo("") != 0) {
            bytes.add(new Integer(Integer.parseInt(verifier, 16)));
        }
        n = bytes.size();
        DecimalFormat df = new DecimalFormat("00000000");
        for (int i = 0; i < n; i++) {
            int data1 = bytes.get(i).intValue();
            UCILogger.getInstance().info("Dec " + i + " " + data1);
            String data2 = Integer.toBinaryString(data1);
            // toBinaryString drops leading zeros; reading its digits as a decimal number lets the
            // eight-zero pattern pad them back to eight places. Example: 3 -> "11" -> 11 ->
            // "00000011".
            String bit = df.format(Integer.parseInt(data2));
            UCILogger.getInstance().info("Byte "+i+" "+bit);
            int m = bit.length();
            for (int j = 0; j < m; j++) {
                if (bit.charAt(j) != '0') {
                    // Character j counts from the most significant bit, so 7-j is the position
                    // from the least significant. Example: byte 0 = 10000001 gives keys "0.7" and
                    // "0.0"; byte 1 = 00000011 gives "1.1" and "1.0".
                    data.add(getStatusDescription(i + "." + (7-j)));
                }
            }
        }
        return data;
    }

    /**
     * Maps a status key to the substate row for this component. Without a row, the key itself
     * becomes the description, with defaults that only register the event, so callers always get a
     * full map; DATA is present only for found rows.
     */
    private Map getStatusDescription(String status) throws Exception {
        TatmsubstatesKey ts_key = new TatmsubstatesKey(component, status, solicited?"":"");
        Tatmsubstates tss = Helper.getSession().get(Tatmsubstates.class, ts_key);
        Map<String, String> m = new HashMap<String, String>();
        if (tss!=null) {
            m.put("DESCRIPTION", tss.getDescripcion());
            m.put("ACTION", tss.getAccion());
            m.put("DETENER", tss.getDetener());
            m.put("REVERSAR", tss.getReversar());
            m.put("NOTIFICA", tss.getNotificar());
            m.put("SHOW", tss.getMostrar());
            m.put("REGISTRA", tss.getRegistrar());
            m.put("TEXTO", tss.getTexto());
            m.put("STATUS", status);
            m.put("DATA","");
        } else {
            m.put("DESCRIPTION", status);
            m.put("ACTION", "NINGUNA");
            m.put("DETENER", "0");
            m.put("REVERSAR", "0");
            m.put("NOTIFICA", "0");
            m.put("SHOW", "0");
            m.put("REGISTRA", "1");
            m.put("TEXTO", "");
            m.put("STATUS", status);
        }
        return m;
    }

    private String registerSingleStatus(Map m, int index) throws Exception {
        Events event = new Events();
        String data = "";
        
        if (!shutdown)
            shutdown = ((String)m.get("DETENER")).compareTo("1") == 0;
        if (!reverse)
            reverse = ((String)m.get("REVERSAR")).compareTo("1") == 0;
        // The shutdown goes out at most once per instance and only for unsolicited reports. It is
        // sent as soon as the first entry asking to stop is seen, before that entry's event is
        // recorded.
        if (shutdown && !solicited && !alreadySent) {
            Commands commands = new Commands(channel, device);
            commands.shutDownTerminal();
            alreadySent = true;
        }
        String des = (String)m.get("DESCRIPTION");
        // A three-character description with a dot in the middle is an unfound "byte.bit" key
        // echoed back by getStatusDescription. Such entries are only logged and produce no text,
        // event or notification.
        if (des.length() == 3 && des.charAt(1) == '.') {
            UCILogger.getInstance().warning("UNKNOWN STATUS " + des + ""+channel+" "+device+" "+component);
        } else {
            // Text is added only when SHOW is 1, and the event recorded below carries just this
            // entry's text.
            if (((String)m.get("SHOW")).compareTo("1") == 0)
                data = data + " " + (String)m.get("TEXTO");
            if (((String)m.get("REGISTRA")).compareTo("1") == 0) {
                Commands commands = new Commands(channel, device);
                event.register(commands.getTDevice().getCservidoraplicacion(), channel, device, (solicited ? ""
                        : "") + "", index, data, commands.getTDevice());
            }
            if (((String)m.get("NOTIFICA")).compareTo("1") == 0) {
                UCILogger.getInstance().info(
                        channel + " " + device + "<BR><b>Estado:</b> "
                                + des + "<br><b>Problema:</b>"
                                + m.get("TEXTO") + "<br><b>Acción a Tomar:</b>"
                                + m.get("ACTION"));
            }
        }
        return data;
    }
    
    /**
     * Descompone el estado en descripciones verbosas de acuerdo a los estados descritos
     * en el display de los cajeros.
     */
    public List<Map<String,String>> getDisplayState() throws Exception {
        List<Map<String,String>> statusFromDisplay = null;
        // Component "?", or an empty component on an unsolicited report, takes the whole status as
        // a single key; every other case is decomposed bit by bit through getState.
        if (component.compareTo("?")==0 || (component.compareTo("")==0 && !solicited)) {
            statusFromDisplay = new ArrayList<Map<String,String>>();
            statusFromDisplay.add(getStatusDescription(status));
        } else 
            statusFromDisplay = getState();
        return statusFromDisplay;
    }

    /**
     * Reflects only the entries processed by register so far on this instance.
     */
    public boolean isShutdownRequired() {
        return shutdown;
    }
    
    public boolean isReverseRequired() {
        return reverse;
    }

}
