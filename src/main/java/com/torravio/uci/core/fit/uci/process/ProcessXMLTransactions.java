/*
 * Replays a directory of XML transaction files through the detail sender and files each result
 * beside them. run opens the shared Helper session, and process walks the file names in sorted
 * order. Each file becomes an external-transaction Detail that gets a fresh XML message id, is
 * sent, and has its error XML written under Resp/OK or Resp/ERR. The session is closed in finally
 * even when processing fails.
 */
package com.torravio.uci.core.fit.uci.process;

import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.DetailSender;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessXMLTransactions extends Thread {

    private File path;

    public ProcessXMLTransactions(File pPath) {
        path = pPath;
    }


    public void process() {
        String[] msgs = path.list();
        List<String> l = new ArrayList<String>();
        for (String msg : msgs) {
            l.add(msg);
        }
        // Sorting by name fixes the replay order; for example 002.xml runs before 010.xml, but
        // 10.xml runs before 9.xml.
        Collections.sort(l);
        for (String msg : l) {
            try {
                process(msg);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    private void process(String pMsg) throws Exception {
        String data = FileHelper.readFile(path.getAbsolutePath() + '/' + pMsg);
        XMLParser xml = new XMLParser(data);
        Detail detail = new Detail(xml);
        detail.setFile(path.getAbsolutePath() + '/' + pMsg);
        detail.setExternalTransaction(true);
        detail = sendDetail(detail);
        data = detail.toErrorXml();
        // Only response code "0" counts as success; any other code sends the output to ERR.
        boolean ok = (detail.getResponse().getCode().compareTo("0") == 0);
        File f = new File(path.getAbsolutePath() + "/Resp" + (ok ? "/OK" : "/ERR"));
        f.mkdirs();
        f = new File(path.getAbsolutePath() + "/Resp" + (ok ? "/OK/" : "/ERR/") + pMsg);
        FileOutputStream fout = new FileOutputStream(f);
        fout.write(data.getBytes());
        fout.close();
    }

    public void run() {
        try {
            Helper.setSession(HbSession.getInstance().getSession());
            process();
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
        } finally {
            Helper.closeSession();
        }
    }

    private Detail sendDetail(Detail pDetail) {
        try {
            pDetail.setMessageid(MessageIdGenerator.getInstance().generateId("XML"));
            Parameters param = Parameters.getInstance();
            DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device"));
            pDetail = ds.send(pDetail);
        } catch (Throwable e) {
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            pDetail.setResponse(eh.manage());
        }

        return pDetail;
    }
}
