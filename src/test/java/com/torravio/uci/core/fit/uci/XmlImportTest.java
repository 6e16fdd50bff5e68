/*
 * Tests transaction 04 6130, which takes a folder path, starts processing each XML request file in
 * it and answers at once. Each file's answer is written under Resp/OK with the same file name. A
 * folder that does not exist is refused in the answer.
 */
package com.torravio.uci.core.fit.uci;

import static com.torravio.uci.core.fit.uci.Requests.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.uci.UciTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** XML folder import (XMLProcess). */
public class XmlImportTest {

    @Test
    public void eachFileOfTheFolderIsAnsweredUnderResp() throws Exception {
        // nanoTime gives every run a new folder, so answers left by an earlier run cannot satisfy
        // the wait.
        File folder = new File("target/xmlimport-" + System.nanoTime());
        folder.mkdirs();
        for (String name : new String[] {"a.xml", "b.xml"}) {
            // The file name goes in CUENTA so each answer can be matched to the file it came from.
            Detail d = request("04", "6001", "CUENTA", name);
            Files.write(new File(folder, name).toPath(), d.toXml().getBytes("UTF-8"));
        }
        Detail answer = UciTestSupport.send(request("04", "6130", "path", folder.getPath()));
        assertEquals("PROCESO INICIADO", answer.getResponse().getUserMessage());

        File ok = new File(folder, "Resp/OK");
        // Polls up to ten seconds for both answers, then waits another 200 ms so the last one is
        // fully written.
        for (int i = 0; i < 100 && !(new File(ok, "a.xml").exists() && new File(ok, "b.xml").exists()); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        for (String name : new String[] {"a.xml", "b.xml"}) {
            Detail resp = new Detail(new XMLParser(new String(Files.readAllBytes(new File(ok, name).toPath()), "UTF-8")));
            assertEquals("0", resp.getResponse().getCode());
            assertEquals(name, resp.findFieldByName("CUENTA").getValue());
            assertTrue(resp.getMessageid().length() > 0);
        }
    }

    @Test
    public void missingFolderIsAnsweredRutaNoValida() throws Exception {
        Detail answer = UciTestSupport.send(request("04", "6130", "path", "target/no-such-folder"));
        assertEquals("RUTA NO VALIDA", answer.getResponse().getUserMessage());
    }
}
