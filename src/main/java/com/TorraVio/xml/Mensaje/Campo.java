/*
 * Extends the name/value item with a new value that callers can replace and a modifiable flag
 * fixed at construction; the inherited value holds the prior one, and dependencies are collected
 * in a public vector.
 */
package com.TorraVio.xml.Mensaje;

import java.util.Vector;

/** Campo de un bloque: valor anterior (valor), valor nuevo y sus dependencias. */
public class Campo extends DatoGeneral {

    private String nuevoValor;

    private final boolean modificable;

    public Vector<Dependencia> datosGenerales = new Vector<Dependencia>();

    public Campo(String pNombre, String pValor, String pNuevoValor, boolean pModificable) {
        super(pNombre, pValor);
        nuevoValor = pNuevoValor;
        modificable = pModificable;
    }

    public String getNuevoValor() {
        return nuevoValor;
    }

    public void setNuevoValor(String pNuevoValor) {
        nuevoValor = pNuevoValor;
    }
}
