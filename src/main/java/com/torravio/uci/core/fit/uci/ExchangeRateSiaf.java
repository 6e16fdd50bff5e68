/*
 * Computes VALORMOVIMIENTO, the movement amount converted with the detail's buy and sell quotes,
 * and adds it to the detail. process decides the account currency, the movement currency and
 * whether the transaction is an origin ("O") or destination ("D") one. It keeps currencies and
 * quotes in instance fields, which processOrigin and processDestiny read and overwrite, so those
 * helpers only work after process has filled them. A side in the official currency gets a quote of
 * 1. Any error becomes the detail's response and process returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.uci.common.Parameters;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Calcula el valor del movimiento aplicando las cotizaciones de compra y venta SIAF
 */
public class ExchangeRateSiaf extends DetailProcess {

    /*
     * COTIZACION COMPRA Y VENTA SIAF
     * */
    private BigDecimal sellQuote;
    private BigDecimal buyQuote;
    private String accountCurrency;
    private String movementCurrency;
    private String official_currency;

    @Override
    public boolean process() {
        try {
            String origindestiny = null;
            BigDecimal exchangeValue = null;
            String subsystem = (String) detail.findFieldByName("SUBSISTEMA").getValue();
            String transaction = (String) detail.findFieldByName("TRANSACCION").getValue();
            String version = (String) detail.findFieldByName("VERSION").getValue();
            String monto = (String) detail.findFieldByName("MONTO").getValue();
            // Commas are removed before conversion, so "1,250.50" is read as 1250.50.
            monto = monto.replaceAll(",", "");
            BigDecimal transaction_value = (BigDecimal) BeanManager.convertObject(monto, BigDecimal.class);

            official_currency = Parameters.getInstance().getValue("currency.official");

            // For the configured subsystem and version with either configured transaction code,
            // the direction comes from ORIGENDESTINO and the account side is the official
            // currency. In that case MONEDACUENTA serves as the movement currency. Every other
            // transaction reads both currencies from the detail and its direction from its
            // TSUBSISTEMATRANSACCIONESID definition.
            if ((subsystem.compareTo(Parameters.getInstance().getValue("tc.csubsistema")) == 0)
                    && (transaction.compareTo(Parameters.getInstance().getValue("tcCliente.ctransaccion")) == 0
                            || transaction.compareTo(Parameters.getInstance().getValue("tcNoCliente.ctransaccion")) == 0)
                    && (version.compareTo(Parameters.getInstance().getValue("tc.versiontransaccion")) == 0)) {
                origindestiny = (String) detail.findFieldByName("ORIGENDESTINO").getValue();
                accountCurrency = official_currency;
                movementCurrency = (String) detail.findFieldByName("MONEDACUENTA").getValue();
            }

            else {
                accountCurrency = (String) detail.findFieldByName("MONEDACUENTA").getValue();
                movementCurrency = (String) detail.findFieldByName("MONEDAMOVIMIENTO").getValue();

                Transactionid transactionid = SqlHelper.getInstance().getTransactionid(subsystem, transaction, version);

                if (transactionid == null) {
                    throw new TorravioException(
                            "FIN002", "TRANSACCION NO DEFINIDA" + " EN TSUBSISTEMATRANSACCIONESID SUBSISTEMA "
                                    + "{0} TRANSACCION {1} VERSION {2}",
                            subsystem, transaction, version);
                }

                if ((transactionid.getOrigendestino() == null)) {
                    throw new TorravioException(
                            "FIN053", "ORIGEN O DESTINO DE CAJA NO DEFINIDO EN " + "TSUBSISTEMATRANSACCIONESID");
                }

                origindestiny = transactionid.getOrigendestino();
            }

            buyQuote = (BigDecimal) BeanManager.convertObject(detail.findFieldByName("COTIZACIONCOMPRA").getValue(),
                    BigDecimal.class);
            sellQuote = (BigDecimal) BeanManager.convertObject(detail.findFieldByName("COTIZACIONVENTA").getValue(),
                    BigDecimal.class);

            // Equal currencies mean no conversion: both quotes become 1 and neither helper runs.
            if (accountCurrency.compareTo(movementCurrency) == 0) {
                buyQuote = new BigDecimal(1);
                sellQuote = new BigDecimal(1);
            } else if (origindestiny.toUpperCase().compareTo("O") == 0) {
                processOrigin();
            } else if (origindestiny.toUpperCase().compareTo("D") == 0) {
                processDestiny();
            } else {
                throw new TorravioException("GEN022", "ORIGEN O DESTINO DE LA TRANSACCIÓN " + "NO IMPLEMENTADO {0}",
                        origindestiny);
            }

            // Origin uses amount × buy ÷ sell, and destination uses amount × sell ÷ buy. The int
            // argument of divide is a scale, so DECIMAL32's precision of 7 gives 7 decimal places,
            // rounded half up. Example: origin, amount 100, buy quote 6.86, account in the
            // official currency so sell is 1, gives 686.0000000.
            if (origindestiny.toUpperCase().compareTo("O") == 0) {
                exchangeValue = transaction_value.multiply(buyQuote).divide(sellQuote,
                        MathContext.DECIMAL32.getPrecision(), BigDecimal.ROUND_HALF_UP);
            } else if (origindestiny.toUpperCase().compareTo("D") == 0) {
                exchangeValue = transaction_value.multiply(sellQuote).divide(buyQuote,
                        MathContext.DECIMAL32.getPrecision(), BigDecimal.ROUND_HALF_UP);
            }
            Field valorCambio = new Field("VALORMOVIMIENTO", exchangeValue);
            detail.addField(valorCambio);

            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());

            return false;
        }
    }

    /**
     * For origin, the buy quote goes with the movement currency and the sell quote with the
     * account currency. A side in the official currency uses 1, and a foreign side whose quote is
     * null raises CAJ000.
     */
    private void processOrigin() throws Exception {

        if (movementCurrency.compareTo(official_currency) == 0) {
            buyQuote = new BigDecimal(1);
        } else if (buyQuote == null) {
            throw new TorravioException("CAJ000", "MONEDA {0} NO REGISTRA COTIZACIÓN", accountCurrency);
        }

        if (accountCurrency.compareTo(official_currency) == 0) {
            sellQuote = new BigDecimal(1);
        } else if (sellQuote == null) {
            throw new TorravioException("CAJ000", "MONEDA {0} NO REGISTRA COTIZACIÓN", movementCurrency);
        }
    }

    /**
     * Destination pairs the quotes the other way round: buy with the account currency and sell
     * with the movement currency. The same rules apply: 1 for the official currency and CAJ000 for
     * a null foreign quote.
     */
    private void processDestiny() throws Exception {

        if (accountCurrency.compareTo(official_currency) == 0) {
            buyQuote = new BigDecimal(1);
        } else if (buyQuote == null) {
            throw new TorravioException("CAJ000", "MONEDA {0} NO REGISTRA COTIZACIÓN", accountCurrency);
        }

        if (movementCurrency.compareTo(official_currency) == 0) {
            sellQuote = new BigDecimal(1);
        } else if (sellQuote == null) {
            throw new TorravioException("CAJ000", "MONEDA {0} NO REGISTRA COTIZACIÓN", movementCurrency);
        }
    }
}
