/*
 * Reads a tab-separated file whose first line is a header and rewrites each later line so that
 * columns 4 to 13 are preceded by the matching header text. The first readLine call takes the
 * header, splits it into fHeader, then reads and transforms the first data line. Later calls only
 * transform. Errors from splitting or the field-count check are rethrown as IOException with the
 * class name in front.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ColegiosPreProcesor extends BufferedReader {

    private String header = null;
    private List<String> fHeader = new ArrayList<String>();
    
    public ColegiosPreProcesor(InputStreamReader in) {
       super(in);
    }       

    @Override
    public String readLine() throws IOException{
        String line = super.readLine();

        // header is null only before the first call, or when the stream was empty; in that case
        // the next line read is also null and null is returned.
        if (header == null){
            header = line;
            try{
                fHeader = lineToList(header);
            }catch(Exception e){
                throw new IOException ("ColegiosPreProcesor "+e.getMessage());    
            }
            line = super.readLine();
        }
        try{
            line = processLine(line);
        }catch(Exception e){
            throw new IOException ("ColegiosPreProcesor "+e.getMessage());    
        }
        return line;
    }
    
    private List<String> lineToList(String pData)throws Exception{
        List<String>data = new ArrayList<String>();        
        if (pData == null)
            return data;    
        
        // String.split drops trailing empty strings, so a line ending in tabs yields fewer fields
        // than it has columns.
        String st[]=pData.split("\t");
        for (String string : st) {
            data.add(string);
        }
        return data;
    }
    
    private String processLine(String pLine) throws Exception{
        if (pLine == null)
            return null;
        			
    	List<String> fields = lineToList(pLine);        
        // Every data line must split into exactly as many fields as the header, otherwise the
        // whole line is rejected.
        if (fields.size() != fHeader.size())
            throw new Exception("Campos en la Cabecera y campos en el registro no son iguales");
        
        int i=0;
        String data = "";    
        for (String campo : fields) {
            // If header column 5 is "NOTA" and the row holds "18" there, the output contains
            // "NOTA\t18\t". Every field, including the last, is followed by a tab.
            if (i>3 && i<14) /*Antepone el valor de la cabecera a los campos 4 a 13 */
                data = data+fHeader.get(i)+"\t";
            
            data = data+campo+"\t";
            i++;
        } 
        
        return data;
    }
    
    /**
     * Prints each transformed record of a fixed local file, for manual testing.
     */
    public static void main(String[] args) {
        try{
        	File f = new File("/home/usuario/temp/colrep.txt");
        	FileInputStream fin = new FileInputStream(f);
        	InputStreamReader isr = new InputStreamReader(fin); 	
        	ColegiosPreProcesor cp = new ColegiosPreProcesor(isr);
        	String record=null;
        	do{
        		   record =cp.readLine();
        		   if (record!=null)
        		   System.out.println(record);
        	}while(record !=null);
        }catch(Exception e){
            e.printStackTrace();            
        }
    }  
}
