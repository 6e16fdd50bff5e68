package com.TorraVio.xml.Mensaje;

/** Criterio de consulta de un bloque, con su orden (vacio o nulo: sin orden). */
public class Criterio extends DatoGeneral {

    private final String orden;

    public Criterio(String pNombre, String pValor, String pOrden) {
        super(pNombre, pValor);
        orden = pOrden;
    }

    public String getOrden() {
        return orden;
    }
}
