/*
 * Spells an amount in Spanish words for cheques. The amount is rounded to two decimals, and the
 * integer part is split into millions, thousands and hundreds by three nested helpers. The cents
 * are appended as a two-digit fraction over 100.
 */
package com.torravio.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Monto en letras (castellano, sin tildes) para cheques: "mil doscientos treinta y cuatro con 56/100".
 */
public class NumberToLetter {

    /**
     * Indexed from 0 to 29, since numbers below thirty have single irregular words; index 0 is
     * empty so a zero remainder adds nothing.
     */
    private static final String[] UNIDADES = {"", "un", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho",
        "nueve", "diez", "once", "doce", "trece", "catorce", "quince", "dieciseis", "diecisiete", "dieciocho",
        "diecinueve", "veinte", "veintiun", "veintidos", "veintitres", "veinticuatro", "veinticinco", "veintiseis",
        "veintisiete", "veintiocho", "veintinueve"};

    private static final String[] DECENAS = {"", "", "", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta",
        "ochenta", "noventa"};

    private static final String[] CENTENAS = {"", "ciento", "doscientos", "trescientos", "cuatrocientos",
        "quinientos", "seiscientos", "setecientos", "ochocientos", "novecientos"};

    /**
     * @param pNumber monto con punto decimal (ej. 1234.56)
     * @param pUpperCase true: en mayusculas
     */
    public String convertNumberToLetters(String pNumber, boolean pUpperCase) {
        BigDecimal amount = new BigDecimal(pNumber.trim()).setScale(2, RoundingMode.HALF_UP);
        long integer = amount.longValue();
        // Trace for 1234.56: integer 1234, cents 56, words "mil doscientos treinta y cuatro con
        // 56/100"; 5.07 pads its cents to give "cinco con 07/100".
        int cents = amount.subtract(BigDecimal.valueOf(integer)).movePointRight(2).intValue();
        String words = (integer == 0 ? "cero" : millions(integer)) + " con " + (cents < 10 ? "0" : "") + cents + "/100";
        return pUpperCase ? words.toUpperCase() : words;
    }

    private static String millions(long pNumber) {
        long millions = pNumber / 1000000;
        String text = thousands(pNumber % 1000000);
        if (millions == 0) {
            return text;
        }
        // Exactly one million reads "un millon"; 2500000 gives "dos millones quinientos mil".
        String prefix = millions == 1 ? "un millon" : thousands(millions) + " millones";
        return text.isEmpty() ? prefix : prefix + " " + text;
    }

    private static String thousands(long pNumber) {
        int thousands = (int) (pNumber / 1000);
        String text = hundreds((int) (pNumber % 1000));
        if (thousands == 0) {
            return text;
        }
        String prefix = thousands == 1 ? "mil" : hundreds(thousands) + " mil";
        return text.isEmpty() ? prefix : prefix + " " + text;
    }

    private static String hundreds(int pNumber) {
        // Exactly 100 is "cien", while 101 goes through CENTENAS and reads "ciento un".
        if (pNumber == 100) {
            return "cien";
        }
        String text = CENTENAS[pNumber / 100];
        int rest = pNumber % 100;
        // From thirty up, tens and units join with " y ", so 34 gives "treinta y cuatro".
        String tens = rest < 30 ? UNIDADES[rest]
                : DECENAS[rest / 10] + (rest % 10 == 0 ? "" : " y " + UNIDADES[rest % 10]);
        return text.isEmpty() ? tens : tens.isEmpty() ? text : text + " " + tens;
    }
}
