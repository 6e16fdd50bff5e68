package com.torravio.uci;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.stubs.ChannelClient;
import com.torravio.stubs.FitCore;
import com.torravio.uci.server.UCIServer;

/**
 * Starts, once per test JVM, what the program starts (the UCI server with its broker and an
 * in-memory database) and the FIT stand-in; requests go in as a channel sends them.
 */
public final class UciTestSupport {

    /**
     * Set once, when the class loads. Any test that touches this class therefore starts the server
     * and the FIT1 listener first.
     */
    public static final FitCore FIT;

    static {
        System.setProperty("uci.broker.connector", "");
        // create=false makes the client use the in-VM broker that UCIServer starts, instead of
        // creating its own.
        System.setProperty("uci.broker.url", "vm://uci?create=false");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database for the whole JVM, so rows written by one
        // test are seen by later ones. Locks wait up to 10000 ms.
        System.setProperty("hibernate.connection.url", "jdbc:h2:mem:uci;MODE=Oracle;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        System.setProperty("torravio.timeout", "3");
        try {
            new UCIServer().start();
            FIT = (FitCore) new FitCore().listen("FIT", "FIT1");
        } catch (Exception e) {
            // After this error the class stays unusable, and later uses fail with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private UciTestSupport() {
    }

    /** A Detail of company 2, channel PC, for the given transaction. */
    public static Detail detail(String pSubsystem, String pTransaction, String pVersion, String pType) throws Exception {
        // The arguments go into the XML unescaped and must not contain single quotes.
        // System.nanoTime gives each Detail its own messageid within the JVM.
        return new Detail(new XMLParser("<detail><main subsystem='" + pSubsystem + "' transaction='" + pTransaction
                + "' version='" + pVersion + "' type='" + pType + "' channel='PC' company='2' user='USUARIO1'"
                + " terminal='T001' messageid='" + System.nanoTime() + "'/></detail>"));
    }

    /** Sends the Detail to the UCI server on channel FIT and returns the answer. */
    public static Detail send(Detail pDetail) throws Exception {
        return (Detail) ChannelClient.send(pDetail, "FIT", "PC", "T001", 20);
    }
}
