/*
 * Reads and writes flat text messages whose layout comes from a stored message structure. The
 * constructor loads the structure header and its field rows, parse splits an incoming string into
 * named field values, and serialize rebuilds a string from those values. When the structure has a
 * separator character the message is delimited and each field is picked by its order; otherwise
 * fields are cut and padded by start position and length. Values live in the inherited field map,
 * so parse and serialize rely on the constructor having loaded lfields2 and structureData2 first.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PlainParserDate extends Parser {

    /**
     * Field rows of the structure, sorted by initial value and then by order; this sequence drives
     * both parsing and the output order of serialize.
     */
    protected List<Tmessagestructurefields> lfields2;

    /**
     * Field rows keyed by their type code, holding only rows whose type code starts with a digit;
     * a later row with the same code replaces the earlier one.
     */
    protected Map<String, Tmessagestructurefields> iDfields2 = null;

    protected Tmessagestructure structureData2 = null;

    public PlainParserDate(String pStructure) throws Exception {
        // The structure is set on the parent first, then the field rows are loaded and each
        // field's initial value is stored as its starting value.
        setStructure(pStructure);
        this.fillFields2(pStructure);
    }

    @Override
    public void parse(Serializable pMessage) throws Exception {
        // An exception passed in instead of text is recorded as an error rather than parsed: the
        // code defaults to ERR and is replaced by the code carried by either exception type, and
        // no field values change.
        if (pMessage instanceof Exception) {
            this.errorCode = "ERR";
            this.errorMessage = ((Exception) pMessage).getMessage();
            if (pMessage instanceof TorravioException) {
                this.errorCode = ((TorravioException) pMessage).getCode();
            }
            if (pMessage instanceof UCIException) {
                this.errorCode = ((UCIException) pMessage).getCode();
            }

            this.hasError = true;
            return;
        }
        String message = (String) pMessage;
        List<String> fData = new ArrayList<String>();
        try {
            if (this.structureData2.getCaracterdefin() != null) {
                int car = structureData2.getCaracterdefin().intValue();
                // Pattern.quote stops a separator such as '|' from acting as a regex, and the -1
                // limit keeps trailing empty items, so "A|1||" yields A, 1, empty and empty,
                // keeping item positions aligned with field order.
                String[] st = message.split(Pattern.quote(((char) car) + ""), -1);
                for (String string : st) {
                    fData.add(string);
                }
            }
        } catch (NullPointerException e) {
            // Si se vuelve Null pointer, no tiene separador
        }
        // An empty list here means positional mode, which is also the result when the header was
        // not loaded and the null pointer was caught above.
        this.parseFields(fData, message);
    }

    private void parseFields(List<String> fData, String message) throws Exception {
        // The first character selects which record layout applies; an empty message fails here,
        // outside the per-field error wrapping.
        String caracterini = message.charAt(0) + "";
        for (Tmessagestructurefields mf : this.lfields2) {
            if (caracterini.equals(mf.getValorinicial())) {
                try {
                    String value = null;
                    if (!fData.isEmpty()) {
                        // Delimited mode: a field with order 2 takes the second split item, index
                        // 1; an order past the item count fails and is rethrown with the field
                        // name.
                        value = fData.get(mf.getOrden().intValue() - 1);
                    } else {
                        if (mf.getLongitud().intValue() == -1) {
                            value = message.substring(mf.getPosiciondeinicio().intValue() - 1, message.length());
                        } else {
                            value = message.substring(mf.getPosiciondeinicio().intValue() - 1,
                                    (mf.getPosiciondeinicio().intValue() - 1) + mf.getLongitud().intValue());
                        }

                        // A length below 1 takes the rest of the message from the start position
                        // and ends the whole parse, so no field after it in the list gets a value.
                        if (mf.getLongitud().intValue() < 1) {
                            value = message.substring(mf.getPosiciondeinicio().intValue() - 1);
                            this.setFieldValue(mf.getPk().getCnombre(), value);
                            return;
                        }

                        // Start positions are 1-based, so start 3 with length 4 reads substring(2,
                        // 6), the third to sixth characters.
                        value = message.substring(mf.getPosiciondeinicio().intValue() - 1,
                                (mf.getPosiciondeinicio().intValue() - 1) + mf.getLongitud().intValue());
                    }

                    this.setFieldValue(mf.getPk().getCnombre(), value);
                } catch (Exception e) {
                    // Any failure, such as a message shorter than the field's end, is rethrown
                    // naming the field that could not be read.
                    throw new Exception("Error al Parsear " + mf.getPk().getCnombre(), e);
                }
            }
        }
    }

    @Override
    public String print() throws Exception {
        return "EN CONSTRUCCION";
    }

    @Override
    public Serializable serialize() throws Exception {
        String data = "";
        try {

            boolean first = true;
            for (Tmessagestructurefields mf : this.lfields2) {

                Object oValue = this.getFieldValue(mf.getPk().getCnombre());
                String value = "";
                // A field with no value is written as an empty string, which positional mode then
                // pads or rejects.
                if (oValue != null) {
                    value = oValue + "";
                }

                if (this.structureData2.getCaracterdefin() != null) {
                    // The separator goes before every value except the first, so values A, 12 and
                    // empty with '|' give "A|12|".
                    data = data + ((first) ? "" : (char) this.structureData2.getCaracterdefin().intValue()) + value;
                    first = false;
                } else {
                    // Si es campo posicional el largo es exacto
                    if (value.length() > mf.getLongitud().intValue()) {
                        // Truncation keeps the leftmost characters; a negative length makes
                        // substring throw, which is reported below as a serialization error.
                        value = value.substring(0, mf.getLongitud().intValue());
                    }

                    data = data + this.serializeData(value, mf);
                }
            }

        } catch (StringIndexOutOfBoundsException e) {
            throw new UCIException("ERR", "Error al Serializar", e);
        }

        return data;
    }

    private String serializeData(String value, Tmessagestructurefields mf) throws Exception {
        // A short value is padded only when the field has a pad character; any value that is
        // neither padded nor exactly the field's length is rejected, which after the truncation
        // above means short values with no pad character.
        if (value.length() < mf.getLongitud().intValue() && mf.getCaracterrelleno() != null) {
            // An empty pad character would never lengthen the value and fillField's loop would not
            // end, so it is rejected instead.
            if (mf.getCaracterrelleno().compareTo("") == 0) {
                throw new UCIException("ERR", "Campo " + mf.getPk().getCnombre() + " no se puede serializar |" + value
                        + "| " + value.length() + "<>" + mf.getLongitud());
            }

            value = this.fillField(value, mf);
        } else if (value.length() != mf.getLongitud().intValue()) {
            throw new UCIException("ERR", "Campo " + mf.getPk().getCnombre() + " no se puede serializar |" + value
                    + "| " + value.length() + "<>" + mf.getLongitud());
        }
        return value;
    }

    private String fillField(String value, Tmessagestructurefields mf) throws Exception {
        // One pad string is added per pass until the value reaches the field length; with length
        // 5, pad "0" and left flag "1", "42" becomes "00042".
        do {
            // Padding goes on the left only when the left flag is exactly "1"; null or any other
            // value pads on the right.
            if (mf.getRellenoizquierda() != null && mf.getRellenoizquierda().compareTo("1") == 0) {
                value = mf.getCaracterrelleno() + value;
            } else {
                value = value + mf.getCaracterrelleno();
            }
        } while (value.length() < mf.getLongitud().intValue());
        return value;
    }

    private void fillFields2(String structure) throws Exception {
        // Both the header and the field rows are looked up with the default expiry timestamp as
        // their end-validity date, so only rows stored with that end date are loaded.
        TmessagestructureKey k = new TmessagestructureKey(structure, ApplicationDates.getDefaultExpiryTimestamp());
        this.structureData2 = Helper.getSession().get(Tmessagestructure.class, k);

        String hql = "from com.torravio.hb.persistence.uci.Tmessagestructurefields p "
                + "where p.pk.cestructura=:estructura and p.pk.fhasta=:fhasta "
                + "order by p.valorinicial,p.orden";
        UtilHB util = new UtilHB(hql);
        util.setString("estructura", structure);
        util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        this.lfields2 = util.getList();
        this.iDfields2 = new HashMap<String, Tmessagestructurefields>();
        for (Tmessagestructurefields tmessagestructurefields : this.lfields2) {
            String fieldType = tmessagestructurefields.getTipocampo();
            if (fieldType != null && Character.isDigit(fieldType.charAt(0)))
                this.iDfields2.put(fieldType, tmessagestructurefields);
            // Every row is also registered in the inherited field map by name, the same name parse
            // and serialize use to read and write values.
            this.fields.put(tmessagestructurefields.getPk().getCnombre(), tmessagestructurefields);
            if (tmessagestructurefields.getValorinicial() != null) {
                this.setFieldValue(tmessagestructurefields.getPk().getCnombre(), tmessagestructurefields
                        .getValorinicial());
            }

        }

    }

}
