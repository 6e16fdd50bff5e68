package com.torravio.uci.core.transform.parser.iso;

public enum ISOActorCodes {
    
    /**
     * UNDETERMINATED
     */
    UNDETERMINATED("0"),
    
    /**
     * DEVICE CONTROLLED BY A PROCESS
     */
    DEVICE_CONTROLLED_BY_A_PROCESS("1"),
    
    /**
     * DEVICE HANDLER PROCESS
     */
    DEVICE_HANDLER_PROCESS("2"),
    
    /**
     * AUTORIZATION PROCESS
     */
    AUTHORIZATION_PROCESS("3"),
    
    /**
     * HOST INTERFACE PROCESS
     */
    HOST_INTERFACE_PROCESS("4"),
    
    /**
     * HOST
     */
    HOST("5"),
    
    /**
     * INTERCHANGE INTERFACE PROCESS
     */
    INTERCHANGE_INTERFACE_PROCESS("6"),
    
    /**
     * INTERCHANGE REMOTE BANKING
     */
    INTERCHANGE_REMOTE_BANKING("7"),
    
    /**
     * SCHEDULED TRANSACTION
     */
    SCHEDULED_TRANSACTION("8"),
    
    /**
     * BILLPAY SERVER
     */
    BILLPAY_SERVER("9");
    
    
    private String code;
    
    ISOActorCodes(String pCode){
        this.code = pCode;
    }
    
    public String getCode(){
        return this.code;
    }

}
