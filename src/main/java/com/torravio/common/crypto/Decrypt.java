package com.torravio.common.crypto;

import com.torravio.common.properties.PropertiesHandler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cifrado de las claves que llegan del front-end: SHA-256 en hexadecimal (el mismo texto da siempre
 * el mismo resultado, que es lo que se compara). Ajustes en security.properties: webencrypt (el
 * front-end ya las envia cifradas) y encrypttransactions (subsistema-transaccion que las cifran).
 */
public class Decrypt {

    private final PropertiesHandler security = new PropertiesHandler("security");

    public boolean isWebencrypt() {
        return "true".equalsIgnoreCase(security.getValue("webencrypt")) || "1".equals(security.getValue("webencrypt"));
    }

    public boolean isEncryptTransaction(String pSubsystem, String pTransaction) {
        return security.getList("encrypttransactions").contains(pSubsystem + "-" + pTransaction);
    }

    /** null da null. */
    public String encrypt(String pText) {
        if (pText == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pText.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
