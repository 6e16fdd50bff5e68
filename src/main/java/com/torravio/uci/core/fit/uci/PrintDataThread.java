/*
 * Runs in its own thread to drop one text file per requested copy into the printer's spool folder,
 * optionally recording the receipt first as a numbered outbox row for the message. Both steps run
 * under one class-wide lock, so receipts from concurrent threads in this JVM never interleave
 * their outbox numbers or file names. Any failure is only logged, and the thread's database
 * session is opened at the start and closed at the end.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Treceivedmovement;
import com.torravio.hb.persistence.trans.TreceivedmovementKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Envia el texto de un recibo a la impresora de la terminal tantas veces como copias pida: cada
 * copia es un trabajo en la carpeta de cola de la impresora (printer.spool/&lt;impresora&gt;). Si se
 * pide, guarda el recibo en el outbox (TRECIBOMOVIMIENTOS) del mensaje.
 */
public class PrintDataThread extends Thread {

    /**
     * Highest receipt sequence stored for one message; it is null while the message has no rows
     * yet.
     */
    private static final String HQL_MAX = "select max(t.pk.srecibomovimiento) from "
            + "com.torravio.hb.persistence.trans.Treceivedmovement t where t.pk.numeromensaje=:mensaje";

    private final Detail detail;

    private final String printer;

    private final String data;

    /**
     * Number of spool files written; zero or a negative value writes none, but the outbox row is
     * still saved when requested.
     */
    private final int copies;

    private final String printerType;

    private final boolean save;

    public PrintDataThread(Detail pDetail, String pPrinter, String pData, int pCopies, String pPrinterType,
            boolean pSave) {
        detail = pDetail;
        printer = pPrinter;
        data = pData;
        copies = pCopies;
        printerType = pPrinterType;
        save = pSave;
    }

    @Override
    public void run() {
        // Each thread binds its own database session because this work runs outside the caller's
        // thread; the finally block releases it.
        Helper.setSession(HbSession.getInstance().getSession());
        try {
            // Un recibo a la vez: secuencia del outbox y nombres de los trabajos
            synchronized (PrintDataThread.class) {
                // Saving comes first, so a failed save throws past the loop and no copy is
                // printed.
                if (save) {
                    saveOutbox();
                }
                // Missing folders are created; mkdirs just returns false when the folder already
                // exists.
                File folder = new File(Parameters.getInstance().getValue("printer.spool"), printer);
                folder.mkdirs();
                // The job number only moves forward, and each copy takes the first free number.
                // Example: with M1-1.txt and M1-2.txt present and copies=2, the first copy writes
                // M1-3.txt and the second skips it and writes M1-4.txt.
                int job = 1;
                for (int i = 0; i < copies; i++) {
                    while (new File(folder, detail.getMessageid() + "-" + job + ".txt").exists()) {
                        job++;
                    }
                    Files.write(new File(folder, detail.getMessageid() + "-" + job + ".txt").toPath(),
                            data.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
        } finally {
            Helper.closeSession();
        }
    }

    /**
     * Sequence and insert are computed under the caller's lock, so two receipts for the same
     * message in this JVM cannot pick the same number.
     */
    private void saveOutbox() throws Exception {
        UtilHB util = new UtilHB(HQL_MAX);
        util.setString("mensaje", detail.getMessageid());
        Integer max = (Integer) util.getObject();
        Treceivedmovement receipt = new Treceivedmovement();
        // The next sequence is max+1, or 1 for the first receipt. Example: existing rows 1 and 2
        // give 3.
        receipt.setPk(new TreceivedmovementKey(detail.getMessageid(), max == null ? 1 : max + 1));
        receipt.setRecibo(data);
        receipt.setTipoimpresora(printerType);
        receipt.setCopias(copies);
        Helper.beginTransaction();
        Helper.save(receipt);
        Helper.commitTransaction();
    }
}
