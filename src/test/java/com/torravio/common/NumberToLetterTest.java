/*
 * Checks that NumberToLetter spells an amount string in Spanish words followed by the cents as
 * NN/100. It covers "un" for one, singular and plural of millions, rounding of a third decimal,
 * and all capitals when the flag is true.
 */
package com.torravio.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberToLetterTest {

    /**
     * Lowercase form; the capitals test passes true instead.
     */
    private static String words(String pAmount) {
        return new NumberToLetter().convertNumberToLetters(pAmount, false);
    }

    @Test
    public void unitsTensAndHundredsFollowTheSpanishForms() {
        assertEquals("cero con 05/100", words("0.05"));
        assertEquals("un con 00/100", words("1.00"));
        assertEquals("quince con 00/100", words("15.00"));
        assertEquals("veintiun con 00/100", words("21.00"));
        assertEquals("treinta con 00/100", words("30.00"));
        assertEquals("noventa y nueve con 99/100", words("99.99"));
        assertEquals("cien con 00/100", words("100.00"));
        // A single decimal digit counts as tenths, so 101.1 gives 10/100.
        assertEquals("ciento un con 10/100", words("101.1"));
        assertEquals("quinientos cuarenta con 00/100", words("540.00"));
    }

    @Test
    public void thousandsAndMillionsTakeTheirSingularAndPlural() {
        assertEquals("mil con 00/100", words("1000.00"));
        assertEquals("mil doscientos treinta y cuatro con 56/100", words("1234.56"));
        assertEquals("veintiun mil un con 00/100", words("21001.00"));
        assertEquals("cien mil con 00/100", words("100000.00"));
        assertEquals("un millon con 00/100", words("1000000.00"));
        assertEquals("dos millones trescientos mil con 00/100", words("2300000.00"));
        // 1000000000 is spelled as a thousand millions.
        assertEquals("mil millones con 00/100", words("1000000000.00"));
    }

    @Test
    public void centsAreRoundedAndTheFlagGivesCapitals() {
        // The half cent in 10.005 rounds up to 01/100 rather than down to 00.
        assertEquals("diez con 01/100", words("10.005"));
        assertEquals("MIL QUINIENTOS CON 00/100", new NumberToLetter().convertNumberToLetters("1500.00", true));
    }
}
