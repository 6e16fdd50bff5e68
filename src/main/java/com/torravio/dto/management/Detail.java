/*
 * Carries a whole channel message: the inherited header, loose fields, tables with their criteria
 * and records, the response, and reversal data. It converts this to and from the XML form shown
 * below, writing the text by hand and reading through a DOM walk with XMLParser. Deep copies are
 * made by serializing the object, and financial records can be extracted into a FinancialRequest.
 * Field, table and alias lookups all ignore case through same(), and fields, tables and records
 * keep insertion order, which is also the order toXml writes them.
 */
package com.torravio.dto.management;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;

/*
 * Message exchanged between channels and the UCI. XML form (toXml / new Detail(XMLParser)):
 *
 * <detail>
 *   <main subsystem="04" transaction="6001" version="01" type="MAN" channel="PC" company="2" ...>
 *     <field name="CUENTA" value="123"/>
 *     <table name="FINANCIERO" alias="FINANCIERO" financial="true">
 *       <record number="0"><field name="VALOR" value="10.00"/></record>
 *     </table>
 *   </main>
 *   <response code="0" userMessage="..." technicalMessage=""/>
 * </detail>
 *
 * Header attributes are the bean property names in lower case; a field without value
 * attribute has a null value. Tag and attribute names are read ignoring case, and an
 * element other than main/field/table/response is read as a field named after the tag.
 */
