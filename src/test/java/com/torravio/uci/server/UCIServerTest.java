/*
 * Sends requests through the UCI server with UciTestSupport.send and checks how a transaction is
 * routed. It goes straight to FIT when no chain is configured, and through the chain otherwise. It
 * skips that chain when the channel is excluded, and answers UCI001 while FIT is closed. Each test
 * that changes shared setup restores it in a finally block.
 */
package com.torravio.uci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.core.fit.uci.Requests;

import org.junit.Test;

public class UCIServerTest {

    @Test
    public void detailWithoutChainIsAnsweredByFit() throws Exception {
        Detail request = UciTestSupport.detail("04", "6001", "01", "MAN");
        request.findFieldByNameCreate("CUENTA").setValue("0012345678");
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        assertEquals("0012345678", answer.findFieldByName("CUENTA").getValue());
        // The newest Detail that FIT recorded must carry this request's message id, which shows
        // the server passed the request on.
        assertEquals(request.getMessageid(), UciTestSupport.FIT.received.get(UciTestSupport.FIT.received.size() - 1).getMessageid());
    }

    @Test
    public void configuredChainRunsSingleProcess() throws Exception {
        Detail answer = UciTestSupport.send(UciTestSupport.detail("04", "6002", "01", "MAN"));
        assertEquals("0", answer.getResponse().getCode());
        assertNotNull(answer.findFieldByName("_REAL_MSG"));
    }

    /**
     * pChannels is pasted into the SQL unquoted, so callers pass a quoted list such as 'WEB,PC' or
     * the bare word NULL to clear the exclusion.
     */
    private static void excludeChannels(String pChannels) {
        Requests.sql("UPDATE TUCITRANSACTIONS SET CANALESEXCLUIDOS = " + pChannels
                + " WHERE CSUBSISTEMA = '04' AND CTRANSACCION = '6002'");
    }

    @Test
    public void chainExcludedForTheChannelAmongOthersIsSkipped() throws Exception {
        excludeChannels("'WEB,PC'");
        try {
            Detail answer = UciTestSupport.send(UciTestSupport.detail("04", "6002", "01", "MAN"));
            assertEquals("0", answer.getResponse().getCode());
            assertNull(answer.findFieldByName("_REAL_MSG"));
        } finally {
            excludeChannels("NULL");
        }
    }

    @Test
    public void fitDownIsAnsweredWithTimeOut() throws Exception {
        // With FIT's listener closed, the server's answer is expected to be UCI001; the finally
        // block makes FIT listen again as FIT, FIT1 so later tests reach it.
        UciTestSupport.FIT.close();
        try {
            Detail answer = UciTestSupport.send(UciTestSupport.detail("04", "6001", "01", "MAN"));
            assertEquals("UCI001", answer.getResponse().getCode());
        } finally {
            UciTestSupport.FIT.listen("FIT", "FIT1");
        }
    }
}
