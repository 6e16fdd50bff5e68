/*
 * Filters fixed-width records so that the caller only receives lines whose payment and accounting
 * date columns match. The first line and every line that does not match are appended to
 * GYETEST.txt in the configured input folder and replaced by an empty string. readLine reloads the
 * folder from Parameters on each call, creates the side file on the first line, and sends every
 * later line to verifyLine.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.uci.common.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class LoanPreProcessor extends BufferedReader {

    /**
     * Becomes 1 after the first line, which is written to the side file and never compared.
     */
    private int firstLine = 0;

    private String data = "";

    private String path = null;

    public LoanPreProcessor(InputStreamReader in) {
        super(in);
    }

    public String readLine() throws IOException {

        try {

            Parameters param = Parameters.getInstance();
            path = param.getValue("uci.input.folder");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String line = super.readLine();

        if (line == null) {
            return null;
        }

        if (firstLine == 0) {
            firstLine = 1;
            try {
                createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveNewData(line);
            return "";
        }

        try {
            data = verifyLine(line);
        } catch (Exception e) {
            throw new IOException("LoanPreProcessor " + e.getMessage());
        }

        return data;
    }

    private void createNewFile() throws Exception {

        File file = new File(path, "GYETEST.txt");
        file.createNewFile();
    }

    private void saveNewData(String line) throws IOException {

        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter(path + "/GYETEST.txt", true);
            pw = new PrintWriter(fichero);
            pw.println(line);
            pw.close();

        } catch (Exception e) {

            throw e;

        } finally {
            try {
                if (null != fichero) {
                    fichero.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private String verifyLine(String line) throws IOException {

        // Columns 130-137 and 138-145 hold the two dates; a line shorter than 146 characters
        // throws here, and readLine rethrows that as an IOException.
        String paymentDate = line.substring(130, 138);
        String accountingDate = line.substring(138, 146);

        if (paymentDate.compareTo(accountingDate) == 0) {

            return line;

        } else {

            saveNewData(line);
            return "";
        }
    }
}
