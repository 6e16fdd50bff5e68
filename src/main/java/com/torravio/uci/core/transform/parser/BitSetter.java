package com.torravio.uci.core.transform.parser;

/**
 * Holds a response code that is handed out as the bit 39 value.
 */
public class BitSetter {

    private String reponseCode;

    /**
     * Set the response code
     * @param responseCode The code
     */
    public void setResponseCode(final String responseCode) {
        this.reponseCode = responseCode;

    }

    /**
     * Sets the bit 39 value
     * @return The value
     * @throws Exception Failure unknown
     */
    public String setBit39() throws Exception{
        return this.reponseCode;
    }


}
