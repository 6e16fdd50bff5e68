package com.torravio.uci.core.atm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.hb.persistence.uci.Teventdevice;
import com.torravio.hb.persistence.uci.TeventdeviceKey;

import java.text.SimpleDateFormat;

/**
 * Clase para grabar y procesar eventos generados por un equipo
 * 
 */
public class Events {

    /**
     * Registra un evento generado por un equipo
     * 
     * @param cempresaservidora -> Servidor que gestiona el equipo
     * @param ccanal -> Canal que genera el evento
     * @param cdispositivo -> Dispositivo que genera el evento
     * @param evento -> Evento que se registra
     * @param ssecualto -> Secuencial de envio
     * @param datos -> Datos Transmitidos por el equipo
     * @param tdevice -> Dispositivo que genera el evento
     */
    public void register(String cempresaservidora, String ccanal,
            String cdispositivo, String evento, int ssecualto,
            String datos, Tdevice tdevice) throws Exception {
        Teventdevice teventdevice = null;
        TeventdeviceKey key = new TeventdeviceKey(ccanal,
                ApplicationDates.getInstance().getDataBaseTimestamp(), cdispositivo);
        teventdevice = new Teventdevice(key, evento);
        teventdevice.setSsecuencia(ssecualto);
        teventdevice.setDatosevento(datos);

        if (evento.compareTo("") == 0 || evento.compareTo("") == 0) {
            if (evento.compareTo("") == 0) {
                if (tdevice.getExclusiva().compareTo("0") == 0) {
                    tdevice.setCservidoraplicacion(cempresaservidora);
                }
            } else {
                if (tdevice.getExclusiva().compareTo("0") == 0) {
                    tdevice.setCservidoraplicacion(null);
                }
                tdevice.setEnlinea("0");
            }
            Helper.update(tdevice);
        }

        SimpleDateFormat fmt = new SimpleDateFormat("");
        if (ccanal.compareTo("911") == 0 && evento.compareTo("") == 0) {// Recuperacion de la configuracion
            Configure c = new Configure(ccanal, cdispositivo);
            c.start();
        }
        if (ccanal.compareTo("") == 0) {
        }
    }

}
