/*
 * Serializable result of a request: a code, a user message, a technical message and an optional
 * stack trace. ExceptionHandler fills it from an error. Detail writes it as the response element
 * and rebuilds it from that element's attributes.
 */
package com.torravio.dto;

import java.io.Serializable;

// Result of a request; code "0" means success.
public class GeneralResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Null when built with the one-argument constructor.
     */
    private String userMessage;
    // never null, callers use it without checks
    private String technicalMessage = "";
    /**
     * Filled by ExceptionHandler only for errors without their own code; Detail writes it only in
     * toErrorXml.
     */
    private String stackTrace;

    public GeneralResponse(String code) {
        this.code = code;
    }

    public GeneralResponse(String code, String userMessage) {
        this.code = code;
        this.userMessage = userMessage;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getTechnicalMessage() {
        return technicalMessage;
    }

    public void setTechnicalMessage(String technicalMessage) {
        // A null is stored as empty, so the rule holds even when Detail reads a response element
        // that lacks this attribute.
        this.technicalMessage = technicalMessage == null ? "" : technicalMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public String toString() {
        // The technical message appears only when non-empty, and the stack trace is never part of
        // this text.
        return "GeneralResponse[code=" + code + ", userMessage=" + userMessage
                + (technicalMessage.isEmpty() ? "" : ", technicalMessage=" + technicalMessage) + "]";
    }
}
