/*
 * Maps the add, replace, delete, inquiry and increment update actions to one-character code
 * strings, read back through getCode.
 */
package com.torravio.uci.core.transform.parser.iso;

public enum ISOUpdateCodes {
    
    /**
     * AGREGAR
     */
    ADD("1"),
    
    /**
     * REEMPLAZAR
     */
    REPLACE("2"),
    
    /**
     * BORRAR
     */
    DELETE("3"),
    
    /**
     * INQUIRY
     */
    INQUIRY("5"),
    
    /**
     * INCREMENT
     */
    INCREMENT("9");
    
    /**
     * The code values are not consecutive: 4 and 6 through 8 have no constant here.
     */
    private String code;
    
    ISOUpdateCodes(String pCode){
        this.code = pCode;
    }
    
    public String getCode(){
        return this.code;
    }

}
