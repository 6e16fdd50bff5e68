/*
 * Stand-in for SIAF, the AS/400 core of payments and cards (not the real one). It answers the
 * fixed-width frames sent to its devices (siaf.* settings) and serves its DB2 database as an H2
 * TCP server in MODE=DB2 on the port of siaf.as400.url.
 * Every frame starts with the 40-character id and the 4-digit SIAF transaction; every answer with
 * the same id, MENSAJE (4), DATA (60), REVERSO (1), then the data of the transaction.
 * Payments debit and notes credit a balance it holds per account (1000.00 at first): a payment
 * over the balance is refused with 0087. Login gives the user's card and asks for a key until one
 * is set (password); the PIN is checked against that key.
 */
package com.torravio.stubs;

import com.torravio.uci.common.Parameters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.jms.Message;

import org.h2.tools.Server;

public class Siaf extends StandIn {

    public static final BigDecimal OPENING_BALANCE = new BigDecimal("1000.00");

    /** Every frame received, in order. */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();

    private static final Map<String, String> keys = new HashMap<String, String>();

    /** The AS/400 database (H2 in MODE=DB2) on the port of siaf.as400.url. */
    public static Server startDatabase() throws SQLException {
        String url = Parameters.getInstance().getValue("siaf.as400.url");
        String port = url.replaceFirst("^jdbc:h2:tcp://[^:/]+:(\\d+)/.*$", "$1");
        return Server.createTcpServer("-tcpPort", port, "-ifNotExists").start();
    }

    /** Starts the database and one listener per SIAF device (they share balances and keys). */
    public static Server startAll() throws Exception {
        Parameters param = Parameters.getInstance();
        Server database = startDatabase();
        new Siaf().listen(param.getValue("siaf.channel"), param.getValue("siaf.inDevice"));
        new Siaf().listen(param.getValue("siaf.channelOnline"), param.getValue("siaf.inDeviceOnline"));
        return database;
    }

    @Override
    protected Serializable answer(Serializable pRequest, Message pMessage) {
        return handle((String) pRequest);
    }

    private static synchronized String handle(String frame) {
        RECEIVED.add(frame);
        String id = cut(frame, 0, 40);
        String trn = cut(frame, 40, 44).trim();
        switch (trn) {
            case "3010": // pago: debito
            case "3030": // nota de cargo
                return debit(id, cut(frame, 44, 54).trim(), amount(cut(frame, 54, 69)));
            case "3020": { // nota de abono
                String account = cut(frame, 44, 54).trim();
                BigDecimal balance = balance(account).add(amount(cut(frame, 54, 69)));
                balances.put(account, balance);
                return reply(id, "0000", "NOTA DE ABONO APLICADA", money(balance));
            }
            case "0100": { // login de banca en linea: USUARIO (20), CLAVE (6)
                String card = card(cut(frame, 44, 64).trim());
                String key = keys.get(card);
                if (key == null) {
                    return reply(id, "0000", "DEBE CREAR SU CLAVE", card + "S");
                }
                if (!key.equals(cut(frame, 64, 70).trim())) {
                    return reply(id, "0051", "CLAVE INCORRECTA", "");
                }
                return reply(id, "0000", "BIENVENIDO", card + "N");
            }
            case "0200": // cambio de clave: TARJETA (16), CLAVE (6)
                if (!cut(frame, 60, 66).trim().matches("\\d{6}")) {
                    return reply(id, "0052", "LA CLAVE DEBE TENER 6 DIGITOS", "");
                }
                keys.put(cut(frame, 44, 60).trim(), cut(frame, 60, 66).trim());
                return reply(id, "0000", "CLAVE REGISTRADA", "");
            case "0300": // validacion de PIN: TARJETA (16), PIN (6)
                String key = keys.get(cut(frame, 44, 60).trim());
                if (key == null || !key.equals(cut(frame, 60, 66).trim())) {
                    return reply(id, "0055", "PIN INVALIDO", "");
                }
                return reply(id, "0000", "PIN VALIDO", "");
            default:
                return reply(id, "0012", "TRANSACCION " + trn + " NO DEFINIDA EN SIAF", "");
        }
    }

    private static String debit(String pId, String pAccount, BigDecimal pAmount) {
        BigDecimal balance = balance(pAccount);
        if (pAmount.compareTo(balance) > 0) {
            return reply(pId, "0087", "FONDOS INSUFICIENTES SALDO " + balance.toPlainString(), money(balance), "1");
        }
        balance = balance.subtract(pAmount);
        balances.put(pAccount, balance);
        return reply(pId, "0000", "TRANSACCION APLICADA", money(balance));
    }

    private static BigDecimal balance(String pAccount) {
        return balances.computeIfAbsent(pAccount, a -> OPENING_BALANCE);
    }

    /** Card of a home-banking user: 5411 and 12 digits from the user. */
    static String card(String pUser) {
        return "5411" + String.format("%012d", Math.abs((long) pUser.hashCode()) % 1000000000000L);
    }

    private static String reply(String pId, String pCode, String pData, String pTail) {
        return reply(pId, pCode, pData, pTail, "0");
    }

    private static String reply(String pId, String pCode, String pData, String pTail, String pReverse) {
        return String.format("%-40.40s%s%-60.60s%s%s", pId, pCode, pData, pReverse, pTail);
    }

    private static String money(BigDecimal pValue) {
        return String.format(Locale.ROOT, "%015.2f", pValue);
    }

    private static BigDecimal amount(String pValue) {
        return new BigDecimal(pValue.trim().replace(",", ""));
    }

    private static String cut(String pFrame, int pFrom, int pTo) {
        return pFrame.length() >= pTo ? pFrame.substring(pFrom, pTo) : String.format("%-" + pTo + "s", pFrame).substring(pFrom, pTo);
    }
}
