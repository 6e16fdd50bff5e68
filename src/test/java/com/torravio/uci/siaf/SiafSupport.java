/*
 * Builds the XML requests that the SIAF tests send; loading the class first brings up
 * UciTestSupport, then points the AS/400 URL at a free port and starts SIAF.
 */
package com.torravio.uci.siaf;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.stubs.Siaf;
import com.torravio.uci.UciTestSupport;

import java.net.ServerSocket;

import org.h2.tools.Server;

/** Starts, once, the SIAF stand-in (its devices, and its AS/400 database on a free port) next to the UCI server. */
final class SiafSupport {

    /**
     * Not final, because SiafRoutingTest stops this database and stores a restarted one here.
     */
    static Server AS400;

    static {
        // Port 0 asks the system for a free port; the socket is closed at the end of this block,
        // before Siaf.startAll runs.
        try (ServerSocket free = new ServerSocket(0)) {
            // Reading the static field FIT runs UciTestSupport's initialization first; getClass()
            // only gives that read a statement form.
            UciTestSupport.FIT.getClass();
            // MODE=DB2 makes H2 behave like DB2; the property is set before Siaf.startAll runs.
            System.setProperty("siaf.as400.url", "jdbc:h2:tcp://localhost:" + free.getLocalPort() + "/mem:as400;MODE=DB2");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        try {
            AS400 = Siaf.startAll();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private SiafSupport() {
    }

    /** A request of company 2, channel PC, with the given body (fields, tables). */
    static Detail detail(String pSub, String pTrn, String pType, String pBody) throws Exception {
        // The message id is PC plus System.nanoTime(), one per call. Values are pasted in
        // unescaped, so they must not contain a single quote.
        return new Detail(new XMLParser("<detail><main subsystem='" + pSub + "' transaction='" + pTrn
                + "' version='01' type='" + pType + "' channel='PC' company='2' user='USUARIO1' terminal='T001'"
                + " originbranch='0' originoffice='1' messageid='PC" + System.nanoTime() + "'>"
                + pBody + "</main></detail>"));
    }

    static String field(String pName, Object pValue) {
        return "<field name='" + pName + "' value='" + pValue + "'/>";
    }

    /**
     * Records are numbered from 0, and financial='true' is written only when pFinancial is set.
     */
    static String table(String pName, boolean pFinancial, String... pRecords) {
        StringBuilder sb = new StringBuilder("<table name='" + pName + "' alias='" + pName + "'" + (pFinancial ? " financial='true'" : "") + ">");
        for (int i = 0; i < pRecords.length; i++) {
            sb.append("<record number='").append(i).append("'>").append(pRecords[i]).append("</record>");
        }
        return sb.append("</table>").toString();
    }
}
