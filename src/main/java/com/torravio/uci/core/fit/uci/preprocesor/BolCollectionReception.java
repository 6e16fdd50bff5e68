/*
 * Filters a line-based input stream so that the caller only receives records whose two date slices
 * match, characters 32-38 against 40-46. The first line and every record that does not match are
 * appended to a side file in the configured input folder, and the caller gets an empty string in
 * their place. readLine drives all of this: on each call it reloads the folder from Parameters,
 * creates the side file on the first line, and sends every later line to verifyLine.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.uci.common.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

public class BolCollectionReception extends BufferedReader {
    /**
     * Set to 1 once the first line is read, so the side file is created and the first line is
     * diverted only once per reader.
     */
    private int firstLine = 0;

    /**
     * Fixed when the reader is constructed; its toString text forms the side file's name, so all
     * lines from one reader go to the same file.
     */
    Date fecha = new Date();

    private String data = "";

    private String path = null; 
    
    public BolCollectionReception(InputStreamReader in) {
        super(in);
    }
    
    @Override
    public String readLine() throws IOException {
        
        try {
            Parameters param = Parameters.getInstance();
            path = param.getValue("uci.input.folder");
        } catch (Exception e1) {            
            e1.printStackTrace();
        }
        
         String line = super.readLine();
        
        if (line==null) return null;
        
        if (firstLine == 0) {
            firstLine = 1;
            try {
                createNewFile(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveNewData(line);
            return "";
        }
    
        try {
            data = verifyLine(line);
        } catch (Exception e) {
            throw new IOException ("BolCollectionReception "+e.getMessage());
        }
    
        return data;
    }
    
    private void createNewFile(String line) throws Exception {
        
        File file = new File(path,"/BOLCOBROS_"+fecha+".txt");
        file.createNewFile();
    }
    
    private void saveNewData(String line) throws IOException {
        
        FileWriter fichero =  null;
        PrintWriter pw = null;
        try
        {
            fichero = new FileWriter(path + "/BOLCOBROS_"+fecha+".txt",true);
            pw = new PrintWriter(fichero);
            pw.println(line);
            pw.close();
            
        } catch (Exception e) {
            
            throw e;
            
        }finally 
        {
           try 
           {              
               if (null != fichero)
                   fichero.close();
           }
           catch (Exception e2)
           {
                   e2.printStackTrace();
           }
        }   
    }
    
    private String verifyLine(String line) throws IOException {
        
        // A line shorter than 47 characters throws here, and readLine rethrows that as an
        // IOException.
        String paymentDate = line.substring(32, 39);
        String accountingDate = line.substring(40, 47);
        
        if (paymentDate.compareTo(accountingDate) ==0 ) {
            
            return line;
            
        }else {
            
            saveNewData(line);
            return "";
        }
    }
}
