package com.torravio.common.helper;

import java.math.BigDecimal;

/**
 * Constantes numericas.
 */
public final class Constant {

    /** Es BigDecimal.ZERO: hay codigo que lo compara por referencia. */
    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;

    public static final Integer BD_ZERO_INTEGER = Integer.valueOf(0);

    public static final Integer BD_SUBACCOUNT = Integer.valueOf(0);

    private Constant() {
    }
}
