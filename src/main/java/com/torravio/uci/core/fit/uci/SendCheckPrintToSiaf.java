/*
 * Sends a check-print record to the client's machine once a transaction has succeeded. Printing is
 * skipped when AUTORIZA is "1", when the response code is not "0", or when the detail is a
 * reversal. ManagePrinter builds a fixed-width text record with a 2-character router code, a
 * 40-character message id, the FIT transaction code, a mapped target code and "9999". It then
 * appends either the F2 layout (transactions 03603301 and 04607801) or the F1 layout, writes the
 * record to port 7777 at the detail's IP address, and reads one reply chunk. Failures inside
 * ManagePrinter are stored as the detail's response rather than thrown, so `process` still returns
 * true in that case.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.BeanManager;
import com.torravio.common.NumberToLetter;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendCheckPrintToSiaf extends DetailProcess {

    @Override
    public boolean process() {
        try {

            String autoriza = (String) detail.findFieldByNameCreate("AUTORIZA").getValue();
            
            // An AUTORIZA of "1" skips printing entirely and passes the step.
            if (autoriza != null && autoriza.compareTo("1") == 0){
                return true;
            }

            // Only a successful response ("0") that is not a reversal prints. A null response or
            // reverse flag throws, and the catch below records it and returns false.
            if (detail.getResponse().getCode().compareTo("0") == 0){
                if (detail.getReverse().compareTo("1") != 0){
                    ManagePrinter(detail);
                }
            }
            return true;
            
        }catch(Exception e){
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e,"es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
    
    /**
     * Synchronized on the instance, so only calls on the same object are serialized. The whole
     * body sits inside one try whose catch writes the failure to the detail's response without
     * rethrowing, so callers never see these exceptions.
     */
    private synchronized void ManagePrinter(Detail detail) throws Exception {
        try {            
        int Port = 7777;
        Socket clientSocket = null;
        PrintWriter out = null;
        BufferedReader in = null;
        StringBuffer BufferENT = new StringBuffer(0);
        StringBuffer bufferLeidos = new StringBuffer(0);

        //--->VARS PARA IMPRESION DE CHECK<------------------------------------------
        String STR_BENEFICIARIO;
        BigDecimal monto;
        String STR_AREA;
        String STR_IPCLIENT;
        String STR_ROUTER;
        String STR_IDENTIFICADOR;
        String STR_TRNSCXFIT;
        String STR_TRNSCXJT;
        String STR_MENSAJE;
        String STR_FORMATO ;
        String STR_BCR;
        String STR_CUENTA;
        String STR_IMPORTE;
        String STR_FECHA_FINAL;
        String STR_WORDAMMOUNT;
        String STR_DELI_FINAL;
        //---------------------------------
        STR_BENEFICIARIO = (String) detail.findFieldByName("BENEFICIARIO").getValue();
        // The amount is the VALOR field of the first record in the FINANCIERO table, converted to
        // BigDecimal.
        monto = (BigDecimal) BeanManager.convertObject(detail.findTableByName("FINANCIERO")
                .findRecordByNumber(0).findFieldByName("VALOR").getValue(),
                BigDecimal.class);
        STR_AREA = detail.getArea();
        STR_IPCLIENT = detail.getIpaddress();
        STR_ROUTER = "CP";
        STR_IDENTIFICADOR = detail.getMessageid();
        // The FIT code is subsystem, transaction and version joined together. For example, "03" +
        // "6033" + "01" gives "03603301", which is the value tested to pick the F2 layout.
        STR_TRNSCXFIT = detail.getSubsystem() + detail.getTransaction() + detail.getVersion();
        STR_TRNSCXJT = "";
        STR_MENSAJE = "9999";
        STR_FORMATO = "F1";

        // COD_BCR takes precedence, and CODIGOBCR is used only when COD_BCR has no value.
        STR_BCR = (String) detail.findFieldByNameCreate("COD_BCR").getValue();  
        if(STR_BCR==null)
        {
        STR_BCR = (String) detail.findFieldByName("CODIGOBCR").getValue();
        }

        System.out.println("*CODIGOBCR:*"+STR_BCR);

        STR_CUENTA="";
        // BigDecimal keeps its scale, so 150 becomes "150" and then "150.00" below, while 150.5
        // stays "150.5".
        STR_IMPORTE = monto.toString();
        STR_IMPORTE = STR_IMPORTE.replaceAll(",","");
        if (! STR_IMPORTE.contains("."))
        STR_IMPORTE = STR_IMPORTE + ".00";
        Date STR_FECHA_FINAL1 = detail.getAccountingdate();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // "dd/MM/yyyy" always yields 10 characters, which exactly fills the 10-wide date field.
        STR_FECHA_FINAL = sdf.format(STR_FECHA_FINAL1);
        // Single character appended after the last field of either layout to close the record.
        STR_DELI_FINAL = "¸";
        NumberToLetter word = new NumberToLetter();
        STR_WORDAMMOUNT = word.convertNumberToLetters(STR_IMPORTE,false);
        //-------------------------------------------
        if(detail.getSubsystem().compareTo("03")==0 &&
           detail.getTransaction().compareTo("6411")==0 &&
           detail.getVersion().compareTo("01")==0){
            STR_TRNSCXJT = "6010"; }
        if(detail.getSubsystem().compareTo("03")==0 &&
           detail.getTransaction().compareTo("6408")==0 &&
           detail.getVersion().compareTo("01")==0){
            STR_TRNSCXJT = "6030"; }
        if(detail.getSubsystem().compareTo("03")==0  &&
           detail.getTransaction().compareTo("6033")==0  &&
           detail.getVersion().compareTo("01")==0){
            STR_TRNSCXJT = "6110"; }
        if(detail.getSubsystem().compareTo("04")==0 &&
           detail.getTransaction().compareTo("6078")==0 &&
           detail.getVersion().compareTo("01")==0){
            STR_TRNSCXJT = "6130"; }
        //--------------------------------
        BufferENT.append(STR_ROUTER);
        BufferENT.append(FillText(STR_IDENTIFICADOR, 40));
        BufferENT.append(STR_TRNSCXFIT);
        BufferENT.append(STR_TRNSCXJT);
        BufferENT.append(STR_MENSAJE);

        // F2 carries only date, amount and beneficiary, padded to 10, 15 and 100 characters.
        if (STR_TRNSCXFIT.equals("03603301") || STR_TRNSCXFIT.equals("04607801")) {
            STR_FORMATO = "F2";
            BufferENT.append(STR_FORMATO);
            BufferENT.append(FillText(STR_FECHA_FINAL,10));
            BufferENT.append(FillText(STR_IMPORTE,15));
            BufferENT.append(FillText(STR_BENEFICIARIO,100));
            BufferENT.append(STR_DELI_FINAL);
        } else {
            // F1 adds area (3), BCR code (3), an account that is always blank (12 spaces), the
            // amount in words (150) and the date (10). FillText pads fields but never truncates
            // them, so an over-long value shifts every later field.
            STR_FORMATO = "F1";
            BufferENT.append(STR_FORMATO);
            BufferENT.append(FillText(STR_AREA,3));
            BufferENT.append(FillText(STR_BCR,3));
            BufferENT.append(FillText(STR_CUENTA,12));
            BufferENT.append(FillText(STR_IMPORTE,15));
            BufferENT.append(FillText(STR_BENEFICIARIO,100));
            BufferENT.append(FillText(STR_WORDAMMOUNT,150));
            BufferENT.append(FillText(STR_FECHA_FINAL,10));
            BufferENT.append(STR_DELI_FINAL);
        }

        //------------------------------------------------------------------------------------------------
        try {
            // Connection failures are reported as code "CHECK" carrying the socket exception's
            // message.
            clientSocket = new Socket(STR_IPCLIENT, Port);
        }
        catch (Exception ex) {
            throw new TorravioException("CHECK", ex.getMessage());
        }

        if (clientSocket.isConnected()) {
            // A timeout of 0 means reads block with no time limit until data arrives or the peer
            // closes.
            clientSocket.setSoTimeout(0);
        }
        System.out.println("-->Client Socket Enabled....]");

        try {
            in = new BufferedReader(new InputStreamReader(clientSocket.
                    getInputStream()));
            out = new PrintWriter(clientSocket.getOutputStream(), true);
        }
        catch (Exception ex) {
            throw new TorravioException("CHECK", ex.getMessage());
        } //try

        try {
            System.out.println("-->OUT:" + BufferENT.toString());
            // The record is written without a line terminator. Only the first chunk the peer
            // returns, up to 4096 characters, is read.
            out.write(BufferENT.toString());
            out.flush();
            char[] buff = new char[4096];
            int MaxLeidos = in.read(buff);
            // -1 means the peer closed the connection before replying. The socket is closed and
            // nulled here, so the finally block does not close it again.
            if (MaxLeidos == -1) {
                if (clientSocket != null) {
                    clientSocket.close();
                }
                clientSocket = null;
                throw new TorravioException("CHECK",
                        "SERVER BROKEN/DISCONNECT CONNECTION...");
            }
            for (int k = 0; k < MaxLeidos; k++) {
                bufferLeidos.append(buff[k]);
            }
            System.out.println("-->IN :" + bufferLeidos.toString());
        }
        catch (Exception ex) {
            throw new TorravioException("CHECK", ex.getMessage());
        }
        finally {
            if (clientSocket != null) {
                clientSocket.close();
            }
        }
        BufferENT.setLength(0);
        bufferLeidos.setLength(0);
        BufferENT = null;
        bufferLeidos = null;
            } catch (Exception e) {
                e.printStackTrace(System.err);
                ExceptionHandler eh = new ExceptionHandler(e, "es");
                detail.setResponse(eh.manage());
            }
    }
        /**
         * Right-pads with spaces up to pTam, so ("AB", 5) gives "AB   ". Text already at or over
         * pTam is returned unchanged. Null text throws.
         */
        public static String FillText(String pTexto, int pTam) {
          String str_texto = "";
          for (int i = pTexto.length(); i < pTam; i++) {
            str_texto += " ";
          }
          pTexto += str_texto;
          return pTexto;
        }
}
