/*
 * Builds and sends the operative cash balance report. It cuts the SAL_IMPRESION field at fixed
 * positions into a 248-character header of 16 fields, followed by a number of 75-character detail
 * lines given by the header's last two digits. It joins the pieces with CRLF and passes the text
 * to `Cuadre.RepCuadreOperativo` for formatting. It then prefixes the result with a header (router
 * "CO", padded message id, FIT code, "9300", "9999"), writes it to port 7777 at the detail's IP
 * address, and reads one reply chunk. Exceptions propagate to `process`, which stores them as the
 * detail's response and returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class SendParserFitsOperative extends DetailProcess {

    @Override
    public boolean process() {
        try {
            ManageParserCuadreOp(detail);
            return true;
        }catch(Exception e){
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e,"es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
    
    
    private synchronized void ManageParserCuadreOp(Detail detail) throws Exception {
        System.out.println("-->[CREACION DE CUADRE OPERATIVO]<--");
        // The text must hold at least 248 + 75 × (record count) characters. Shorter text throws
        // StringIndexOutOfBoundsException, which `process` records.
        String str = (String) detail.findFieldByName("SAL_IMPRESION").getValue();
        //Cabecera
        String strBanco = "" + str.substring(0,21);
        String strReporte = str.substring(21,41);
        String strFecha = str.substring(41,49);
        String strHora = str.substring(49,57);
        String strAgencia = str.substring(57,87);
        String strCajero = str.substring(87,127);
        String strMoneda = str.substring(127,147);
        String strEfectivoRecibido = str.substring(147,161);
        String strEntradaCaja = str.substring(161,175);
        String strSalidaCaja = str.substring(175,189);
        String strEfectivoEntregado = str.substring(189,203);
        String strTotalDebe = str.substring(203,217);
        String strTotalHaber = str.substring(217,231);
    	// The 14-character net total is passed through `letter`, which turns every non-digit into
    	// '0'.
    	String strTotalNeto = letter(str.substring(231,245),14);
        String strSignoNeto = str.substring(245,246);
        String strNroRegistro = str.substring(246,248);

        StringBuffer buffer = new StringBuffer(0);
        buffer.append(strBanco + "\r\n");
        buffer.append(strReporte + "\r\n");
        buffer.append(strFecha + "\r\n");
        buffer.append(strHora + "\r\n");
        buffer.append(strAgencia + "\r\n");
        buffer.append(strCajero + "\r\n");
        buffer.append(strMoneda + "\r\n");
        buffer.append(strEfectivoRecibido + "\r\n");
        buffer.append(strEntradaCaja + "\r\n");
        buffer.append(strSalidaCaja + "\r\n");
        buffer.append(strEfectivoEntregado + "\r\n");
        buffer.append(strTotalDebe + "\r\n");
        buffer.append(strTotalHaber + "\r\n");
        buffer.append(strTotalNeto + "\r\n");
        buffer.append(strSignoNeto + "\r\n");
        buffer.append(strNroRegistro + "\r\n");

        // The two-character count must be numeric, or parseInt throws. For example, "03" reads
        // three 75-character lines, covering positions 248 to 473. Any text after the last line is
        // ignored.
        int reg = Integer.parseInt(strNroRegistro);
        String strBloque = str.substring(248);
        String tmp = "";
        StringBuffer aux = new StringBuffer(0);
        for (int i=0;i<reg;i++){
            tmp = strBloque.substring(0,75);
            strBloque = strBloque.substring(75);
            aux.append(tmp + "\r\n");
        }

        buffer.append(aux.toString());
        System.out.println("-->[" + buffer.toString() + "]<--");
        // The CRLF-joined header and lines are handed to Cuadre, and its result becomes the body
        // of the outgoing message.
        String STRFORMATOFINAL = Cuadre.RepCuadreOperativo(buffer.toString());

        System.out.println("-->[ENVIANDO POR SOCKETS]<--");

        int Port = 7777;
        Socket clientSocket = null;
        PrintWriter out = null;
        BufferedReader in = null;
        StringBuffer BufferENT = new StringBuffer(0);
        StringBuffer bufferLeidos = new StringBuffer(0);
        String STR_IPCLIENT = detail.getIpaddress();
        String STR_ROUTER = "CO";
        String STR_IDENTIFICADOR = detail.getMessageid();
        String STR_TRNSCXFIT = detail.getSubsystem() +
                               detail.getTransaction() +
                               detail.getVersion();
        String STR_TRNSCXJT = "9300";
        String STR_MENSAJE = "9999";
        // This header has the same layout as the check-print record, but uses router "CO" and the
        // fixed target code "9300". The formatted body is appended without padding.
        BufferENT.append(STR_ROUTER);
        BufferENT.append(FillText(STR_IDENTIFICADOR,40));
        BufferENT.append(STR_TRNSCXFIT);
        BufferENT.append(STR_TRNSCXJT);
        BufferENT.append(STR_MENSAJE);
        BufferENT.append(STRFORMATOFINAL);
        System.out.println("FINAL[" + BufferENT.toString() + "]");
        try {
            clientSocket = new Socket(STR_IPCLIENT, Port);
        }
        catch (Exception ex) {
            throw new TorravioException("CHECK", ex.getMessage());
        }
        // A timeout of 0 lets the read below wait without a time limit.
        if (clientSocket.isConnected()) {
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
            out.write(BufferENT.toString());
            out.flush();
            // Only one read is made, of up to 7168 characters. -1 means the peer closed the
            // connection without replying, and the socket is closed and nulled before throwing.
            char[] buff = new char[7168];
            int MaxLeidos = in.read(buff);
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
    }

    /**
     * Pads text with spaces up to pTam without truncating it, so ("X", 3) gives "X  ". Null text
     * throws.
     */
    public static String FillText(String pTexto, int pTam) {
        String str_texto = "";
        for (int i = pTexto.length(); i < pTam; i++) {
            str_texto += " ";
        }
        pTexto += str_texto;
        return pTexto;
    }

    /**
     * Reads exactly pTam characters, so shorter text throws. Characters outside '0' to '9' (codes
     * 48 to 57) become '0'. For example, "       1234.50" becomes "00000001234050".
     */
    public static String letter(String pTexto, int pTam) {
          String str_texto = "";
          for (int i = 0; i < pTam; i++) {
    	     int c = pTexto.charAt(i);

    	     if ((c<48)||(c>57))
    	      str_texto += "0";
    	     else
    	      str_texto += pTexto.charAt(i);
          }
          return str_texto;
    }
}