public class Detail extends GeneralRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set or read from XML; toXml writes the response element only when it is present,
     * and clear() resets it to null.
     */
    private GeneralResponse response;
    // "0"/"1", never null
    private String reverse = "0";
    private String messageidreverse;
    private String area;
    /**
     * Neither file nor externalTransaction is written by toXml or read back, so they are lost in
     * an XML round trip but kept by cloneMe.
     */
    private String file;
    private boolean externalTransaction;
    /**
     * Final lists returned live by getFields and getTables, so callers who edit them change this
     * Detail directly.
     */
    private final List<Field> fields = new ArrayList<>();
    private final List<Table> tables = new ArrayList<>();

    public Detail() {
    }

    public Detail(XMLParser parser) throws Exception {
        // Reads from the root element: main's attributes fill the header, its children become
        // fields and tables, and a sibling response element becomes the response.
        read(parser.getRoot());
    }

    public GeneralResponse getResponse() {
        return response;
    }

    public void setResponse(GeneralResponse response) {
        this.response = response;
    }

    public String getReverse() {
        return reverse;
    }

    public void setReverse(String reverse) {
        // Only null is replaced; any other text is stored as given.
        this.reverse = reverse == null ? "0" : reverse;
    }

    public String getMessageidreverse() {
        return messageidreverse;
    }

    public void setMessageidreverse(String messageidreverse) {
        this.messageidreverse = messageidreverse;
    }

    public String getMessageIdReverse() {
        return messageidreverse;
    }

    public void setMessageIdReverse(String messageidreverse) {
        this.messageidreverse = messageidreverse;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isExternalTransaction() {
        return externalTransaction;
    }

    public void setExternalTransaction(boolean externalTransaction) {
        this.externalTransaction = externalTransaction;
    }

    // fields

    public List<Field> getFields() {
        return fields;
    }

    // replaces a field with the same name, otherwise appends
    public void addField(Field field) {
        // For example, with fields [CUENTA, VALOR], adding "cuenta" replaces the first one in
        // place and keeps its position, while adding "MONEDA" appends it third. Only the first
        // match is replaced.
        for (int i = 0; i < fields.size(); i++) {
            if (same(fields.get(i).getName(), field.getName())) {
                fields.set(i, field);
                return;
            }
        }
        fields.add(field);
    }

    // top-level fields only; null when absent
    public Field findFieldByName(String name) {
        for (Field f : fields) {
            // A null name matches nothing, because same() needs a non-null stored name and
            // equalsIgnoreCase(null) is false.
            if (same(f.getName(), name)) {
                return f;
            }
        }
        return null;
    }

    public Field findFieldByNameCreate(String name) {
        Field f = findFieldByName(name);
        // Appends an empty field under the requested name when none matches, so later calls with
        // the same name return this same object.
        if (f == null) {
            f = new Field(name);
            fields.add(f);
        }
        return f;
    }

    public void removeFields() {
        fields.clear();
    }

    // tables

    public List<Table> getTables() {
        return tables;
    }

    public void addTable(Table table) {
        // No name check is made, so two tables may share a name or alias; the find methods return
        // the first in list order.
        tables.add(table);
    }

    public Table findTableByName(String name) {
        for (Table t : tables) {
            if (same(t.getName(), name)) {
                return t;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table t : tables) {
            if (same(t.getAlias(), alias)) {
                return t;
            }
        }
        return null;
    }

    // removes the tables with that alias, or with that name if no alias matches
    public void removeTable(String name) {
        // removeIf reports whether anything was removed, and the name is tried only when no alias
        // matched. For example, with one table aliased X and another named X, only the aliased one
        // is removed.
        if (!tables.removeIf(t -> same(t.getAlias(), name))) {
            tables.removeIf(t -> same(t.getName(), name));
        }
    }

    public void removeTables() {
        tables.clear();
    }

    public void clear() {
        // Header and reversal properties are kept; only the body and the response are discarded.
        fields.clear();
        tables.clear();
        response = null;
    }

    // copies

    // deep copy through serialization, like the copy sent over JMS
    public Detail cloneMe() {
        // Every object reachable from this Detail must be serializable. Otherwise
        // NotSerializableException, an IOException, is rethrown as IllegalStateException.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The output stream is closed before its bytes are taken, so its buffered block data
            // has been flushed into the array.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (Detail) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("NO SE PUEDE COPIAR EL DETAIL", e);
        }
    }

    /**
     * Replaces Object.clone with the serialization copy, so no Cloneable is needed and no
     * CloneNotSupportedException is thrown.
     */
    @Override
    public Detail clone() {
        return cloneMe();
    }

    // financial data

    public boolean hasFinancialRequest() {
        for (Table t : tables) {
            // A financial table with zero records does not count, so a message whose financial
            // tables are all empty yields no request.
            if (t.isFinancial() && t.getRecordCount() > 0) {
                return true;
            }
        }
        return false;
    }

    // one item per record of the financial tables; null when there is none
    public FinancialRequest toFinancialRequest() {
        if (!hasFinancialRequest()) {
            return null;
        }
        // DOCUMENTO is looked up among top-level fields only; when it is absent, the request's
        // document is null.
        Field document = findFieldByName("DOCUMENTO");
        FinancialRequest request = new FinancialRequest(document == null ? null : document.getStringValue());
        for (Table t : tables) {
            if (!t.isFinancial()) {
                continue;
            }
            // Records are sorted on a copy, so the table's own order is untouched. Numbers 2,
            // null, 0 give the order 0, 2, null, and equal numbers keep their relative order.
            List<Record> records = new ArrayList<>(t.getRecords());
            records.sort(Comparator.comparing(Record::getNumber, Comparator.nullsLast(Comparator.naturalOrder())));
            for (Record r : records) {
                Field amount = r.findFieldByName("VALOR");
                // MONEDAORIGINAL wins; MONEDACUENTA is used only when that value is null, not when
                // it is blank.
                Object currency = r.getValue("MONEDAORIGINAL");
                if (currency == null) {
                    currency = r.getValue("MONEDACUENTA");
                }
                // CODIGO goes through toInteger, so non-numeric text throws NumberFormatException
                // and stops the whole conversion. The account and currency become text through
                // toString.
                request.getItems().add(new ItemRequest(toInteger(r.getValue("CODIGO")), text(r.getValue("CUENTA")),
                        amount == null ? null : amount.getBigDecimalValue(), text(currency)));
            }
        }
        return request;
    }

    // XML

    public String toXml() {
        return xml(false);
    }

    // same form, with the stack trace of the response
    public String toErrorXml() {
        return xml(true);
    }

    private String xml(boolean withStackTrace) {
        // The layout is fixed: header attributes in a set order, then all top-level fields, then
        // each table with its criteria before its records, then the optional response. No XML
        // declaration is emitted.
        StringBuilder sb = new StringBuilder("<detail>\n  <main");
        // password and newpassword are left out on purpose
        attr(sb, "subsystem", getSubsystem());
        attr(sb, "transaction", getTransaction());
        attr(sb, "version", getVersion());
        attr(sb, "type", getType());
        attr(sb, "channel", getChannel());
        attr(sb, "company", getCompany());
        attr(sb, "user", getUser());
        attr(sb, "terminal", getTerminal());
        attr(sb, "messageid", getMessageid());
        attr(sb, "messageidreverse", messageidreverse);
        attr(sb, "reverse", reverse);
        attr(sb, "sessionid", getSessionid());
        attr(sb, "ipaddress", getIpaddress());
        attr(sb, "macaddress", getMacaddress());
        attr(sb, "language", getLanguage());
        attr(sb, "role", getRole());
        // java.sql.Date.toString gives yyyy-mm-dd, the form Date.valueOf reads back in readHeader.
        attr(sb, "accountingdate", getAccountingdate());
        attr(sb, "originbranch", getOriginbranch());
        attr(sb, "originoffice", getOriginoffice());
        attr(sb, "area", area);
        attr(sb, "securitylevel", getSecuritylevel());
        attr(sb, "realtransaction", getRealtransaction());
        sb.append(">\n");
        for (Field f : fields) {
            field(sb, f, "    ");
        }
        for (Table t : tables) {
            sb.append("    <table");
            attr(sb, "name", t.getName());
            attr(sb, "alias", t.getAlias());
            // Boolean flags are written only when true, and the reader's Boolean.parseBoolean
            // turns a missing attribute into false, so both states survive.
            attr(sb, "financial", t.isFinancial() ? "true" : null);
            attr(sb, "readonly", t.isReadonly() ? "true" : null);
            attr(sb, "special", t.isSpecial() ? "true" : null);
            // An ibloque of 0 is left out, and readTable turns the missing value back into 0.
            attr(sb, "ibloque", t.getIBloque() == 0 ? null : t.getIBloque());
            attr(sb, "pagenumber", t.getPageNumber());
            attr(sb, "requestedrecords", t.getRequestedRecords());
            // A hasmorepages of "0" is left out, so it reads back as null rather than "0".
            attr(sb, "hasmorepages", "0".equals(t.getHasMorePages()) ? null : t.getHasMorePages());
            sb.append(">\n");
            for (Criterion c : t.getCriteria()) {
                sb.append("      <criterion");
                attr(sb, "name", c.getName());
                attr(sb, "origendb", c.getOrigenDB());
                attr(sb, "condition", c.getCondition());
                attr(sb, "value", c.getValue());
                attr(sb, "order", c.getOrder());
                sb.append("/>\n");
            }
            for (Record r : t.getRecords()) {
                sb.append("      <record");
                attr(sb, "number", r.getNumber());
                sb.append(">\n");
                for (Field f : r.getFields()) {
                    field(sb, f, "        ");
                }
                sb.append("      </record>\n");
            }
            sb.append("    </table>\n");
        }
        sb.append("  </main>\n");
        if (response != null) {
            sb.append("  <response");
            attr(sb, "code", response.getCode());
            attr(sb, "userMessage", response.getUserMessage());
            // The technical message is never null, so this attribute is written even when empty,
            // as technicalMessage="".
            attr(sb, "technicalMessage", response.getTechnicalMessage());
            if (withStackTrace) {
                // Only toErrorXml reaches here with the flag set, so toXml never carries the stack
                // trace.
                attr(sb, "stackTrace", response.getStackTrace());
            }
            sb.append("/>\n");
        }
        return sb.append("</detail>\n").toString();
    }

    private static void field(StringBuilder sb, Field f, String indent) {
        sb.append(indent).append("<field");
        attr(sb, "name", f.getName());
        attr(sb, "type", f.getDatatype());
        // value and oldvalue are written through toString, and the reader passes them back to
        // Field as attribute text.
        attr(sb, "value", f.getValue());
        attr(sb, "oldvalue", f.getOldValue());
        sb.append("/>\n");
    }

    // null values are left out
    private static void attr(StringBuilder sb, String name, Object value) {
        // A null value leaves the attribute out, and getAttribute returns null for it when read,
        // so null survives a round trip. An empty string is written as name="".
        if (value == null) {
            return;
        }
        sb.append(' ').append(name).append("=\"");
        String s = value.toString();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // For example, a&b<"c" becomes a&amp;b&lt;&quot;c&quot;. Line breaks and tabs become
            // character references, because an XML parser would turn literal ones inside an
            // attribute value into spaces.
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\n' -> sb.append("&#10;");
                case '\r' -> sb.append("&#13;");
                case '\t' -> sb.append("&#9;");
                default -> {
                    // other control characters are not allowed in XML 1.0
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
                        sb.append(c);
                    }
                }
            }
        }
        sb.append('"');
    }

    private void read(Element parent) {
        // This method is recursive: at the root it meets main and response, and inside main it
        // meets fields and tables. Any other tag at either level becomes a top-level field through
        // addField, so a repeated name keeps only the last value.
        for (Element e : XMLParser.getChildren(parent)) {
            String tag = e.getTagName();
            if (tag.equalsIgnoreCase("main")) {
                readHeader(e);
                // readHeader runs first, then the recursive call reads main's children into this
                // same Detail.
                read(e);
            } else if (tag.equalsIgnoreCase("table")) {
                tables.add(readTable(e));
            } else if (tag.equalsIgnoreCase("response")) {
                // A response element without a code attribute gives a response with a null code.
                response = new GeneralResponse(XMLParser.getAttribute(e, "code"), XMLParser.getAttribute(e, "userMessage"));
                response.setTechnicalMessage(XMLParser.getAttribute(e, "technicalMessage"));
                response.setStackTrace(XMLParser.getAttribute(e, "stackTrace"));
            } else {
                addField(readField(e));
            }
        }
    }

    private void readHeader(Element main) {
        for (int i = 0; i < main.getAttributes().getLength(); i++) {
            String name = main.getAttributes().item(i).getNodeName();
            String v = main.getAttributes().item(i).getNodeValue();
            // Names are lowercased before matching, so Subsystem and SUBSYSTEM both set subsystem.
            switch (name.toLowerCase()) {
                case "subsystem" -> setSubsystem(v);
                case "transaction" -> setTransaction(v);
                case "version" -> setVersion(v);
                case "type" -> setType(v);
                case "channel" -> setChannel(v);
                // toInteger throws NumberFormatException on text such as "2a", which makes the
                // whole constructor fail.
                case "company" -> setCompany(toInteger(v));
                case "user" -> setUser(v);
                // password and newpassword are read here although toXml never writes them.
                case "password" -> setPassword(v);
                case "newpassword" -> setNewpassword(v);
                case "terminal" -> setTerminal(v);
                case "messageid" -> setMessageid(v);
                case "messageidreverse" -> setMessageidreverse(v);
                case "reverse" -> setReverse(v);
                case "sessionid" -> setSessionid(v);
                case "ipaddress" -> setIpaddress(v);
                case "macaddress" -> setMacaddress(v);
                case "language" -> setLanguage(v);
                case "role" -> setRole(toInteger(v));
                // Blank text gives null. Otherwise the trimmed text must be yyyy-[m]m-[d]d, or
                // Date.valueOf throws IllegalArgumentException.
                case "accountingdate" -> setAccountingdate(v.isBlank() ? null : Date.valueOf(v.trim()));
                case "originbranch" -> setOriginbranch(toInteger(v));
                case "originoffice" -> setOriginoffice(toInteger(v));
                case "area" -> setArea(v);
                case "securitylevel" -> setSecuritylevel(toInteger(v));
                case "realtransaction" -> setRealtransaction(v);
                default -> {
                    // unknown attributes are ignored
                }
            }
        }
    }

    private static Table readTable(Element e) {
        Table t = new Table(XMLParser.getAttribute(e, "name"), XMLParser.getAttribute(e, "alias"));
        // Boolean.parseBoolean ignores case and gives false for null or for any text other than
        // true.
        t.setFinancial(Boolean.parseBoolean(XMLParser.getAttribute(e, "financial")));
        t.setReadonly(Boolean.parseBoolean(XMLParser.getAttribute(e, "readonly")));
        t.setSpecial(Boolean.parseBoolean(XMLParser.getAttribute(e, "special")));
        Integer bloque = toInteger(XMLParser.getAttribute(e, "ibloque"));
        t.setIBloque(bloque == null ? 0 : bloque);
        t.setPageNumber(toInteger(XMLParser.getAttribute(e, "pagenumber")));
        t.setRequestedRecords(toInteger(XMLParser.getAttribute(e, "requestedrecords")));
        t.setHasMorePages(XMLParser.getAttribute(e, "hasmorepages"));
        // Children other than criterion and record are skipped.
        for (Element c : XMLParser.getChildren(e)) {
            if (c.getTagName().equalsIgnoreCase("criterion")) {
                Criterion cri = new Criterion(XMLParser.getAttribute(c, "name"));
                cri.setOrigenDB(XMLParser.getAttribute(c, "origendb"));
                cri.setCondition(XMLParser.getAttribute(c, "condition"));
                cri.setValue(XMLParser.getAttribute(c, "value"));
                cri.setOrder(toInteger(XMLParser.getAttribute(c, "order")));
                t.addCriterion(cri);
            } else if (c.getTagName().equalsIgnoreCase("record")) {
                Integer number = toInteger(XMLParser.getAttribute(c, "number"));
                // Without a number attribute, the record is built with its no-argument
                // constructor.
                Record r = number == null ? new Record() : new Record(number);
                for (Element f : XMLParser.getChildren(c)) {
                    // Every child element of a record is read as a field, whatever its tag.
                    r.addField(readField(f));
                }
                t.addRecord(r);
            }
        }
        return t;
    }

    // <field name="X" value="v"/> or <X value="v"/>
    private static Field readField(Element e) {
        // A field tag takes its name from the name attribute; any other tag is itself the name.
        // For example, <CUENTA value="1"/> gives a field CUENTA with value "1".
        String name = e.getTagName().equalsIgnoreCase("field") ? XMLParser.getAttribute(e, "name") : e.getTagName();
        Field f = new Field(name, XMLParser.getAttribute(e, "value"));
        f.setDatatype(XMLParser.getAttribute(e, "type"));
        f.setOldValue(XMLParser.getAttribute(e, "oldvalue"));
        return f;
    }

    // helpers

    private static boolean same(String a, String b) {
        // A null on the left never matches, and neither does a null on the right, because
        // equalsIgnoreCase(null) is false.
        return a != null && a.equalsIgnoreCase(b);
    }

    private static String text(Object o) {
        return o == null ? null : o.toString();
    }

    // null or blank gives null
    private static Integer toInteger(Object o) {
        // For example, 5L gives 5 through intValue, 7.9 gives 7 by truncation, and " 12 " gives
        // 12. Text with a decimal point, such as "1.5", throws NumberFormatException.
        if (o == null || o instanceof Integer) {
            return (Integer) o;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        String s = o.toString().trim();
        return s.isEmpty() ? null : Integer.valueOf(s);
    }
}
