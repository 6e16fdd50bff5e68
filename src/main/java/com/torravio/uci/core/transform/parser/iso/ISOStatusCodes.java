package com.torravio.uci.core.transform.parser.iso;

public enum ISOStatusCodes {
    
    /**
     * DEFAULT
     */
    DEFAULT("000"),
    
    /**
     * ERROR DE SINCRONIZACION
     */
    KEY_SYNCHRONIZATION_ERROR("196"),
    
    /**
     * ERROR MAC INVALIDO
     */
    INVALID_MAC_ERROR("197"),
    
    /**
     * ERROR OPERACION DE SEGURIDAD FALLIDA
     */
    SECURITY_OPERATION_FAILED("198"),
    
    /**
     * ERROR DE SEGURIDAD EN EL DISPOSITIVO
     */
    SECURITY_DEVICE_FAILURE("199");
    
    private String code;
    
    ISOStatusCodes(String pCode){
        this.code = pCode;
    }
    
    public String getCode(){
        return this.code;
    }

}
