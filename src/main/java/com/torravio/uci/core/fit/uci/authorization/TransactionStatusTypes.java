package com.torravio.uci.core.fit.uci.authorization;

/**
 * status for authorization transactions.
 */
public enum TransactionStatusTypes {

    AUTORIZADO("AUT"), NEGADO("NEG"), SOLICITADO("SOL"), EJECUTADO("EJE"), ERROR_EJECUCION("EEJ"), INGRESADO("ING"), AUTORIZADO_NO_DEFINITIVO(
            "AND"), NEGADO_NO_DEFINITIVO(
            "NND");

    private String status;

    TransactionStatusTypes(String pSatatus) {
        this.status = pSatatus;
    }

    /**
     * get the status for differents case
     * @return String
     */
    public String getStatus() throws Exception {
        return this.status;
    }

}
