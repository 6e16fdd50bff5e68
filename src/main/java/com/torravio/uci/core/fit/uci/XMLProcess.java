/*
 * Starts an import of XML transactions from a directory named by the detail's path field. process
 * validates the path. On success it records the directory in fPath, answers PROCESO INICIADO,
 * calls start on a ProcessXMLTransactions built on that directory and returns true. A missing or
 * non-directory path sets the matching message as the response and returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.core.fit.uci.process.ProcessXMLTransactions;

import java.io.File;

/**
 * Proceso de Importación de Transacciones XML para el Nucleo
 *
 */
public class XMLProcess extends DetailProcess {

    /**
     * Set by validatePath as a side effect and read by process right after, so validatePath must
     * run first.
     */
    private File fPath = null;

    @Override
    public boolean process() {
        String path = (String) this.detail.findFieldByNameCreate("path")
                                          .getValue();
        GeneralResponse rs = this.validatePath(path);
        if (rs != null) {
            this.detail.setResponse(rs);
            return false;
        } else {
            this.detail.setResponse(new GeneralResponse("0", "PROCESO INICIADO"));
            ProcessXMLTransactions pxt = new ProcessXMLTransactions(this.fPath);
            pxt.start();
            return true;
        }
    }

    private GeneralResponse validatePath(String pPath) {
        if (pPath == null) {
            return new GeneralResponse("0", "RUTA NO ESPECIFICADA");
        }
        try {
            this.fPath = new File(pPath);
            if (!this.fPath.isDirectory()) {
                throw new Exception();
            }
            return null;
        } catch (Exception e) {
            return new GeneralResponse("0", "RUTA NO VALIDA");
        }
    }

    /**
     * Manual run that builds a detail, runs process and prints the resulting detail as error XML.
     */
    public static void main(String args[]) {
        try {
            Detail d = new Detail();
            d.findFieldByNameCreate("PATH").setValue("/home/usuario/temp/XML");
            XMLProcess xp = new XMLProcess();
            xp.setDetail(d);
            xp.process();
            d = xp.getDetail();
            System.out.println(d.toErrorXml());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

}
