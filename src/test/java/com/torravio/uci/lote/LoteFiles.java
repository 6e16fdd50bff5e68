/*
 * Shared helpers for the lote tests: the input and backup folders, file writing, request building
 * and direct JDBC reads of the rows the handlers leave. The folder paths come from the
 * uci.input.folder and uci.backup.folder parameters, so tests and handlers work on the same
 * folders. Tests call clean before writing files. After a load they read the newest lote of a type
 * with lote and pass that row to lines.
 */
package com.torravio.uci.lote;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.uci.UciTestSupport;
import com.torravio.uci.common.Parameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Input/backup folders of the lotes (under target/) and the rows the handlers write. */
final class LoteFiles {

    /**
     * Resolved once when the class loads, so both values must be present in Parameters at that
     * point.
     */
    static final File INPUT = new File(Parameters.getInstance().getValue("uci.input.folder"));
    static final File BACKUP = new File(Parameters.getInstance().getValue("uci.backup.folder"));

    private LoteFiles() {
    }

    /** Empty input and backup folders, created when missing. */
    static void clean() {
        // mkdirs comes first so listFiles has a folder to list even right after a folder has been
        // deleted.
        for (File dir : new File[] {INPUT, BACKUP}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    static File write(String pName, String... pLines) throws Exception {
        File f = new File(INPUT, pName);
        // Lines are joined with "\n" and a final "\n" is added, in UTF-8; an existing file of that
        // name is overwritten.
        Files.write(f.toPath(), (String.join("\n", pLines) + "\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A request of transaction 04/pTransaction/01 with the given name/value fields. */
    static Detail request(String pTransaction, String... pFields) throws Exception {
        Detail d = UciTestSupport.detail("04", pTransaction, "01", "MAN");
        // Arguments are read as name/value pairs; an odd count makes the last name fail with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pFields.length; i += 2) {
            d.addField(new Field(pFields[i], pFields[i + 1]));
        }
        return d;
    }

    /** Lote-loading request: file, target transaction 04/6001/01, structure and lote type. */
    static Detail load(String pTransaction, String pFile, String pStructure, String pType, String... pMore) throws Exception {
        // Fixes the target transaction 04/6001/01 and adds the file, structure and lote type, then
        // appends the caller's extra pairs.
        Detail d = request(pTransaction, "FILE", pFile, "SUB", "04", "TRAN", "6001", "VER", "01", "EST", pStructure,
                "TIPOLOTE", pType);
        for (int i = 0; i < pMore.length; i += 2) {
            d.addField(new Field(pMore[i], pMore[i + 1]));
        }
        return d;
    }

    /**
     * Parameters bind by position from 1. Each row is copied into an Object array as wide as the
     * result, and the statement and connection are closed by try-with-resources.
     */
    static List<Object[]> rows(String pSql, Object... pParams) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (Connection c = Helper.getConnection(); PreparedStatement ps = c.prepareStatement(pSql)) {
            for (int i = 0; i < pParams.length; i++) {
                ps.setObject(i + 1, pParams[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static void execute(String pSql) throws Exception {
        try (Connection c = Helper.getConnection(); PreparedStatement ps = c.prepareStatement(pSql)) {
            ps.executeUpdate();
        }
    }

    /** The lote of the given type: NUMEROLOTE, FECHALOTE, CESTRUCTURA, COMENTARIOS (the last one loaded). */
    static Object[] lote(String pType) throws Exception {
        // Newest date first and then highest number, so the first row is the last lote loaded;
        // null when no lote of that type exists.
        List<Object[]> l = rows("SELECT NUMEROLOTE, FECHALOTE, CESTRUCTURA, COMENTARIOS FROM TLOTEMENSAJES"
                + " WHERE CTIPOLOTE = ? ORDER BY FECHALOTE DESC, NUMEROLOTE DESC", pType);
        return l.isEmpty() ? null : l.get(0);
    }

    /** MENSAJEORIGINAL of the lote's details, by sequence. */
    static List<String> lines(Object[] pLote) throws Exception {
        List<String> lines = new ArrayList<String>();
        // Expects a row from lote: index 0 is the number and index 1 the date, which together
        // select the details.
        for (Object[] r : rows("SELECT MENSAJEORIGINAL FROM TMESSAGELOTEDETAIL WHERE NUMEROLOTE = ? AND FECHALOTE = ?"
                + " ORDER BY SECUENCIA", pLote[0], pLote[1])) {
            lines.add((String) r[0]);
        }
        return lines;
    }

    static int maxLote() throws Exception {
        // COALESCE turns an empty day into 0, so the first lote of the day is expected to get
        // number 1.
        return ((Number) rows("SELECT COALESCE(MAX(NUMEROLOTE), 0) FROM TLOTEMENSAJES WHERE FECHALOTE = CURRENT_DATE").get(0)[0]).intValue();
    }
}
