/*
 * Parses a complete XML string into a DOM Document once, in the constructor. It also offers static
 * helpers that Detail uses to walk the tree: element children in order, and attribute lookup
 * ignoring case. Parse failures surface as exceptions from the constructor, so a constructed
 * instance holds a parsed document.
 */
package com.torravio.common.helper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

// DOM parser for the XML form of a Detail (see Detail.toXml()).
public class XMLParser {

    private final Document document;

    public XMLParser(String xml) throws Exception {
        if (xml == null) {
            // Null input fails at once with IllegalArgumentException rather than as a parser
            // error.
            throw new IllegalArgumentException("XML NULO");
        }
        // Leading whitespace is trimmed and a leading byte order mark is dropped, because the
        // parser rejects any content before the XML declaration.
        String text = xml.trim();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // the text may come from external files: no DTDs nor external entities
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Any DOCTYPE makes parsing fail outright, so no entity can be declared at all.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setXIncludeAware(false);
        f.setExpandEntityReferences(false);
        DocumentBuilder builder = f.newDocumentBuilder();
        // errors are thrown, not printed
        builder.setErrorHandler(new DefaultHandler());
        // The text is handed over as characters through a StringReader, so an encoding named in
        // the XML declaration is not used to decode it.
        this.document = builder.parse(new InputSource(new StringReader(text)));
    }

    public Document getDocument() {
        return document;
    }

    public Element getRoot() {
        return document.getDocumentElement();
    }

    // child elements in document order
    public static List<Element> getChildren(Element parent) {
        List<Element> l = new ArrayList<>();
        // getChildNodes also returns text, comment and whitespace nodes, which the type check
        // drops; grandchildren are never visited.
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                l.add((Element) nodes.item(i));
            }
        }
        return l;
    }

    // attribute value, name ignoring case; null when absent
    public static String getAttribute(Element e, String name) {
        // Linear scan where the first name matching ignoring case wins. If both "Code" and "code"
        // are present, the result depends on the attribute map's order.
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            if (attrs.item(i).getNodeName().equalsIgnoreCase(name)) {
                return attrs.item(i).getNodeValue();
            }
        }
        return null;
    }
}
