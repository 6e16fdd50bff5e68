/*
 * Maps each point-of-sale operation to a fixed six-character code string, with credit and debit
 * constants for purchases, returns, cash disposition and debit or credit adjustments; getCode
 * returns the string for a constant.
 */
package com.torravio.uci.core.transform.parser.iso;

public enum ISOPOSTransactionCodes {
    
    /**
     * COMPRAS
     */
    SERVICES_CREDIT("000030"),
           
    /**
     * COMPRAS
     */
    SERVICES_DEBIT("002000"),
    
    /**
     * DEVOLUCIONES
     */
    RETURNS_CREDIT("200030"),
            
    /**
     * DEVOLUCIONES
     */
    RETURNS_DEBIT("202000"),
            
    /**
     * DISPOSICION EN EFECTIVO
     */
    SERVICES_DIS_CREDIT("090030"),
            
    /**
     * DISPOSICION EN EFECTIVO
     */
    SERVICES_DIS_DEBIT("092000"),
            
    /**
     * AJUSTE DEBITO
     */
    DB_ADJUST_CREDIT("020030"),
            
    /**
     * AJUSTE DEBITO
     */
    DB_ADJUST_DEBIT("022000"),
            
    /**
     * AJUSTE CREDITO
     */
    CR_ADJUST_CREDIT("220030"),
            
    /**
     * AJUSTE CREDITO
     */
    CR_ADJUST_DEBIT("222000"),
    /**
     * This lone semicolon ends the constant list after the trailing comma, so constants can be
     * added above without editing this line.
     */
    ;
    
    private String code;
    
    ISOPOSTransactionCodes(String pCode){
        this.code = pCode;
    }
    
    public String getCode(){
        return this.code;
    }

}
