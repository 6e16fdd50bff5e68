/*
 * Passes on only tab-separated records whose thirteenth field equals the current accounting date
 * read from the database. Every other record is appended to PRODTEST1.txt in the configured input
 * folder and returned as an empty string. readLine reloads the folder from Parameters, creates the
 * side file once before the first line, and hands every line, the first one included, to
 * verifyLine. The accounting date is queried again for each line.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.uci.common.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.hibernate.SQLQuery;

@SuppressWarnings("serial")
public class LendingPreProcesor extends BufferedReader {

    /**
     * True until the first non-null line is read, then cleared so that the side file is created
     * only once.
     */
    private boolean band = true;

    private String path = null;

    private static final String SQL_QUERY =
            "SELECT FCONTABLE FROM TSUCURSALFECHACONTABLE WHERE CPERSONA_COMPANIA = 2 AND CSUCURSAL = 0 AND FHASTA =:expiredate";

    public LendingPreProcesor(InputStreamReader in) {
        super(in);
    }

    @Override
    public String readLine() throws IOException {

        String data = "";

        try {

            Parameters param = Parameters.getInstance();
            path = param.getValue("uci.input.folder");
        } catch (Exception e) {
            TorravioLogger.getLogger().warn(e, e);
        }

        String line = super.readLine();

        if (line == null) {
            return null;
        }

        if (band) {
            band = false;
            try {
                createNewFile();
            } catch (Exception e) {
                TorravioLogger.getLogger().warn(e, e);
            }
        }

        try {
            data = verifyLine(line);
        } catch (Exception e) {
            // Any failure in verifyLine, such as a missing field, an empty query result or a write
            // error, reaches the caller as an IOException that keeps the cause.
            throw new IOException("LendingPreProcesor " + e.getMessage(), e);
        }

        return data;
    }

    private void createNewFile() throws Exception {

        File file = new File(path, "PRODTEST1.txt");
        file.createNewFile();
    }

    private void saveNewData(String line) throws IOException {

        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            fichero = new FileWriter(path + "/PRODTEST1.txt", true);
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
                TorravioLogger.getLogger().warn(e2, e2);
            }
        }
    }

    private String verifyLine(String line) throws Exception {
        int cont = 0;
        String f = null;

        String[] st = line.split("\t");
        for (String d : st) {
            // Index 12 is the thirteenth field; if the line has fewer fields, f stays null and the
            // trim call below throws.
            if (cont == 12) {
                f = d;
                break;
            }
            cont++;
        }

        SQLQuery sql = Helper.createSQLQuery(SQL_QUERY);
        sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());

        // uniqueResult returns the single FCONTABLE row for company 2, branch 0 and the default
        // expiry date, and its text form is then reordered to match the file's date layout.
        String accountingDate = sql.uniqueResult().toString();
        accountingDate = convertAccountingDate(accountingDate);
        String paymentDate = f.trim();

        if (paymentDate.compareTo(accountingDate) == 0) {
            return line;
        } else {

            saveNewData(line);
            return "";
        }
    }

    /**
     * Reorders year-month-day text into day/month/year by taking characters 8-9, 5-6 and 0-3, so a
     * value starting YYYY-MM-DD becomes DD/MM/YYYY; a null input returns null.
     */
    private String convertAccountingDate(String fecha) {
        String date = null;
        if (fecha != null) {
            date = fecha.substring(8, 10);
            date = date + "/";
            date = date + fecha.substring(5,7);
            date = date + "/";
            date = date + fecha.substring(0,4);
        }
        return date;
    }
}
