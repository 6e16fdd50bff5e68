/*
 * Holds fixed three-character code strings for logon, logoff and echo-test network messages,
 * returned by getCode.
 */
package com.torravio.uci.core.transform.parser.iso;

public enum ISONetworkInformationCodes {
   
    LOGON("001"),
    LOGOFF("002"),
    LOGECHOTEST("301");
    
    private String code;
    
    ISONetworkInformationCodes(String pCode){
        this.code = pCode;
    }
    
    public String getCode(){
        return this.code;
    }

}
