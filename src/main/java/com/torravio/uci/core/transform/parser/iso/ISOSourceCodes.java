package com.torravio.uci.core.transform.parser.iso;

public enum ISOSourceCodes {
   
        
    /**
     * Codigo del canal cajero
     */
    ATM("01"),
       
    /**
     * Codigo del canal base
     */
    BASE("00"),
    
    /**
     * Codigo del canal POS
     */
    POS("02"),
    
    /**
     * Host - codigo por defecto
     */
    HOST("08");
    
    private String code;
    
    ISOSourceCodes(String pCode){
        this.code = pCode;
    }
    
    public String getCode(){
        return this.code;
    }

}
