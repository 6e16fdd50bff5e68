/*
 * Fills the detail's FILES table with the names of the entries in the folder named by the
 * "uci.input.folder" parameter. Each name becomes one record with a NAME field, and the response
 * is "0". Any exception is turned into an error response and process returns false. main runs the
 * process once on a detail it builds by hand and prints the outcome.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoteFileList extends DetailProcess
{

    @Override
    public boolean process()
    {
        try
        {
            Detail pDetail = detail;
            
            List<String> files = getFileList();

            Table t = pDetail.findTableByName("FILES");
            // Existing records are cleared first, so the table holds only the current listing.
            t.clearRecords();
            for (String string : files)
            {
                Record r = new Record();
                r.addField(new Field("NAME", string));
                t.addRecord(r);
            }

            pDetail.setResponse(new GeneralResponse("0"));
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }

    private List<String> getFileList()
        throws Exception
    {
        List<String> data = new ArrayList<String>();

        Parameters param = Parameters.getInstance();
        String path = param.getStringValue("uci.input.folder");
        UCILogger.getInstance().warning("Ruta de Archivos " +path);
        File f = new File(path);

        // File.list returns bare names in no guaranteed order. It returns null when the path is
        // not a readable directory, which makes the loop throw so that process reports the error.
        String[] fList = f.list();

        for (String string : fList)
        {
            data.add(string);
        }

        return data;
    }

    /**
     * Builds a detail whose FILES table holds one empty NAME record, which process then clears,
     * and prints the result with toErrorXml.
     */
    public static void main(String[] args)
    {
        try
        {
            LoteFileList f = new LoteFileList();
            Detail d = new Detail();
            Table t = new Table("FILES", "FILES");
            Record r = new Record();
            r.addField(new Field("NAME"));
            t.addRecord(r);
            d.addTable(t);
            f.setDetail(d);

            f.process();
            System.out.println(d.toErrorXml());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
