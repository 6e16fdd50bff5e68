/*
 * Reads and writes plain text messages of a named structure, using the field list and structure
 * data loaded by the base class. When the structure has an end character, the message is split on
 * it and fields are taken by their order. Otherwise fields are cut by 1-based start position and
 * length. serialize reverses this: values are joined with the end character, or truncated and
 * padded to fixed widths.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PlainParser extends Parser {

    public PlainParser(String pStructure) throws Exception {
        super();
        this.setStructure(pStructure);
        super.fillFields();
    }

    @Override
    public void parse(Serializable pMessage) throws Exception {
        if (pMessage instanceof Exception) {
            // As in the ISO parser, an exception passed as the message only records an error code
            // and message, and parsing stops.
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
            // The end character is stored as a character code, cast to char and quoted so regex
            // characters split literally. The limit of -1 keeps trailing empty fields: "a||" gives
            // "a", "", "".
            if (this.structureData.getCaracterdefin() != null) {
                int car = this.structureData.getCaracterdefin();
                String[] st = message.split(Pattern.quote("" + (char) car), -1);
                for (int i = 0; i < st.length; i++) {
                    String string = st[i];
                    fData.add(string);
                }
            }
        } catch (NullPointerException e) {
        }

        this.parseFields(fData, message);
    }

    private void parseFields(List<String> fData, String message) throws Exception {
        for (Tmessagestructurefields mf : this.lfields) {
            try {
                String value = null;
                if (!fData.isEmpty()) {
                    // getOrden is 1-based; an order past the number of pieces throws and is
                    // reported with the field name.
                    value = fData.get(mf.getOrden() - 1);
                } else {
                    if (mf.getLongitud() == -1) {
                        value = message.substring(mf.getPosiciondeinicio() - 1, message.length());
                    } else {
                        value = message.substring(mf.getPosiciondeinicio() - 1, (mf.getPosiciondeinicio() - 1) +
                                mf.getLongitud());
                    }
                    // A length below 1 stores the rest of the message and returns, ending the
                    // loop, so such a field must be the last one.
                    if (mf.getLongitud() < 1) {
                        value = message.substring(mf.getPosiciondeinicio() - 1);
                        this.setFieldValue(mf.getPk().getCnombre(), value);
                        return;
                    }
                    value = message.substring(mf.getPosiciondeinicio() - 1, (mf.getPosiciondeinicio() - 1) +
                            mf.getLongitud());
                }
                this.setFieldValue(mf.getPk().getCnombre(), value);
            } catch (Exception e) {
                throw new Exception("Error al Parsear " + mf.getPk().getCnombre(), e);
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
            for (Tmessagestructurefields mf : this.lfields) {

                // A null value is written as the empty string.
                Object oValue = this.getFieldValue(mf.getPk().getCnombre());
                String value = "";

                if (oValue != null) {
                    value = "" + oValue;
                }

                // Delimited output puts the end character before every value but the first and
                // skips length checks; fixed output first truncates over-long values to the field
                // length.
                if (this.structureData.getCaracterdefin() != null) {
                    data = data +
                            (first ? "" :
                                    (char) (int) this.structureData.getCaracterdefin()) + value;
                    first = false;
                    continue;
                } else {
                    if (value.length() > mf.getLongitud()) {
                        value = value.substring(0, mf.getLongitud());
                    }
                }
                data = data + this.serializeData(value, mf);
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new UCIException("ERR", "Error al Serializar", e);
        }
        return data;
    }

    private String serializeData(String value, Tmessagestructurefields mf) throws Exception {
        // A short value is padded when a padding character is set, but an empty padding string is
        // refused. With no padding character, any length mismatch is refused, and the message
        // shows the value and both lengths.
        if ((value.length() < mf.getLongitud()) && (mf.getCaracterrelleno() != null)) {
            if (mf.getCaracterrelleno().compareTo("") == 0) {
                throw new UCIException("ERR", "Campo " + mf.getPk().getCnombre() + " no se puede serializar |" + value +
                        "| " +
                        value.length() + "<>" + mf.getLongitud());
            } else {
                value = this.fillField(value, mf);
            }
        } else if (value.length() != mf.getLongitud()) {
            throw new UCIException("ERR", "Campo " + mf.getPk().getCnombre() + " no se puede serializar |" + value +
                    "| " +
                    value.length() + "<>" + mf.getLongitud());
        }
        return value;
    }

    private String fillField(String value, Tmessagestructurefields mf) throws Exception {
        do {
            // Rellenoizquierda "1" pads on the left, otherwise on the right: "7" with length 3 and
            // padding "0" on the left becomes "007".
            if ((mf.getRellenoizquierda() != null) && (mf.getRellenoizquierda().compareTo("1") == 0)) {
                value = mf.getCaracterrelleno() + value;
            } else {
                value = value + mf.getCaracterrelleno();
            }
        } while (value.length() < mf.getLongitud());
        return value;
    }

}
