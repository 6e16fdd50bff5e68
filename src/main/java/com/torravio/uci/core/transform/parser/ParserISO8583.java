/*
 * Parses an ISO 8583 request held as text and builds the reply for it. parseFields cuts the
 * fixed-position header fields using the structure's field definitions. parseBitMaps expands the
 * hex bitmap to a binary string and cuts each active data element from the remaining text, using
 * lengths from the "iso8583" properties, storing it in the data map and as field "B<n>". serialize
 * maps the request type to an answer type and fills each answer bit from a BitSetter method or
 * from the request data. It then concatenates the header, the hex answer bitmap and the formatted
 * elements, so parse must run before serialize.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class ParserISO8583 extends Parser {

    /**
     * Request bitmap as a string of '0'/'1', where index 0 is bit 1; setBinaryBitMap appends to
     * it, giving 64 or 128 characters.
     */
    private String binaryBitMap = "";

    private PropertiesHandler properties;

    /**
     * Text that follows the bitmaps and holds the data elements back to back; parseBitMaps
     * consumes it from the front.
     */
    private String stringData;

    /**
     * Request element values keyed by bit number; getDataValue returns null for elements that were
     * not present.
     */
    private Map<Integer, String> data;

    /**
     * Numeric message type read from MESSAGETYPEID; it selects the message id source and the
     * answer type.
     */
    private Integer isoCode = 0;

    /**
     * First four characters, trimmed, of element 60, or of element 61 when acquired is "A".
     */
    private String fiid = "";

    private String acquired;

    private String messageId;

    /**
     * Created lazily as 64 zeros by changeBit and extended to 128 when a bit above 64 is set.
     */
    private String answerBinaryBitMap;

    private Map<Integer, String> answerData;

    private String answerMessageType;

    /**
     * Object whose public no-argument setBit<n> methods supply answer values; with none set,
     * invokeBitMethod fails and every answer bit is copied from the request data.
     */
    private BitSetter bitSetter;

    public ParserISO8583(String acquired) throws Exception {
        super();
        this.setStructure("ISO8583");
        this.acquired = acquired;
        // The data map is created here, but answerData only when serialize runs setAnswerDataMap.
        this.properties = new PropertiesHandler("iso8583");
        this.data = new HashMap<Integer, String>();
        super.fillFields();
    }

    @Override
    public void parse(Serializable pMessage) throws Exception {
        // An exception passed as the message records an error instead of parsing: the code is
        // "ERR" unless the exception carries its own, and the UCIException check runs last, so its
        // code wins.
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

        // The length test alone also rejects the empty string; anything shorter than 16 characters
        // is refused before any substring is taken.
        if ((message == null) || message.equals("") || (message.length() < 16)) {
            throw new UCIException("UCI-ISO8583", "MENSAJE NO VALIDO");
        }

        // Order matters: the bitmaps are read from parsed fields, and the message id reads
        // elements 11 or 37 filled by parseBitMaps.
        this.parseFields(message);
        this.parseBitMaps();
        this.setMessageId();
    }

    private void parseFields(String message) throws Exception {
        String value = null;
        for (Tmessagestructurefields mf : this.lfields) {
            try {

                // A start position of 0 marks a field that is not in the raw text; it is set to
                // empty.
                if (mf.getPosiciondeinicio() == 0) {
                    this.setFieldValue(mf.getPk().getCnombre(), "");
                    continue;
                }

                // Positions are 1-based: start 5 with length 4 gives substring(4, 8), and a length
                // below 1 takes the rest of the message.
                if (mf.getLongitud() < 1) {
                    value = message.substring(mf.getPosiciondeinicio() - 1);
                } else {
                    value = message.substring(mf.getPosiciondeinicio() - 1, (mf.getPosiciondeinicio() - 1) +
                            mf.getLongitud());
                }
                this.setFieldValue(mf.getPk().getCnombre(), value);
            } catch (Exception e) {
                throw new Exception("Error al Parsear " + mf.getPk().getCnombre(), e);
            }
        }
    }

    private void parseBitMaps() throws Exception {
        String aux;
        this.setBinaryBitMap((String) this.getFieldValue(this.properties.getValue("primaryBitMapName")));
        // Bit 1 set means a secondary bitmap exists: its first 16 hex characters add 64 bits and
        // the rest becomes stringData. Otherwise the whole secondary-bitmap field is taken as the
        // data.
        if (this.isBitActive(0)) {
            this.setBinaryBitMap(this.getSecondaryBitMap());
        } else {
            this.stringData = (String) this.getFieldValue(this.properties.getValue("secondaryBitMapName"));
        }
        aux = this.stringData;
        // Starts at 2 because bit 1 is only the secondary-bitmap flag; each active element returns
        // how many characters it used and is removed from the front of aux.
        for (int i = 2; i <= this.binaryBitMap.length(); i++) {
            try {
                int cut;
                cut = this.parseBit(aux, i);
                if (cut > 0) {
                    aux = aux.substring(cut);
                }
            } catch (Exception e) {
                throw new UCIException("UCI-ISO8583", "ERROR AL PROCESAR EL CAMPO P" + i);
            }
        }
    }

    private void setMessageId() throws Exception {
        this.isoCode = Integer.valueOf((String) this.getFieldValue("MESSAGETYPEID"));
        // Types above 700, such as 800, use element 11; 300 and 310 use element 11 through
        // parseInt, so "000123" becomes "123"; all others use element 37.
        if (this.isoCode > 700) {
            this.messageId = this.getDataValue(11);
        } else if ((this.isoCode != 300) && (this.isoCode != 310)) {
            this.messageId = this.getDataValue(37);
        } else {
            messageId ="" + Integer.parseInt(this.getDataValue(11)) ;
        }
    }

    private String getSecondaryBitMap() throws Exception {
        String bitMapData = (String) this.getFieldValue(this.properties.getValue("secondaryBitMapName"));
        // Besides returning the first 16 hex characters, this sets stringData to what follows
        // them.
        this.stringData = bitMapData.substring(16);
        return bitMapData.substring(0, 16);
    }

    private void setBinaryBitMap(String bitMap) throws Exception {
        this.binaryBitMap =this.binaryBitMap + hexToBin(bitMap);
    }

    /**
     * Each hex digit becomes four bits, left-padded: "A" gives "1010" and "2" gives "10", padded
     * to "0010"; a non-hex character throws NumberFormatException.
     */
    private String hexToBin(String pHex) throws Exception {
        String bin = "";
        String data = null;
        int number = 0;
        String sBin = null;
        for (int i = 0; i < pHex.length(); i++) {
            data = "" + pHex.charAt(i);
            number = Integer.parseInt(data, 16);
            sBin = Integer.toBinaryString(number);
            while (sBin.length() < 4)
                sBin = "0" + sBin;
            bin = bin + sBin;
        }
        return bin;
    }

    private boolean isBitActive(int pBit) throws Exception {
        return this.binaryBitMap.charAt(pBit) == '1';
    }

    private boolean isAnswerBitActive(int pBit) throws Exception {
        return this.answerBinaryBitMap.charAt(pBit) == '1';
    }

    private int parseBit(String pData, int pBit) throws Exception {
        // pBit is 1-based while the bitmap string is 0-based, hence pBit - 1.
        if (!this.isBitActive(pBit -1)) {
            return 0;
        }
        String sLength = this.properties.getValue("P" + pBit + ".length");
        int length = 0;
        int init = 0;

        // "v" has a two-digit length prefix: "05ABCDE" gives length 7, and the value starts at 2.
        // "h" works the same with three digits. "hi" counts a three-digit prefix but keeps init at
        // 0, so the prefix stays in the value. Any other setting is a fixed numeric length.
        if (sLength.toLowerCase().compareTo("v") == 0) {
            length = Integer.parseInt(pData.substring(0, 2)) + 2;
            init = 2;
        } else if (sLength.toLowerCase().compareTo("h") == 0) {
            length = Integer.parseInt(pData.substring(0, 3)) + 3;
            init = 3;
        } else if (sLength.toLowerCase().compareTo("hi") == 0) {
            length = Integer.parseInt(pData.substring(0, 3)) + 3;
        } else {
            length = Integer.parseInt(sLength);
        }
        this.fillDataMap(pBit, pData, init, length);
        return length;
    }

    private void fillDataMap(int pBit, String pData, int init, int length) throws Exception {
        String dataType = null;
        String value = null;

        // A missing dataType property is treated as no type; then the value is trimmed.
        try {
            dataType = this.properties.getValue("P" + pBit + ".dataType");
        } catch(Exception ex) {
            dataType = null;
        }

        // FEE values keep their spaces, which can hold a sign position; end index length already
        // includes the prefix, so substring(init, length) drops only the prefix.
        if(dataType != null && dataType.equals("FEE"))
            value = pData.substring(init, length);
        else
            value = pData.substring(init, length).trim();
        this.setDataValue(pBit, value);
    }

    private void setDataValue(int pBit, String value) throws Exception {
        String bit = value;
        // Element 11 is stored zero-padded to six digits. Elements 60 and 61 only set fiid and are
        // stored unchanged. Element 103 turns null into "".
        if (pBit == 11) {
            bit = this.parseBit11(value);
        } else if (pBit == 60) {
            this.parseBit60(value);
        } else if (pBit == 61) {
            this.parseBit61(value);
        } else if (pBit == 103) {
            bit = this.parseBit103(value);
        }
        this.data.put(pBit, bit);
        this.setFieldValue("B" + pBit, bit);
    }

    private String parseBit103(String value) throws Exception {
        String b103 = "";
        if (value != null) {
            b103 = value;
        }
        return b103;
    }

    private void parseBit61(String value) throws Exception {
        // Only when acquired is "A", and only for values longer than four characters.
        if (acquired.compareTo("A") == 0) {
            if (value.length() > 4) {
                fiid = value.substring(0, 4).trim();
            }
        }
    }

    private void parseBit60(String value) throws Exception {
        if (value.length() > 4) {
            fiid = value.substring(0, 4).trim();
        }
    }

    /**
     * For example, "123" becomes "000123"; longer values are left unchanged.
     */
    private String parseBit11(String value) throws Exception {
        String b11 = value;
        while (b11.length() < 6) {
            b11 = "0" + b11;
        }
        return b11;
    }

    public String getDataValue(int pBit) throws Exception {
        return this.data.get(pBit);
    }

    public void setAnswerDataVlue(Integer bitNumber, String value) throws Exception {
        // answerData must already exist, so this works only during setAnswerDataMap; a null value
        // clears the bit instead of setting it.
        this.answerData.put(bitNumber, value);
        this.registerBit(bitNumber, value);
    }

    private void registerBit(int pBit, Object pValue) throws Exception {
        if (pValue == null) {
            this.deactivateBit(pBit);
        } else {
            this.activateBit(pBit);
        }
    }

    private void deactivateBit(int pBit) throws Exception {
        this.changeBit(pBit, '0');
    }

    private void changeBit(int pBit, char pValue) throws Exception {
        // pBit is 1-based. Setting a bit above 64 first appends 64 more zeros and then sets bit 1
        // as the secondary-bitmap flag. That nested call does not extend again because the length
        // is already 128.
        if (this.answerBinaryBitMap == null) {
            this.answerBinaryBitMap = this.generateBinaryBitMap();
        }
        if ((pBit > 64) && (this.answerBinaryBitMap.length() < 128)) {
            this.answerBinaryBitMap = this.answerBinaryBitMap + this.generateBinaryBitMap();
            this.activateBit(1);
        }
        StringBuffer sb = new StringBuffer(this.answerBinaryBitMap);
        sb.setCharAt(pBit - 1, pValue);
        this.answerBinaryBitMap = sb.toString();
    }

    private void activateBit(int pBit) throws Exception {
        this.changeBit(pBit, '1');
    }

    private String generateBinaryBitMap() throws Exception {
        String data = "";
        for (int i = 0; i < 64; i++) {
            data = data + "0";
        }
        return data;
    }

    /**
     * Element 28 is in hundredths, with a leading space dropped: " 00001250" gives 12.5, and a
     * missing element gives 0.0.
     */
    public Double getFeeTransaction() throws Exception {
        String bit28;
        String valorComision = "0";

        bit28 = this.getDataValue(28);
        if (bit28 != null && !bit28.equals("")) {
            if (bit28.substring(0, 1).equals(" ")) {
                valorComision = bit28.substring(1);
            } else {
                valorComision = bit28;
            }
        }

        return Double.parseDouble(valorComision) / 100;
    }

    private String generateHexMap() throws Exception {
        String data = "";
        String aux = "";
        // Every four bits give one uppercase hex digit, "1010" giving "A", so 64 bits give 16
        // characters and 128 give 32.
        for (int i = 0; i < this.answerBinaryBitMap.length(); i++) {
            aux = aux + this.answerBinaryBitMap.charAt(i);
            if (((i + 1) % 4) == 0) {
                data = data + Integer.toHexString(Integer.parseInt(aux, 2)).toUpperCase();
                aux = "";
            }
        }
        return data;
    }

    private void setAnswerDataMap() throws Exception {
        answerMessageType = this.getAnswerMessageType();
        this.answerData = new HashMap<Integer, String>();
        Integer bitNumber = null;
        // The bits to answer are listed under the answer type, for example "0210". A BitSetter
        // method is tried first, then the request value is copied, and a bit with neither stops
        // the reply.
        for (String bit : this.properties.getList(answerMessageType)) {
            bitNumber = Integer.valueOf(bit);
            if (!this.invokeBitMethod(bitNumber)) {
                if (this.data.containsKey(bitNumber)) {
                    this.answerData.put(bitNumber, this.data.get(bitNumber));
                    this.registerBit(bitNumber, this.answerData.get(bitNumber));
                } else {
                    throw new UCIException("ISO-8583", "SIN DATA PARA EL BIT DE RESPUESTA {0}", new Object[] { bit });
                }
            }
        }
    }

    private boolean invokeBitMethod(Integer bitNumber) {
        // Any failure returns false so the caller falls back to request data: no such method, no
        // bitSetter, a throwing setter, or a non-String result.
        try {
            Method met = this.bitSetter.getClass().getMethod("setBit" + bitNumber, new Class[] {});
            String value = (String) met.invoke(this.bitSetter, new Object[] {});
            this.setAnswerDataVlue(bitNumber, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setBitSetter(BitSetter bitSetter) {
        this.bitSetter = bitSetter;
    }

    private String getAnswerMessageType() throws Exception {
        // 200 answers with 0210, 220 and 221 with 0230, 420 and 421 with 0430, and 800 with 0810;
        // any other type throws, so it cannot be answered.
        switch (isoCode) {
        case 200:
            return "0210";
        case 220:
            return "0230";
        case 221:
            return "0230";
        case 420:
            return "0430";
        case 421:
            return "0430";
        case 800:
            return "0810";
        default:
            throw new UCIException("ISO-8583", "IDENTIFICADOR DE MENSAJE NO SOPORTADO");
        }
    }

    private String formatBit(Integer bitNumber) throws Exception {
        // bitNumber is the 0-based bitmap index, so the element number is bitNumber + 1; "v"
        // elements get a two-digit length prefix, "ABC" becoming "03ABC".
        String data = this.answerData.get(bitNumber + 1);
        String sLength = this.properties.getValue("P" + (bitNumber + 1) + ".length");
        int length = 0;
        if (sLength.toLowerCase().compareTo("v") == 0) {
            length = data.length();
            DecimalFormat df = new DecimalFormat("00");
            data = df.format(length) + data;
        } else {
            data = this.formatBitHlength(bitNumber, sLength, length, data);
        }
        return data;
    }

    private String formatBitHlength(Integer bitNumber, String sLength, Integer length, String data) throws Exception {
        // Both "h" and "hi" get a three-digit length prefix, "ABC" becoming "003ABC".
        if (sLength.toLowerCase().compareTo("h") == 0) {
            length = data.length();
            DecimalFormat df = new DecimalFormat("000");
            data = df.format(length) + data;
        } else if (sLength.toLowerCase().compareTo("hi") == 0) {
            length = data.length();
            DecimalFormat df = new DecimalFormat("000");
            data = df.format(length) + data;
        } else {
            data = this.formatBitToLength(bitNumber, sLength, length, data);
        }
        return data;
    }

    private String formatBitToLength(Integer bitNumber, String sLength, Integer length, String data) throws Exception {
        length = Integer.parseInt(sLength);
        if (data.length() > length) {
            String dataType = this.properties.getValue("P" + (bitNumber + 1) + ".dataType");
            // A too-long FEE value keeps its last length - 1 characters behind a sign character.
            // For length 9, "-0000001250" (11 characters) gives "-00001250". Other types keep the
            // first length characters.
            if (dataType.compareTo("FEE") == 0) {
                int nuevaposicion = data.length() - (length - 1);
                String newData = data.substring(nuevaposicion, data.length());
                if (data.indexOf('-') >= 0) {
                    data = "-" + newData;
                } else {
                    data = " " + newData;
                }

            } else {
                data = data.substring(0, length);
            }
        } else {
            data = formatBitXLength(bitNumber, length, data);
        }
        return data;
    }

    private String formatBitXLength(Integer bitNumber, Integer length, String data) throws Exception {
        if (data.length() < length) {
            String dataType = "X";
            try {
                dataType = this.properties.getValue("P" + (bitNumber + 1) + ".dataType");
            } catch (Exception e) {
                dataType = "X";
            }
            // Types containing A or S are right-padded with spaces; the rest, including a missing
            // type read as "X", are left-padded with zeros, so "42" at length 6 becomes "000042".
            if ((dataType.indexOf('A') > -1) || (dataType.indexOf('S') > -1)) {
                do {
                    data = data + " ";
                } while (data.length() < length);
            } else {
                do {
                    data = "0" + data;
                } while (data.length() < length);
            }
        }
        return data;
    }

    @Override
    public Serializable serialize() throws Exception {
        this.setAnswerDataMap();
        // The header reuses the request's SOURCE, RELEASENUMBER, STATUS and ORIGINATOR fields,
        // with the host from the properties.
        String message = "ISO" +
                this.getFieldValue("SOURCE") +
                this.getFieldValue("RELEASENUMBER") +
                this.getFieldValue("STATUS") +
                this.getFieldValue("ORIGINATOR") +
                this.properties.getValue("actor.host") +
                this.answerMessageType +
                this.generateHexMap();
        // Index 0 is skipped because bit 1 flags the secondary bitmap and carries no data; errors
        // report the 1-based element number i + 1.
        for (int i = 1; i < this.answerBinaryBitMap.length(); i++) {
            if (this.isAnswerBitActive(i)) {
                try {
                    message = message + this.formatBit(Integer.valueOf(i));
                } catch (Exception e) {
                    throw new UCIException("ISO-8583", "ERROR AL FORMATEAR EL BIT {0}", new Object[] { Integer
                            .valueOf(i + 1) });
                }
            }
        }
        return message;
    }

    @Override
    public String print() throws Exception {
        return null;
    }
}
