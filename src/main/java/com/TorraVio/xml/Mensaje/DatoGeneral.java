package com.TorraVio.xml.Mensaje;

/** Dato de un mensaje del front-end: nombre (codigo) y valor. */
public class DatoGeneral {

    private String nombre;

    private String valor;

    public DatoGeneral() {
    }

    public DatoGeneral(String pNombre, String pValor) {
        nombre = pNombre;
        valor = pValor;
    }

    public String getNombre() {
        return nombre;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String pValor) {
        valor = pValor;
    }
}
