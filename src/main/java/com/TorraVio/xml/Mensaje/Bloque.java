/*
 * Holds one detail block: its number, requested record count and page, all fixed at construction.
 * It also holds an ordered list of data items that callers append with add or fill directly
 * through the public vector.
 */
package com.TorraVio.xml.Mensaje;

import java.util.Vector;

/** Bloque del detalle (una tabla): criterios y campos en orden, registros pedidos y pagina. */
public class Bloque {

    private final int nroBloque;

    private final int nroRegistros;

    private final int nroPagina;

    public Vector<DatoGeneral> campos = new Vector<DatoGeneral>();

    public Bloque(int pNroBloque, int pNroRegistros, int pNroPagina) {
        nroBloque = pNroBloque;
        nroRegistros = pNroRegistros;
        nroPagina = pNroPagina;
    }

    public int getNroBloque() {
        return nroBloque;
    }

    public int getNroRegistros() {
        return nroRegistros;
    }

    public int getNroPagina() {
        return nroPagina;
    }

    public void add(DatoGeneral pDato) {
        campos.add(pDato);
    }
}
