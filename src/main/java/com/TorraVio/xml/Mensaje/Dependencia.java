package com.TorraVio.xml.Mensaje;

/** Campo del que depende otro campo (otra tabla o columna de la misma fila). */
public class Dependencia extends Campo {

    public Dependencia(String pNombre, String pNuevoValor) {
        super(pNombre, null, pNuevoValor, false);
    }
}
