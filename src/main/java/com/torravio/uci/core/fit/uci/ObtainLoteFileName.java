/*
 * Picks the clearing-house file to load. It lists input-folder names that fit "camxmt " plus eight
 * digits and ".txt" and keeps those whose ddMMyyyy date comes before the accounting date. It sorts
 * them by that date and writes the newest one into the FILE field. When none qualify, or any step
 * throws, an error response is set and process returns false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Obtain file available to process
 * 
 */
public class ObtainLoteFileName extends ObtainFileNameForCamara {
	
	/**
	 * Returns true only when a file name was written into FILE.
	 */
	public boolean process() {
		try {
			Detail detail = this.detail;
			String checksFileNamePattern = "camxmt (\\d{8}).txt";
			Parameters param = Parameters.getInstance();
			File directory = new File(param.getValue("uci.input.folder"));
			
			// Pattern for the eight digits in the name, day first.
			DateFormat dfFile = new SimpleDateFormat("ddMMyyyy");
			List<String> fileForProcess = new ArrayList<String>();
			
			Date accountingDate = detail.getAccountingdate();
			Calendar calAccDate = Calendar.getInstance();
			calAccDate.setTime(accountingDate);
			
			FilenameFilter checksfn = new FilenameFilterRegex(Pattern.compile(checksFileNamePattern));
			// If the folder cannot be listed, list returns null and Arrays.asList throws, which
			// ends in the error response.
			String[] fileName = directory.list(checksfn);
			List<String> fileNameList = Arrays.asList(fileName);
			for (String file:fileNameList) {
				String fileDate = this.obtainDateFromLoteFileName(file);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dfFile.parse(fileDate));
				// before compares instants: a file named with the accounting day itself is kept
				// only if the accounting date carries a time after midnight.
				if (cal.before(calAccDate)) 
					fileForProcess.add(file);
			}
			// por fecha (yyyyMMdd) del nombre: el ultimo es el mas reciente
			fileForProcess.sort(Comparator.comparing(f -> f.substring(11, 15) + f.substring(9, 11) + f.substring(7, 9)));
			
			// The name is "camxmt " (7 characters) then DDMMYYYY, so indexes 11-15, 9-11 and 7-9
			// build a YYYYMMDD key that sorts as text.
			UCILogger.getInstance().info("Found "+fileForProcess.size()+" files from camara ready for being processed");
			
			// No file dated before the accounting date means nothing to load, so this is reported
			// as an error.
			if (fileForProcess.isEmpty())
				throw new TorravioException("UCI", "ARCHIVO DE CAMARA NO ENCONTRADO", new Object[] {});
			
			UCILogger.getInstance().info("File "+fileForProcess.get(fileForProcess.size()-1)+" will be load to database");
			// The last element after sorting is the latest eligible date; FILE must already exist
			// on the detail.
			this.detail.findFieldByName("FILE").setValue(fileForProcess.get(fileForProcess.size()-1));
			
			return true;
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			this.detail.setResponse(eh.manage());
			return false;
		}
	}
}
