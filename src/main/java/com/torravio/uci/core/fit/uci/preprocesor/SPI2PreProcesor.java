/*
 * Reads a comma-separated file whose first line is a header and puts the header's first four
 * fields in front of each later line. The first readLine call takes the header into fHeader before
 * it reads the first data line. Errors are rethrown as IOException named after the class. Unlike
 * the tab-separated reader, data lines are not checked against the header's field count.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SPI2PreProcesor extends BufferedReader {

	private String header = null;
	private List<String> fHeader = new ArrayList<String>();

	public SPI2PreProcesor(InputStreamReader in) {
		super(in);
	}

	@Override
	public String readLine() throws IOException {
		String line = super.readLine();

		if (header == null) {
			header = line;
			try {
				fHeader = this.lineToList(header);
			} catch (Exception e) {
				throw new IOException("SPI2PreProcesor " + e.getMessage());
			}

			line = super.readLine();
		}
		try {
			line = this.processLine(line);
		} catch (Exception e) {
			throw new IOException("SPI2PreProcesor " + e.getMessage());
		}

		return line;
	}

	private List<String> lineToList(String pData) throws Exception {
		List<String> data = new ArrayList<String>();

		if (pData == null) {
			return data;
		}

		// String.split drops trailing empty strings, so trailing commas add no fields.
		String st[] = pData.split(",");
		for (String string : st) {
			data.add(string);
		}

		return data;
	}

	private String processLine(String pLine) throws Exception {

		if (pLine == null) {
			return null;
		}

    	List<String> fields = this.lineToList(pLine);

		String data = "";
		// A header of "A,B,C,D,E" and a line of "1,2" give "A,B,C,D,1,2,", with a comma after
		// every value. A header with fewer than four fields makes get throw, which surfaces as
		// IOException.
		for (int i = 0;i < 4;i++) {
			data += fHeader.get(i) + ',';
		}
		for (String campo : fields) {

            data = data + campo + ',';
		}
		return data;
	}

	/**
	 * Prints each transformed record of a fixed local file, for manual testing.
	 */
	public static void main(String[] args) {
		try {

			File f = new File("/temp/spi2.txt");
        	FileInputStream fin = new FileInputStream(f);
        	InputStreamReader isr = new InputStreamReader(fin); 
        	SPI2PreProcesor cp = new SPI2PreProcesor(isr);
        	String record=null;
			do {
			   record =cp.readLine();
			   if (record!=null) {
			      System.out.println(record);
			   }
			}while(record !=null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
