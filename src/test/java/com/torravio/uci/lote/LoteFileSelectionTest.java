/*
 * Covers the file-selection transactions. 8106 lists the files waiting in the input folder, and
 * 8107 chooses the clearing-house file and loads it as a lote. The clearing-house names carry a
 * day-month-year date, and the tests place files on several days around today to check which one
 * is taken, what is moved to backup and what stays behind.
 */
package com.torravio.uci.lote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.UciTestSupport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** LoteFileList lists the waiting files; ObtainLoteFileName picks the clearing-house file and LoteFiller loads it. */
public class LoteFileSelectionTest {

    private static String camara(long pDaysAgo) {
        // Example: with pDaysAgo = 1 the name carries yesterday's date as ddMMyyyy; 86,400,000 is
        // the number of milliseconds in a day.
        return "camxmt " + new SimpleDateFormat("ddMMyyyy").format(new Date(System.currentTimeMillis() - pDaysAgo * 86400000L)) + ".txt";
    }

    @Before
    public void setUp() {
        LoteFiles.clean();
    }

    @Test
    public void waitingFilesAreListed() throws Exception {
        LoteFiles.write("uno.txt", "1");
        LoteFiles.write("dos.txt", "2");
        // The request carries a FILES table with one empty record, and the answer returns that
        // table filled with one record per file, each under NAME.
        Detail request = LoteFiles.request("8106");
        Table files = new Table("FILES", "FILES");
        files.addRecord(new Record());
        request.addTable(files);
        Detail answer = UciTestSupport.send(request);
        assertEquals("0", answer.getResponse().getCode());
        Set<Object> names = new HashSet<Object>();
        for (Record r : answer.findTableByName("FILES").getRecords()) {
            names.add(r.findFieldByName("NAME").getValue());
        }
        // Sets are compared because the order in which the files come back is not checked.
        assertEquals(new HashSet<Object>(Arrays.asList("uno.txt", "dos.txt")), names);
    }

    @Test
    public void clearingHouseFileDatedBeforeTheAccountingDateIsPickedAndLoaded() throws Exception {
        // Dated files from 2 to 13 days back.
        for (int d = 2; d < 14; d++) {
            LoteFiles.write(camara(d), "ANTERIOR"); // older files: the most recent one is loaded
        }
        String yesterday = camara(1);
        LoteFiles.write(yesterday, "CHEQUE 1", "CHEQUE 2");
        // A file dated today and one whose name holds no date, neither of which must be chosen.
        LoteFiles.write(camara(0), "DE HOY");
        LoteFiles.write("camxmt 1.txt", "OTRO");
        Detail answer = UciTestSupport.send(LoteFiles.load("8107", "", "LOTE_PLANO", "CAMARA"));
        assertEquals("0", answer.getResponse().getCode());
        assertEquals(yesterday, answer.findFieldByName("FILE").getValue());
        assertEquals(Arrays.asList("CHEQUE 1", "CHEQUE 2"), LoteFiles.lines(LoteFiles.lote("CAMARA")));
        // The chosen file goes to the backup folder, while today's file stays in input.
        assertTrue(new File(LoteFiles.BACKUP, yesterday).exists());
        assertTrue(new File(LoteFiles.INPUT, camara(0)).exists());
    }

    @Test
    public void noClearingHouseFileIsAnError() throws Exception {
        LoteFiles.write(camara(0), "DE HOY");
        // Only a file dated today exists, so nothing qualifies, the error is returned and no lote
        // is written.
        Detail answer = UciTestSupport.send(LoteFiles.load("8107", "", "LOTE_PLANO", "SINCAMARA"));
        assertEquals("UCI", answer.getResponse().getCode());
        assertEquals("ARCHIVO DE CAMARA NO ENCONTRADO", answer.getResponse().getUserMessage());
        assertEquals(null, LoteFiles.lote("SINCAMARA"));
    }
}
