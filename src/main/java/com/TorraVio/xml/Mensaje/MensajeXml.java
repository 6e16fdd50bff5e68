package com.TorraVio.xml.Mensaje;

import java.util.Vector;

/**
 * Mensaje XML del front-end (FML): encabezado, detalle (bloques y datos sueltos) y resultado.
 * Secciones de getValor/setValor: 0 = encabezado, 1 = resultado.
 */
public class MensajeXml {

    public static final int ENCABEZADO = 0;

    public static final int RESULTADO = 1;

    public Vector<DatoGeneral> encabezado = new Vector<DatoGeneral>();

    public Vector[] detalle;

    public Vector resultado = new Vector();

    public MensajeXml(int pDetalles) {
        detalle = new Vector[pDetalles];
        for (int i = 0; i < pDetalles; i++) {
            detalle[i] = new Vector();
        }
    }

    /** Valor del primer dato con ese nombre en la seccion; null si no esta. */
    public String getValor(String pNombre, int pSeccion) {
        for (Object o : seccion(pSeccion)) {
            if (o instanceof DatoGeneral && pNombre.equals(((DatoGeneral) o).getNombre())) {
                return ((DatoGeneral) o).getValor();
            }
        }
        return null;
    }

    /** Reemplaza el dato del mismo nombre en la seccion, o lo agrega al final. */
    @SuppressWarnings("unchecked")
    public void setValor(DatoGeneral pDato, int pSeccion) {
        Vector datos = seccion(pSeccion);
        for (int i = 0; i < datos.size(); i++) {
            if (datos.get(i) instanceof DatoGeneral && pDato.getNombre().equals(((DatoGeneral) datos.get(i)).getNombre())) {
                datos.set(i, pDato);
                return;
            }
        }
        datos.add(pDato);
    }

    private Vector seccion(int pSeccion) {
        if (pSeccion == ENCABEZADO) {
            return encabezado;
        }
        if (pSeccion == RESULTADO) {
            return resultado;
        }
        throw new IllegalArgumentException("Seccion de mensaje desconocida: " + pSeccion);
    }
}
