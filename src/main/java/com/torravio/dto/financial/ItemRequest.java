/*
 * Immutable movement whose four values may each be null. Detail.toFinancialRequest builds it from
 * the CODIGO, CUENTA and VALOR values of one record, together with its currency.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;

// One movement of a financial request, built from a record of the financial table.
public class ItemRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer code;
    private final String account;
    private final BigDecimal amount;
    /**
     * Taken from MONEDAORIGINAL, or from MONEDACUENTA when the record has no original currency.
     */
    private final String origincurrency;

    public ItemRequest(Integer code, String account, BigDecimal amount, String origincurrency) {
        this.code = code;
        this.account = account;
        this.amount = amount;
        this.origincurrency = origincurrency;
    }

    public Integer getCode() {
        return code;
    }

    public String getAccount() {
        return account;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getOrigincurrency() {
        return origincurrency;
    }
}
