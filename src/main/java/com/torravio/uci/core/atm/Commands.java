/*
 * Builds FS-separated command messages for one ATM terminal and sends them, recording device and
 * terminal state in the database. The constructor loads the Tdevice and Tatminfo rows and takes
 * the transaction serial from the latter. Every outgoing message goes through send. It marks the
 * device exclusive, exchanges the message through ATMMessageSender and parses the reply with
 * Parser911. It turns rejected status descriptors into UCIExceptions, then clears the exclusive
 * flag. configureTerminal chains shutdown, screen, state and bin loading, terminal parameters and
 * startup, retrying the whole chain once.
 */
package com.torravio.uci.core.atm;

import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.hb.persistence.atm.Tatminfo;
import com.torravio.hb.persistence.atm.TatminfoKey;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.hb.persistence.uci.TdeviceKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.parser.Parser911;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Commands extends AtmCommands {

    public static final char CC_STARTUP                                          = '1';	
	public static final char CC_SHUTDOWN                                         = '2';	
	public static final char CC_CONFIGURATION                                    = '3';
	public static final char CC_AUTHORIZE_TERMINAL_TO_UNLOCK_SAFE_DOOR           = '6';
	public static final char CC_DO_NOT_AUTHORIZE_TERMINAL_TO_UNLOCK_SAFE_DOOR    = '7';
	public static final char CC_RETRIVE_SUPPLY_COUNTS                            = '9';
	public static final char CC_RETRIVE_CLEAR_SUPPLY_COUNTS                      = ':';
	public static final char CC_RETRIVE_ENHANCED_SUPPLY_COUNTS                   = ';';
	public static final char CC_RETRIVE_CLEAR_ENHANCED_SUPPLY_COUNTS             = '<';
	public static final char CC_RUN_SELF_TEST                                    = '=';
    public static final char CC_CONDITIONAL_SHUTDOWN                             = '>';

    /**
     * Passed to sendAndReceive as the reply timeout; its unit is decided by ATMMessageSender.
     */
    public static final int WAITING_TIMEOUT = 50;

    private String channel;
    private String device;
    private Tdevice tdevice;
    private Tatminfo atminfo;
    private DecimalFormat decimmalFormat;
    private List<String> devices;
    /**
     * While -1, makeCommand leaves the serial field empty; the constructor replaces it with the
     * ATM's stored serial.
     */
    private int transactionSerialNumber=-1;
    private PropertiesHandler propertiesHandler;
    /**
     * Selects which optional parts makeOperationalCommandMessage appends, so it must be set
     * through setCommandCode before building.
     */
    private char commandCode=' ';
	private char statusFlag=' ';
	private String dataField;
	/**
	 * reverse and shutdown only ever go from false to true within one instance: processStatus and
	 * processMessage set them and nothing clears them.
	 */
	private boolean reverse=false;
	private boolean shutdown=false;

    public boolean isShutdownRequired() {
        return shutdown;
    }

    public boolean isReverseRequired() {
        return reverse;
    }

    
    /**
     * setATMInfo must run before the serial is read from atminfo; makeCommand later switches the
     * formatter's pattern to four digits.
     */
    public Commands(String pChannel, String pDevice) throws Exception {
    	super(pChannel, pDevice,false);
        this.channel = pChannel;
        this.device = pDevice;
        decimmalFormat = new DecimalFormat("00");
        devices=new ArrayList<String>();
        setTDevice(pChannel,pDevice);
        setATMInfo();
        transactionSerialNumber=atminfo.getSerialatm();
        propertiesHandler =new PropertiesHandler("receipt");
    }

    private void setTDevice(String pChannel, String pDevice) throws Exception {
    	TdeviceKey key = new TdeviceKey(pChannel, pDevice);
        tdevice = Helper.getSession().get(Tdevice.class, key);    	
    }

    private void setATMInfo() throws Exception {
        TatminfoKey key = new TatminfoKey(channel, device);
        atminfo = Helper.getSession().get(Tatminfo.class, key);    	
    }
    
    
    public Tdevice getTDevice() {
        return tdevice;
    }

    /**
     * The operating flag is stored as "0" only after send returns, so a rejected or failed
     * shutdown leaves it unchanged.
     */
    public void shutDownTerminal() throws Exception {
        setCommandCode(Commands.CC_SHUTDOWN);
        String command = makeOperationalCommandMessage();
        send(command,true);
        changeOperatingStatus("0");
    }
    
    public void setCommandCode(char pCommandCode) throws Exception {
    	commandCode=pCommandCode;
    }

    /**
     * The header comes from makeCommand, then the command code. dataField follows only for a
     * conditional shutdown. For a self test, an FS, the status flag and each entry of devices
     * follow in list order.
     */
    public String makeOperationalCommandMessage() throws Exception {
    	StringBuffer sb = new StringBuffer();
    	sb.append(makeCommand("1"));
    	sb.append(commandCode);
    	if (commandCode==Commands.CC_CONDITIONAL_SHUTDOWN) {
    		sb.append(dataField);
    	}
    	if (commandCode==Commands.CC_RUN_SELF_TEST) {
    		sb.append("\u001c");
    		sb.append(statusFlag);
    		for (String d : devices) {
        		sb.append(d);    			
    		}
    	}
    	return sb.toString();
    }

	/**
	 * @return Retorna el campo dataField
	 */
	public String getDataField() {
		return dataField;
	}

	/**
	 * @param dataField Asigna el campo dataField.
	 */
	public void setDataField(String dataField) {
		this.dataField = dataField;
	}

	/**
	 * Arma la cabecera del mensaje: identificador, unidad logica y numero
	 * de serie, separados por FS.
	 */
    private String makeCommand(String pId) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(pId);           sb.append("\u001c");
        sb.append(getLUno());     sb.append("\u001c");
        // The serial is zero-padded to four digits, e.g. 7 becomes "0007", while larger values
        // print in full; applyPattern changes the shared formatter for later calls too.
        if (transactionSerialNumber>-1) {
            decimmalFormat.applyPattern("0000");     
            sb.append(decimmalFormat.format(transactionSerialNumber));
        }
        sb.append("\u001c");
        return sb.toString();
    }
     
	/**
	 * @return Retorna el campo statusFlag
	 */
	public char getStatusFlag() {
		return statusFlag;
	}


	/**
	 * @param pStatusFlag Asigna el campo statusFlag
	 */
	public void setStatusFlag(char pStatusFlag) {
		this.statusFlag = pStatusFlag;
	}

    public Parser911 send(String pMessage,boolean pStatus) throws Exception{
        
        // A busy device is refused before the try, so the finally block never clears a flag held
        // by another send.
        if (tdevice.getModoexclusivo().compareTo("1")==0) {
            throw new UCIException("911-0105","El dispositivo esta ocupado "+channel+"-"+device);
        }
        else {
            updateExclusiveMode("1");
            Helper.update(tdevice);
        }

        try {
                ATMMessageSender atmSender = new ATMMessageSender();
                UCILogger.getInstance().info("Envio Mensaje para "+channel+" "+device+" |"+pMessage+"|");
                try {
                	// An optional test.delay from the receipt properties pauses before sending;
                	// any failure while reading it is only logged.
                	int delay=propertiesHandler.getIntValue("test.delay");
                	if (delay>0) {
                		Thread.sleep(delay);
                	}	
                } catch (Exception ex) {
                	UCILogger.getInstance().throwing(ex);
                }
                String response="";
                try {
                
                    // Any exception from the exchange is reported as 911-0100 with the device id,
                    // dropping the original cause.
                    response = atmSender.sendAndReceive(channel, device, pMessage, Commands.WAITING_TIMEOUT);
        
                } catch (Exception ex) {
                	throw new UCIException("911-0100","El dispositivo no posee conexion "+device);
                }
                
        		Parser911 parser911 = new Parser911(channel,device);
        		parser911.parse(response);
                processMessage(parser911,pStatus);
                
                return parser911;
        }
        catch (Exception ex) {
                UCILogger.getInstance().throwing(ex);
                throw ex;
        }
        finally {
            // Runs on success and failure alike, releasing the exclusive flag set above.
            tdevice.setModoexclusivo("0");
            Helper.update(tdevice);	
        }
    }

	/**
	 * Only when pStatus is set is the reply passed to ATMStatus, whose text replaces the generic
	 * message for descriptor '8'. Descriptor 'A' also flags a reversal; descriptors other than 8,
	 * A, C and D pass silently. Each exception raised inside the try is registered as an "EA"
	 * event for the device's application server before being rethrown.
	 */
	private void processMessage(Parser911 parser,boolean pStatus) throws Exception {
		String atmState = "";
		if (pStatus) {
			atmState=processStatus(parser).trim();
		}
		Character statusDescriptor = (Character) parser.getFieldValue("STATUSDESCRIPTOR");
		char status = statusDescriptor.charValue();
		try {
		switch (status) {
		case '8':
			throw new UCIException("911-0101",atmState.compareTo("")==0?"Error del ATM o de configuracion ":atmState);
		case 'A':
			reverse=true;
			throw new UCIException("911-0102","Comando general rechazado");
		case 'C':
			throw new UCIException("911-0103","Comando rechazado MAC");
		case 'D':
			throw new UCIException("911-0104","Comando especifico rechazado MAC");

		}
		} catch (Exception ue) {
			Events events=new Events();
			events.register(tdevice.getCservidoraplicacion(),channel,device,"EA",0,ue.getMessage(),tdevice);
			UCILogger.getInstance().throwing(ue);
			throw ue;
		}
	}

	private void updateExclusiveMode(String pValue) throws Exception {
		tdevice.setModoexclusivo(pValue);
		Helper.update(tdevice);
	}
	
	private String processStatus(Parser911 parser) throws Exception {
		ATMStatus atmStatus = new ATMStatus(parser);
		String data=atmStatus.process();
		if (!shutdown) shutdown= atmStatus.isShutdownRequired();
		if (!reverse) reverse= atmStatus.isReverseRequired();
		return data;
	}

	/**
	 * A failure anywhere in the sequence is retried once after five seconds, starting again from
	 * shutdown; a second failure propagates to the caller.
	 */
	public void configureTerminal() throws Exception {
		try {
			configure();
		} catch (Exception e) {
			Thread.sleep(5000);
			configure(); // una segunda oportunidad
		}
	}
	
	/**
	 * Shutdown comes first and records the operating flag as "0"; startup runs last and sets it
	 * back to "1". A failure in between leaves the terminal recorded as not operating.
	 */
	private void configure() throws Exception {
		shutDownTerminal();
		
		Screen screen = new Screen(channel,device);
		screen.load();
		

		States state = new States(channel,device);
		state.load();
		
		Bins binsData = new Bins(channel,device);
		binsData.load();

		terminalParametersCommand();

		startUpTerminal();

	}


	public String makeGenericCommand(String pData,String pModifier) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Header with id "3", then "1", the caller's modifier, an FS and the data exactly as
		// given.
		sb.append(makeCommand("3"));
		sb.append("1");
		sb.append(pModifier);
		sb.append("\u001c");
		sb.append(pData);
		return sb.toString();
	}
 
	public void startUpTerminal() throws Exception {
    	setCommandCode(Commands.CC_STARTUP);
		String command = makeOperationalCommandMessage();
		send(command,true);
		changeOperatingStatus("1");
	}


	private void changeOperatingStatus(String pValue) throws Exception {
		// Reloads the ATM row when it is absent before updating the operating flag.
		if ( atminfo == null )
			setATMInfo();
		atminfo.setOperativo(pValue);
		Helper.update(atminfo);
	}
	
	private void terminalParametersCommand() throws Exception {
		String command = makeTerminalParametersCommand();
		send(command,true);
	}
	
	// Parametros del terminal seguidos de los temporizadores 00 a 10 del archivo receipt
	public String makeTerminalParametersCommand() throws Exception {
		StringBuffer sb = new StringBuffer();
		// Fixed layout: header, then "1" and "3" before the first FS, then a parameter block of
		// zero-filled fields with "004" in the third of its four three-digit groups.
		sb.append(makeCommand("3"));
		sb.append("1"); 
		sb.append("3"); 
		sb.append("\u001c");
		sb.append("3");
		sb.append("000000000000");
		sb.append("000");
		sb.append("000");
		sb.append("004");
		sb.append("000");
		sb.append("\u001c");
		sb.append(getLUno());
		sb.append("\u001c");
		// Each two-digit timer number is followed by its value from the receipt properties,
		// appended as stored with no padding or length check.
		sb.append("00");
		sb.append(propertiesHandler.getStringValue("timer.00"));
		sb.append("01");
		sb.append(propertiesHandler.getStringValue("timer.01"));
		sb.append("02");
		sb.append(propertiesHandler.getStringValue("timer.02"));
		sb.append("03");
		sb.append(propertiesHandler.getStringValue("timer.03"));
		sb.append("04");
		sb.append(propertiesHandler.getStringValue("timer.04"));
		sb.append("05");
		sb.append(propertiesHandler.getStringValue("timer.05"));
		sb.append("06");
		sb.append(propertiesHandler.getStringValue("timer.06"));
		sb.append("07");
		sb.append(propertiesHandler.getStringValue("timer.07"));
		sb.append("08");
		sb.append(propertiesHandler.getStringValue("timer.08"));
		sb.append("09");
		sb.append(propertiesHandler.getStringValue("timer.09"));
		sb.append("10");
		sb.append(propertiesHandler.getStringValue("timer.10"));
		return sb.toString();
	}

}
