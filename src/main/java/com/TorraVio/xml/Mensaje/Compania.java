package com.TorraVio.xml.Mensaje;

/** Compania de la sesion (resultado del ingreso): dato CIA con la descripcion y el codigo. */
public class Compania extends DatoGeneral {

    private final String codigo;

    public Compania(String pValor, String pCodigo) {
        super("CIA", pValor);
        codigo = pCodigo;
    }

    public String getCodigo() {
        return codigo;
    }
}
