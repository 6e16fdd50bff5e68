/*
 * Reads a card number from a pinpad over TCP for requests on the PC channel and stores it in the
 * request's TARJETA field. process decides whether a lookup is needed, calls ManagePinpad and
 * turns its 1/0 result, or any exception, into the response set on detail. ManagePinpad builds a
 * fixed-width request frame with FillText, sends it to the client's IP address, reads one reply
 * and cuts the card number out of it.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * <b>Consulta de Pinpad</b>
 * 	Obtiene el numero de tarjeta desde el pinpad del canal PC
 *  <br>
 * 
 */
public class QueryPinpad extends DetailProcess {
	/** Metodo inicial. */
	@Override
	public boolean process() {

		String channel=detail.getChannel();
		
	    // The lookup is skipped, returning true with the response untouched, when the channel is
	    // missing, is anything other than "PC", or TARJETA already holds a value.
	    if(channel == null) {
	    	return true;
	    }

	   
	    if(channel.compareTo("PC")!=0) {
	    	return true;
	    }  			    
	      
    	String card=(String)detail.findFieldByNameCreate("TARJETA").getValue();
  	
    	if(card!=null) return true;


		int resp=-9;
		try { 
			// Only 1, meaning a non-blank card number was stored, is success; 0 means the reply
			// held no card and produces the PINPAD error response.
			resp=ManagePinpad(detail);
			if(resp==1) {
				System.out.println("->PINPAD: -->PAN CORRECTO..");
				GeneralResponse gr = new GeneralResponse("0","TRANSACCION REALIZADA CORRECTAMENTE");
				detail.setResponse(gr);
				return true;
			}  else {
				System.out.println("-->PINPAD: -->PAN INVALIDA..");
				GeneralResponse gr = new GeneralResponse("PINPAD","-->PAN INVALIDA...");
				detail.setResponse(gr);
				return false;
			}	
	
		} catch (Exception e) {
			e.printStackTrace(System.err);
			final ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			return false;
		}
	}
	/**
	 * Synchronized on this instance, so concurrent calls through the same object talk to pinpads
	 * one at a time.
	 */
	private synchronized int ManagePinpad(Detail detail) throws Exception {
		  //  --- Open Connection Client/Server - Socket ----------------------------------------------------

		  int 			 Port       =   7777;   
		  String 		 STR_TARJETA = "";
		  Socket 		 clientSocket = null;
  
		  PrintWriter 	out = null;
		  BufferedReader 	in = null;
		  StringBuffer    bufferLeidos = new StringBuffer(0);
		  StringBuffer    BufferENT = new StringBuffer(0);
		  String    STR_IPCLIENT =  detail.getIpaddress();
		  String 	STR_ROUTER="PQ";
		  String 	STR_IDENTIFICADOR=detail.getMessageid();
		  String    STR_TRNSCXFIT = detail.getSubsystem()+detail.getTransaction()+detail.getVersion();
		  String 	STR_TRNSCXJT = "0000";
		  String    STR_DELI_FINAL = "¸"; 
		  
		  
		  // -- Trama de consulta al pinpad -----------------------------------------------------------------
		  BufferENT.append(STR_ROUTER);
		  // Frame layout: "PQ", the message id padded to 40 chars, subsystem+transaction+version,
		  // "0000", 16 spaces, then the terminator character; FillText never truncates, so a
		  // longer id shifts every later field.
		  BufferENT.append(FillText(STR_IDENTIFICADOR,40));
		  BufferENT.append(STR_TRNSCXFIT);
		  BufferENT.append(STR_TRNSCXJT);
		  BufferENT.append(FillText("",16));
		  BufferENT.append(STR_DELI_FINAL);
		 
		  // ----------------------------------------------------------------------------------------------
		  try {
	          // The pinpad is reached at the requesting client's IP address on the fixed port
	          // Port; connection errors become a PINPAD TorravioException.
	          clientSocket = new Socket(STR_IPCLIENT, Port);
	       }
		  catch(Exception ex){
			  throw new TorravioException("PINPAD",ex.getMessage());
			  }
		   if (clientSocket.isConnected()) {
			   // A timeout of 0 means reads block with no time limit until the pinpad answers or
			   // closes the socket.
			   clientSocket.setSoTimeout(0);  
		   }
		   System.out.println("-->Client Socket Enabled....]");
		  try {
              in = new BufferedReader( new InputStreamReader(clientSocket.getInputStream()));
			  out = new PrintWriter(clientSocket.getOutputStream(), true);
		   
		   }
		  catch(Exception ex){
              throw new TorravioException("PINPAD",ex.getMessage());
              }

		  
		  try {

			System.out.println("-->OUT:"+ BufferENT.toString());
		    out.write(BufferENT.toString());
		    out.flush();
		    char[]  buff = new char[4096];
			// Only the characters returned by this single read, at most 4096, form the reply; -1
			// means the peer closed without answering.
			int MaxLeidos = in.read(buff);
			if (MaxLeidos == -1) {
				if (clientSocket != null) clientSocket.close();
				clientSocket = null;
				throw new TorravioException("PINPAD","SERVER BROKEN/DISCONNECT CONNECTION...");
				}

			for (int k = 0; k < MaxLeidos; k++) {
	        	 bufferLeidos.append(buff[k]);
	        }
	  
			System.out.println("-->IN :"+ bufferLeidos.toString());
			
			 // El numero de tarjeta viene en las posiciones 54 a 70 de la respuesta
			 STR_TARJETA = bufferLeidos.length() < 70 ? "" : bufferLeidos.substring(54,70);
			 // substring(54,70) takes 16 chars; a reply shorter than 70 gives an empty card, which
			 // still adds an empty TARJETA field and makes the method return 0.
			 Field card = new Field("TARJETA",STR_TARJETA);
 		     detail.addField(card);
			
		  
		  } catch (Exception ex) {
				throw new TorravioException("PINPAD",ex.getMessage());
	      } finally {
			  if (clientSocket != null) clientSocket.close();
	      }
			  
		  BufferENT.setLength(0);
		  bufferLeidos.setLength(0);
		  BufferENT = null;
		  bufferLeidos = null; 
		  
		  if(STR_TARJETA.trim().length()==0) return 0;
		   
		  return 1;
	   }
	// - Funciones:
	public static  String FillText(String pTexto, int pTam){
		   String str_texto = "";
		   for (int i = pTexto.length(); i < pTam; i++)  str_texto+=" ";
		   pTexto+=str_texto;
		  return pTexto; 
		}	
	
}
