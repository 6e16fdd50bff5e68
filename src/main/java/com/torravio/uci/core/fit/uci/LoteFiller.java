/*
 * Registers a new message batch for the detail's accounting date and loads a text file into it,
 * one stored detail row per line. process reads its parameters, saves the batch header under the
 * next free number for that date, and calls processFile. processFile reads the file from the
 * configured input folder through the reader that getManage picks from the structure definition.
 * It saves each line with an increasing sequence, then moves the file to the backup folder.
 * Everything runs in one transaction, which is committed only after the whole file has been
 * stored.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.lote.TmessagelotedetailKey;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Date;

public class LoteFiller extends DetailProcess
{

    /**
     * Set from EST in process and read by getManage, so it must be assigned before processFile
     * runs.
     */
    public String structure;

    private BufferedReader getManage(InputStream pIn)
        throws Exception
    {
        InputStreamReader isr = new InputStreamReader(pIn);

        // The structure definition is looked up by structure code together with the default expiry
        // timestamp from ApplicationDates.
        TmessagestructureKey mk = new TmessagestructureKey(structure, ApplicationDates.getDefaultExpiryTimestamp());
        Tmessagestructure sBean = Helper.getSession()
                                                            .get(Tmessagestructure.class,
                                                                mk);

        // When a preprocessor class is named, it is loaded by name. It must have a public
        // constructor taking an InputStreamReader and must be a BufferedReader, because the new
        // instance is cast to one.
        if (sBean.getPreproceso() != null)
        {
            Class preprocesor = Class.forName(sBean.getPreproceso());
            Class[] tParam = new Class[] { InputStreamReader.class };
            Constructor preproCons = preprocesor.getConstructor(tParam);

            Object[] param = new Object[] { isr };

            return (BufferedReader) preproCons.newInstance(param);

        }
        else
        {
            return new BufferedReader(isr);
        }

    }
    
    public Integer nextLote(Date pDLote)
    	throws Exception
    {
    	// The next number is the date's highest batch number plus one. With no batch yet, COALESCE
    	// gives 0, so the first batch is 1, and a date whose highest is 4 gets 5.
    	UtilHB util=new UtilHB("select COALESCE(max(t.pk.numerolote),0)+1 from com.torravio.hb.persistence.lote.Tmessagelote t where t.pk.fechalote=:fecha");
    	util.setDate("fecha",pDLote);
    	return (Integer)util.getObject();
    }

    @Override
    public boolean process()
    {
        try
        {
        	// The header and every detail row share this transaction, so a failure anywhere rolls
        	// them all back.
        	Helper.beginTransaction();
            Detail pDetail = detail;
            String file = getValue("FILE");
            String sub = getValue("SUB");
            String tran = getValue("TRAN");
            String ver = getValue("VER");
            structure = getValue("EST");
            String tip = getValue("TIPOLOTE");
            
            Date dLote = pDetail.getAccountingdate();
            Integer nLote = this.nextLote(dLote);
            TmessageloteKey loteKey = new TmessageloteKey(dLote, nLote);
            Tmessagelote lote = new Tmessagelote(loteKey,
                pDetail.getCompany(),
                sub,
                tran,
                ver,
                pDetail.getCompany(),
                pDetail.getOriginbranch(),
                pDetail.getOriginoffice(),
                structure);
            lote.setCusuario_proceso(pDetail.getUser());
            lote.setCtipolote(tip);
            // The header is saved before the file is read, so the detail rows are keyed to a batch
            // that already exists.
            Helper.save(lote);
            UCILogger.getInstance().warning("saved tmessageLote. Lote number: " + loteKey.getNumerolote());

            processFile(file, loteKey);
            Helper.commitTransaction();
            UCILogger.getInstance().warning("commited tmessageLote. Lote number: " + loteKey.getNumerolote());
            // A fresh transaction is opened after the commit, so the session again has an active
            // transaction when process returns.
            Helper.beginTransaction();
            return true;
        }
        catch (Exception e)
        {
            UCILogger.getInstance().throwing(e);
            // Discards the header and any detail rows saved before the exception.
            Helper.rollbackTransaction();
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }

    public void processFile(String pFile, TmessageloteKey pKey)
        throws Exception
    {
        Parameters param = Parameters.getInstance();
        String path = param.getValue("uci.input.folder");
        // Both paths go through fileInFolder, so a name that resolves outside either configured
        // folder throws before the file is opened.
        File f = fileInFolder(path, pFile);
        File backup = fileInFolder(param.getValue("uci.backup.folder"), pFile);
        FileInputStream in = new FileInputStream(f);
        try
        {
            BufferedReader d = getManage(in);
            String record = null;
            int secuence = 0;
            // Every line becomes a detail row, including empty ones, and readLine returning null
            // ends the loop.
            do
            {
                record = d.readLine();

                UCILogger.getInstance().info("Registro a procesar " + record);

                if (record != null)
                {
                    // Incremented before use, so the first line gets sequence 1, the second gets
                    // 2, and so on.
                    secuence++;

                    TmessagelotedetailKey key = new TmessagelotedetailKey(pKey.getNumerolote(),
                        pKey.getFechalote(),
                        secuence);
                    Tmessagelotedetail det = new Tmessagelotedetail(key);
                    det.setMensajeoriginal(record);

                    Helper.save(det);

                }
            }
            while (record != null);
        }
        finally
        {
            in.close();
        }

        // Runs only after every line was saved and the stream was closed, so a failure leaves the
        // file in the input folder. REPLACE_EXISTING overwrites a backup that has the same name.
        Files.move(f.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private File fileInFolder(String pFolder, String pFile)
        throws Exception
    {
        // The canonical form resolves '..' segments. Adding the separator means a folder
        // '/data/in' does not accept '/data/inbox/x'.
        String basePath = new File(pFolder + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        File f = new File(pFolder + "/" + pFile);
        // For example, '../x.txt' under '/data/in' canonicalises to '/data/x.txt'. That path lacks
        // the '/data/in/' prefix, so it is rejected.
        if (!f.getCanonicalPath().startsWith(basePath))
        {
            throw new IllegalArgumentException("Archivo fuera de la carpeta: " + pFile);
        }
        return f;
    }

}
