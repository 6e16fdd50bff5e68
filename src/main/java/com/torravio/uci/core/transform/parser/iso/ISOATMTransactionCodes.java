/*
 * Maps each ATM operation to a fixed six-character code string, with credit and debit constants
 * for withdrawals, balance and transfers; getCode returns the string for a constant.
 */
package com.torravio.uci.core.transform.parser.iso;

public enum ISOATMTransactionCodes {
    
    /**
     * RETIRO O AVANCE
     */
    WITHDRAWAL_ADVANCE_DEBIT("012000"),
    
    /**
     * RETIRO O AVANCE COMPLETADO
     */
    WITHDRAWAL_ADVANCE_CREDIT("010030"),
    
    /**
     * BALANCE
     */
    BALANCE_CREDIT("310030"),
    
    /**
     * BALANCE
     */
    BALANCE_DEBIT("312000"),
    
    /**
     * TRANSFERENCIA
     */
    TRANSFER_CREDIT("400030"),
    
    /**
     * TRANSFERENCIA
     */
    TRANSFER_DEBIT("402000");
    
    /**
     * Set once by the constructor and only read by getCode.
     */
    private String code;
    
    ISOATMTransactionCodes(String pCode){
        this.code = pCode;
    }
    
    public String getCode(){
        return this.code;
    }

}
