package com.torravio.uci.core.transform.parser;

import com.torravio.common.exception.TorravioException;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.atm.DeviceStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class Parser911.
 */
public class Parser911 extends Parser {

    /**
     * The Constant FIELD_SEPARATOR.
     */
    public static final String FIELD_SEPARATOR = "\u001C";

    /**
     * The Constant GROUP_SEPARATOR.
     */
    public static final String GROUP_SEPARATOR = "\u001D";

    /**
     * Channel and device are copied into every DeviceStatus built from a type 22 message.
     */
    private String channel;
    private String device;

    /**
     * The class message.
     */
    private String classMessage;

    /**
     * The message type.
     */
    private String messageType = null;

    /**
     * The device status values.
     */
    private List<DeviceStatus> deviceStatus;

    /**
     * Instantiates a new Parser911.
     *
     * @param channel the channel
     * @param device  the device
     * @throws Exception the exception
     */
    public Parser911(String channel, String device)
            throws Exception {
        super();
        this.channel = channel;
        this.device = device;
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.core.transform.parser.Parser#parse(java.io.Serializable)
     */
    @Override
    public void parse(Serializable message) throws Exception {
        /* si el mensaje es una excepcion, capturo los datos correspondientes */
        if (message instanceof Exception) {
            // Starts with "ERR" and replaces it with the exception's own code when the type is
            // known.
            this.errorCode = "ERR";
            this.errorMessage = ((Exception) message).getMessage();
            if (message instanceof TorravioException) {
                this.errorCode = ((TorravioException) message).getCode();
            } else if (message instanceof UCIException) {
                this.errorCode = ((UCIException) message).getCode();
            }
            this.hasError = true;
            return;
        }
        // Any message that is not an exception must be a String.
        this.classMessage = (String) message;
        // FS and GS are not regex metacharacters, so split matches them literally. Split drops
        // trailing empty fields, so the length checks in parse11 cover trailing fields that are
        // omitted.
        String[] arrayMessage = this.classMessage.split(FIELD_SEPARATOR);
        this.parseByMessageType(arrayMessage);
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.core.transform.parser.Parser#serialize()
     */
    @Override
    public Serializable serialize() throws Exception {
        return "";
    }

    /* (non-Javadoc)
     * @see com.torravio.uci.core.transform.parser.Parser#print()
     */
    @Override
    public String print() throws Exception {
        return "";
    }

    /**
     * Parses the by message type.
     *
     * @param arrayMessage the array message
     * @throws Exception the exception
     */
    private void parseByMessageType(String[] arrayMessage) throws Exception {
        // Field 0 is the message type and field 1 is LUNO. The structure "911-<type>" must be
        // loaded before any setFieldValue call. Other types get only these two values.
        this.messageType = arrayMessage[0];
        this.setStructure("911-" + this.messageType);
        super.fillFields();
        setFieldValue("MESSAGETYPE", this.messageType);
        setFieldValue("LUNO", arrayMessage[1]);
        if (this.messageType.compareTo("12") == 0) {
            this.setStructure("911-12");
            parse12(arrayMessage);
        } else if (this.messageType.compareTo("22") == 0) {
            this.setStructure("911-22");
            parse22(arrayMessage);
        } else if (this.messageType.compareTo("11") == 0) {
            this.setStructure("911-11");
            parse11(arrayMessage);
        }
    }

    /**
     * Parses the 12.
     *
     * @param arrayMessage the array message
     * @throws Exception the exception
     */
    private void parse12(String[] arrayMessage) throws Exception {
        // Field 3 is split into its first character and the rest. Field 2 is not read for this
        // type.
        setFieldValue("STATUSSOURCE", String.valueOf(arrayMessage[3].charAt(0)));
        setFieldValue("STATUS", arrayMessage[3].substring(1));
    }

    /**
     * Parses the 22.
     *
     * @param arrayMessage the array message
     * @throws Exception the exception
     */
    private void parse22(String[] arrayMessage) throws Exception {
        setFieldValue("MESSAGESEQUENCENUMBER", arrayMessage[2]);
        // A Character is passed here, so the empty-string check in setFieldValue does not apply.
        setFieldValue("STATUSDESCRIPTOR", arrayMessage[3].charAt(0));

        // Field 4 is optional. When it is absent, deviceStatus stays null.
        if (arrayMessage.length > 4) {
            this.deviceStatus = new ArrayList<>();
            for (String s : arrayMessage[4].split(GROUP_SEPARATOR)) {
                // The first character of each GS-separated group is passed to DeviceStatus
                // separately from the rest of the group.
                this.deviceStatus.add(new DeviceStatus(this.channel, this.device, (s.charAt(0) + ""), s.substring(1), true));
            }

        }
    }

    /**
     * Parses the 11.
     *
     * @param arrayMessage the array message
     * @throws Exception the exception
     */
    private void parse11(String[] arrayMessage) throws Exception {
        // Field 2 is not read. Field 4 supplies two single characters.
        setFieldValue("TIMEVARIANTNUMBER", arrayMessage[3]);
        setFieldValue("TOPOFFORM", arrayMessage[4].charAt(0));
        setFieldValue("MESSAGECORDINATIONNUMBER", arrayMessage[4].charAt(1));
        setFieldValue("TRACK2", arrayMessage[5]);
        setFieldValue("TRACK3", arrayMessage[6]);
        setFieldValue("OPERATIONKEYBUFFER", arrayMessage[7]);
        setFieldValue("DOLLARKEYBOARDENTRY", arrayMessage[8]);
        if (arrayMessage.length > 9)
            setFieldValue("PIN", arrayMessage[9]);
        if (arrayMessage.length > 10)
            setFieldValue("GENERALPURPOSEBUFFERB", arrayMessage[10]);
        if (arrayMessage.length > 11)
            setFieldValue("GENERALPURPOSEBUFFERC", arrayMessage[11]);

        if (arrayMessage.length < 13)
            return;

        // At least two characters are needed, one for the identifier and at least one for data. A
        // lone identifier is ignored.
        if (arrayMessage[12].length() > 1) {
            setFieldValue("TRACK1DATABUFFERIDENTIFIER", arrayMessage[12].charAt(0));
            setFieldValue("TRACK1DATABUFFER", arrayMessage[12].substring(1));
        }
        if (arrayMessage.length < 14)
            return;

        if (arrayMessage[13].length() > 1) {
            setFieldValue("MICRDATABUFFERIDENTIFIER", arrayMessage[13].charAt(0));
            setFieldValue("MICRDATABUFFER", arrayMessage[13].substring(1));
        }
    }

    /**
     * Obtiene el device status.
     *
     * @return the deviceStatus
     */
    public List<DeviceStatus> getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Obtiene el channel.
     *
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Obtiene el device.
     *
     * @return the device
     */
    public String getDevice() {
        return device;
    }

}
