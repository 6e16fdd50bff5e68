/*
 * Reads and writes bitmap-driven positional messages whose field layout comes from the structure's
 * Tmessagestructurefields list. parse walks that list in order, moving a cursor through the text:
 * a field has a fixed length, or a two- or three-digit length prefix, and a field named B plus a
 * number is read only if its bit is set. The bitmap is kept as a string of 0 and 1 characters,
 * filled from PRIMARY-BITMAP and B1 while parsing and updated by every setFieldValue on a B field.
 * serialize formats each field to its length rules and writes the bitmap back as hex. make0800
 * builds a network message from scratch through the same setters.
 */
package com.torravio.uci.core.transform.parser;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.uci.Tmessagestructurefields;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.parser.iso.ISONetworkInformationCodes;
import com.torravio.uci.core.transform.parser.iso.ISOSourceCodes;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ISOParser extends Parser {

    /**
     * Cursor into message; reset to 0 at each parse and moved forward by each field read.
     */
    private int initPosition = 0;

    /**
     * Shared by all instances; make0800 increments it to fill B11.
     */
    private static int count = 0;

    /**
     * One char per bit, zero-based, so field B7 is index 6; 64 chars, or 128 once a secondary
     * bitmap is present.
     */
    private String binaryBitMap = null;

    String message;

    public ISOParser() throws Exception {
            this("ISO");
    }

    public ISOParser(String pStructure) throws Exception {
            this.setStructure(pStructure);
            super.fillFields();
    }

    @Override
    public void parse(Serializable pMessage) throws Exception {
        // An exception passed as the message is recorded as an error, code ERR or the exception's
        // own code, and no field is parsed.
        if (pMessage instanceof Exception) {
            errorCode = "ERR";
            errorMessage = ((Exception)pMessage).getMessage();
            if(pMessage instanceof TorravioException){
                errorCode = ((TorravioException)pMessage).getCode();
            }
            if(pMessage instanceof UCIException){
                errorCode = ((UCIException)pMessage).getCode();
            }

            hasError = true;
            return ;
        }
        this.message = (String) pMessage;
        this.initPosition = 0;

        // Fields are read in list order, so PRIMARY-BITMAP must come before any B field;
        // isBitActivate reads the bitmap, which must already exist.
        for (Tmessagestructurefields mf : this.lfields) {
            try {
                this.parseField(mf);
            } catch (Exception e) {
                throw new Exception("Error al Parsear " + mf.getPk().getCnombre(), e);
            }
        }
    }

    @Override
    public void setFieldValue(String field, Object value) throws Exception {

        // Setting a B field also sets its bit, or clears it for null, so serialize emits exactly
        // the fields that hold values.
        if (ISOParser.verifyBitmapField(field)) {
            int bit = Integer.parseInt(field.substring(1)) - 1;
            this.registerBit(bit, value);
        }
        super.setFieldValue(field, value);
    }

    private void parseField(Tmessagestructurefields mf) throws Exception {
        String name = mf.getPk().getCnombre();

        if (ISOParser.verifyBitmapField(name)) {
            int bit = Integer.parseInt(name.substring(1)) - 1;
            // B1 is bit 0 itself, so a secondary bitmap is read only when the first primary bit is
            // 1.
            if (this.isBitActivate(bit) == false) {
                return;
            }
        }

        Integer length = mf.getLongitud();
        if (length == null) {
            String headerType = mf.getTipocabecera();

            // V means a two-digit length prefix, e.g. "12..." reads 12 characters after the
            // prefix; H means a three-digit one.
            if (headerType.compareToIgnoreCase("V") == 0) {
                length = new Integer(this.message.substring(this.initPosition, this.initPosition + 2));
                this.initPosition += 2;
            }

            if (headerType.compareToIgnoreCase("H") == 0) {
                length = new Integer(this.message.substring(this.initPosition, this.initPosition + 3));
                this.initPosition += 3;
            }
        }

        String value = this.message.substring(this.initPosition, this.initPosition + length);
        this.initPosition += length;

        if (name.compareTo("PRIMARY-BITMAP") == 0) {
            this.binaryBitMap = this.hexToBin(value);
        }

        if (name.compareTo("B1") == 0) {
            // The secondary bitmap is appended after the primary one, making bits 64 to 127
            // addressable.
            this.binaryBitMap = this.binaryBitMap + this.hexToBin(value);
        }
        this.setFieldValue(name, value);
    }

    /**
     * Turns each hex digit into four bits, left-padded: "A" gives 1010 and "3" gives 0011.
     */
    private String hexToBin(String pHex) throws Exception {
        String bin = "";
        String sBin;

        int n = pHex.length();

        for (int i = 0; i < n; i++) {
            String data = "" + pHex.charAt(i);
            int number = Integer.parseInt(data, 16);
            sBin = Integer.toBinaryString(number);

            while (sBin.length() < 4) {
                sBin = "0" + sBin;
            }
            bin += sBin;
        }
        return bin;
    }

    /**
     * Reads the bits four at a time, so the length must be a multiple of 4; "00110000" gives "30".
     */
    private String binToHex(String pBin) throws Exception {
        String hex = "";
        for (int i = 0; i < pBin.length(); i += 4) {
            hex += Integer.toHexString(Integer.parseInt(pBin.substring(i, i + 4), 2)).toUpperCase();
        }
        return hex;
    }

    @Override
    public String print() throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // One line per non-null field, in structure order, as name, colon, tab, value.
        for (Tmessagestructurefields mf : this.lfields) {
            String name = mf.getPk().getCnombre();
            Object value = this.getFieldValue(name);
            if (value != null) {
                pw.println(name + " :\t" + value);
            }
        }
        pw.close();

        return sw.toString();
    }

    @Override
    public Serializable serialize() throws Exception {
        String data = "";
        for (Tmessagestructurefields mf : this.lfields) {
            data += this.serializeField(mf);
        }
        return data;
    }

    private String serializeField(Tmessagestructurefields mf) throws Exception {
        String name = mf.getPk().getCnombre();
        Object oValue = this.getFieldValue(name);

        if (oValue == null) {
            oValue = "";
        }

        String value = "" + oValue;
        // Bitmap fields are rebuilt from the current bits rather than from stored text: the first
        // 64 bits give 16 hex digits.
        if (name.compareTo("PRIMARY-BITMAP") == 0 && this.binaryBitMap != null) {
            value = this.binToHex(this.binaryBitMap.substring(0, 64));
        }
        if (name.compareTo("B1") == 0 && this.binaryBitMap != null && this.binaryBitMap.length() > 64) {
            value = this.binToHex(this.binaryBitMap.substring(64));
        }
        String data = format(value, mf);

        // The field is formatted first but dropped when its bit is off, so absent B fields add
        // nothing to the output.
        if (ISOParser.verifyBitmapField(name)) {
            int bit = Integer.parseInt(name.substring(1)) - 1;
            if (this.isBitActivate(bit) == false) {
                return "";
            }
        }
        return data;
    }

    private String format(String pValue, Tmessagestructurefields mf) throws Exception {
        int length = 0;

        String data = pValue;

        String header = mf.getTipocabecera();

        if (header == null) {
            header = "";
        }

        // Variable fields get a length prefix: "ABC" becomes "03ABC" with V and "003ABC" with H.
        if (header.toLowerCase().compareTo("v") == 0) {
            length = data.length();

            DecimalFormat df = new DecimalFormat("00");

            data = df.format(length) + data;
        } else if (header.toLowerCase().compareTo("h") == 0) {
            length = data.length();

            DecimalFormat df = new DecimalFormat("000");

            data = df.format(length) + data;
        } else {
            length = mf.getLongitud();

            // Fixed fields are cut or padded to the configured length; with length 6, pad 0 and
            // left-fill 1, "42" becomes "000042".
            if (data.length() > length) {
                data = data.substring(0, length);
            } else {

                String left = mf.getRellenoizquierda();

                if (left == null) {
                    left = "";
                }

                while (data.length() < length) {

                    if (left.compareTo("1") == 0) {
                        data = mf.getCaracterrelleno() + data;
                    } else {
                        data += mf.getCaracterrelleno();
                    }
                }
            }
        }
        return data;
    }

    private static boolean verifyBitmapField(String pName) {
        // matches() needs the whole name to fit, so B11 passes but PRIMARY-BITMAP and b11 do not.
        Pattern p = Pattern.compile("B[0-9]+");

        Matcher m = p.matcher(pName);

        return m.matches();
    }

    private boolean isBitActivate(int pBit) throws Exception {
        // A bit past the end of the map counts as off, e.g. bit 69 in a 64-char map.
        return pBit < this.binaryBitMap.length() && this.binaryBitMap.charAt(pBit) == '1';
    }

    private void registerBit(int pBit, Object pValue) throws Exception {
        if (pValue == null) {
            this.deactivateBit(pBit);
        } else {
            this.activateBit(pBit);
        }
    }

    private void activateBit(int pBit) throws Exception {
        this.changeBit(pBit, '1');
    }

    private void changeBit(int pBit, char pValue) throws Exception {
        if (this.binaryBitMap == null) {
            this.binaryBitMap = this.generateBinaryBitMap();
        }

        // Any bit from 64 up grows the map to 128 chars and sets bit 0 to mark the secondary
        // bitmap, even when clearing a bit; bits past 127 are out of range for setCharAt.
        if (pBit >= 64) {
            if (this.binaryBitMap.length() < 128) {
                this.binaryBitMap += this.generateBinaryBitMap();
                this.activateBit(0);
            }
        }

        StringBuffer sb = new StringBuffer(this.binaryBitMap);
        sb.setCharAt(pBit, pValue);
        this.binaryBitMap = sb.toString();
    }

    private String generateBinaryBitMap() throws Exception {
        String data = "";
        for (int i = 0; i < 64; i++) {
            data += "0";
        }
        return data;
    }

    private void deactivateBit(int pBit) throws Exception {
        this.changeBit(pBit, '0');
    }

    private void setMessageType(String pMessageType) throws Exception {
        this.setFieldValue("MESSAGE-TYPE", pMessageType);
    }

    /**
     * Construye un mensaje 0800
     *
     * @param pNetworkInformation Netwok information
     * @return Returns the transformed message
     * @throws Exception
     */
    public static ISOParser make0800(ISONetworkInformationCodes pNetworkInformation) throws Exception {
        ISOParser m800 = new ISOParser();

        m800.setMessageType("0800");
        m800.setP7();

        // References count up across all messages built in this JVM, the first being "1".
        ISOParser.count++;
        String reference = "" + ISOParser.count;
        m800.setFieldValue("B11", reference);
        // B70 is bit 69, so this also adds the secondary bitmap and sets bit 0.
        m800.setFieldValue("B70", pNetworkInformation.getCode());

        m800.setFieldValue("PRODUCT-ID", ISOSourceCodes.BASE.getCode());
        return m800;
    }

    /**
     * Establece el x07
     *
     * @throws Exception
     */
    public void setP7() throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        // B7 holds month, day, hour, minute and second of the shifted time from getGreewichDate.
        this.setFieldValue("B7", sdf.format(this.getGreewichDate()));
    }

    private Date getGreewichDate() throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("Z");
        String gmt = sdf.format(new Date());
        // Negates the whole-hour part of the zone offset: "-0500" gives -500 / 100 = -5, then 5
        // hours are added; the minutes part of the offset is not used.
        int igmt = Integer.parseInt(gmt) / 100 * -1;

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, igmt);

        return cal.getTime();
    }

    /**
     * Respond a una petición 0800
     *
     * @param request The request
     * @param pResponse The responce
     * @return An empty string
     * @throws Exception
     */
    public String make0810(ISOParser request, String pResponse) throws Exception {
        return "";
    }

    /**
     * Proba clase
     *
     * @param args
     */
    public static void main(String[] args) {
        try {
            // Opens a session for the structure entity classes before the parser is built, then
            // parses a sample, prints it, and prints the output next to the input for comparison.
            HbSession hb = HbSession.getInstance(new String[]{"com.torravio.hb.persistence.uci.Tmessagestructurefields",
                        "com.torravio.hb.persistence.uci.Tmessagestructure"});
            Helper.setSession(hb.getSession());
            String data = "ISO0150000450420B23880012EA18018000000421600000000200000000000020005172049380058381656070517051709021583331346412020000912330013=491210110059630000000027200058372072830003        ** REVERSAL FOR LATE/UNSOL RESPONSE **  000840016DFSBTES3+0000000013C055TES30000P020000000000272005171656070005170000000000000000000000000000000000000000000000000000090215833311204140827610000";
            ISOParser dp = new ISOParser("ISO");
            dp.parse(data);
            System.out.println(dp.print());
            String datasalida = (String) dp.serialize();
            System.out.println("<" + datasalida + ">");
            System.out.println(">" + data + "<");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
