package com.TorraVio.xml.Mensaje;

/** Campo de imagen de un bloque: no forma parte de los registros. */
public class Imagen extends Campo {

    public Imagen(String pNombre, String pValor) {
        super(pNombre, pValor, null, false);
    }
}
