/*
 * Keeps the first two lines of a stream as a header and returns every following line with that
 * header in front. Lines H1, H2, D1, D2 come back as "H1\nH2\nD1" and then "H1\nH2\nD2". The
 * header lines are never returned on their own.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HeaderProcesor extends BufferedReader {

    private String header = null;
    
    
    public HeaderProcesor(InputStreamReader in) {
       super(in);
    }       
  
    public String readLine() throws IOException{
        String line = super.readLine();

        if (header == null){
            try{
                header = line+"\n"+super.readLine()+"\n";
            }catch(Exception e){
                throw new IOException ("HeaderProcesor "+e.getMessage());    
            }
            line = super.readLine();
        }
        try{
            line = processLine(line);
        }catch(Exception e){
            throw new IOException ("HeaderProcesor "+e.getMessage());    
        }
        return line;
    }
    
    private String processLine(String pLine) throws Exception{
        if (pLine == null)
            return null;
        return header+pLine;
   }  
}
