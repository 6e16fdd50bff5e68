/*
 * Turns an FML XML string into a MensajeXml in one static pass. parseString builds a DOM and then
 * copies three groups of elements: the DATO entries under ENCABEZADO go into the header, the child
 * elements of each DETALLE go into that detail's own slot, and the children of RESULTADO go into
 * the result. item maps one element to a Criterio, a Campo with its DEPENDENCIA children, an
 * Imagen or a DatoGeneral, and bloque groups items under a Bloque. attr, number and children keep
 * absent attributes as null and elements in document order.
 */
package com.TorraVio.xml.Parser;

import com.TorraVio.xml.Mensaje.Bloque;
import com.TorraVio.xml.Mensaje.Campo;
import com.TorraVio.xml.Mensaje.Criterio;
import com.TorraVio.xml.Mensaje.DatoGeneral;
import com.TorraVio.xml.Mensaje.Dependencia;
import com.TorraVio.xml.Mensaje.Imagen;
import com.TorraVio.xml.Mensaje.MensajeXml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Lee un mensaje FML:
 * <pre>
 * &lt;MENSAJE&gt;
 *   &lt;ENCABEZADO&gt;&lt;DATO nombre="SUB" valor="04"/&gt;...&lt;/ENCABEZADO&gt;
 *   &lt;DETALLE&gt;                       (uno o varios, en orden)
 *     &lt;DATO nombre=".." valor=".."/&gt;   (dato suelto: campo de control)
 *     &lt;BLOQUE numero="1" registros="10" pagina="1"&gt;
 *       &lt;CRITERIO nombre="1201" valor="1001" orden="1"/&gt;
 *       &lt;CAMPO nombre="1101" valor="anterior" nuevoValor="nuevo"&gt;&lt;DEPENDENCIA nombre=".." nuevoValor=".."/&gt;&lt;/CAMPO&gt;
 *       &lt;IMAGEN nombre=".." valor=".."/&gt; &lt;DATO nombre="FINANCIERO"/&gt;
 *     &lt;/BLOQUE&gt;
 *   &lt;/DETALLE&gt;
 *   &lt;RESULTADO&gt;&lt;DATO nombre="COD" valor="0"/&gt;&lt;/RESULTADO&gt;
 * &lt;/MENSAJE&gt;
 * </pre>
 * Un atributo ausente da null; el orden de los elementos se conserva.
 */
public final class ParserMensaje {

    private ParserMensaje() {
    }

    @SuppressWarnings("unchecked")
    public static MensajeXml parseString(String pXml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // el mensaje llega del front-end: sin DTD ni entidades externas
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(pXml))).getDocumentElement();
        // DETALLE elements are counted first because MensajeXml sizes its detail array at
        // construction; two DETALLE elements fill detalle[0] and detalle[1] in document order.
        List<Element> detalles = children(root, "DETALLE");
        MensajeXml msg = new MensajeXml(detalles.size());
        // Several ENCABEZADO elements merge into one header list, and any child of ENCABEZADO
        // other than DATO is skipped.
        for (Element e : children(root, "ENCABEZADO")) {
            for (Element d : children(e, "DATO")) {
                msg.encabezado.add(dato(d));
            }
        }
        for (int i = 0; i < detalles.size(); i++) {
            for (Element e : children(detalles.get(i), null)) {
                // Every tag other than BLOQUE goes through item, so one unknown tag throws
                // IllegalArgumentException and aborts the whole parse.
                msg.detalle[i].add("BLOQUE".equals(e.getTagName()) ? bloque(e) : item(e));
            }
        }
        for (Element e : children(root, "RESULTADO")) {
            for (Element d : children(e, null)) {
                msg.resultado.add(item(d));
            }
        }
        return msg;
    }

    private static Bloque bloque(Element pElement) {
        // A missing or blank numero or registros gives 0 and a missing or blank pagina gives 1;
        // text that is not an integer throws NumberFormatException.
        Bloque bloque = new Bloque(number(pElement, "numero", 0), number(pElement, "registros", 0),
                number(pElement, "pagina", 1));
        for (Element e : children(pElement, null)) {
            // A BLOQUE nested inside a block reaches item, which has no branch for it and throws.
            bloque.add(item(e));
        }
        return bloque;
    }

    private static DatoGeneral item(Element pElement) {
        String tag = pElement.getTagName();
        if ("CRITERIO".equals(tag)) {
            return new Criterio(attr(pElement, "nombre"), attr(pElement, "valor"), attr(pElement, "orden"));
        }
        if ("CAMPO".equals(tag)) {
            // Only the exact text "1" makes the field modifiable; an absent attribute, "true" or "
            // 1" all give false.
            Campo campo = new Campo(attr(pElement, "nombre"), attr(pElement, "valor"), attr(pElement, "nuevoValor"),
                    "1".equals(attr(pElement, "modificable")));
            // Only DEPENDENCIA children are read, in document order; any other child of CAMPO is
            // ignored.
            for (Element d : children(pElement, "DEPENDENCIA")) {
                campo.datosGenerales.add(new Dependencia(attr(d, "nombre"), attr(d, "nuevoValor")));
            }
            return campo;
        }
        if ("IMAGEN".equals(tag)) {
            return new Imagen(attr(pElement, "nombre"), attr(pElement, "valor"));
        }
        if ("DATO".equals(tag)) {
            return dato(pElement);
        }
        throw new IllegalArgumentException("Elemento FML desconocido: " + tag);
    }

    private static DatoGeneral dato(Element pElement) {
        return new DatoGeneral(attr(pElement, "nombre"), attr(pElement, "valor"));
    }

    private static String attr(Element pElement, String pName) {
        // getAttribute returns an empty string for an absent attribute, so checking hasAttribute
        // first keeps absent (null) apart from present but empty ("").
        return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
    }

    private static int number(Element pElement, String pName, int pDefault) {
        String value = attr(pElement, pName);
        // The value is trimmed before parsing, so "  12 " gives 12.
        return value == null || value.trim().isEmpty() ? pDefault : Integer.parseInt(value.trim());
    }

    /** Hijos elemento con ese nombre (todos si es null), en orden. */
    private static List<Element> children(Element pParent, String pTag) {
        List<Element> list = new ArrayList<Element>();
        // Walking the siblings visits only direct children, not deeper descendants, and the
        // Element check drops text, whitespace and comment nodes.
        for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (pTag == null || pTag.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
