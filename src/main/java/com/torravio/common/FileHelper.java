package com.torravio.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Lectura y escritura de texto en UTF-8.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** Lee todo el flujo; quien lo abrio lo cierra. */
    public static String readStream(InputStream pStream) throws IOException {
        return new String(pStream.readAllBytes(), StandardCharsets.UTF_8);
    }

    public static String readFile(String pPath) throws IOException {
        return new String(Files.readAllBytes(Paths.get(pPath)), StandardCharsets.UTF_8);
    }

    public static void writeFile(String pPath, String pContent) throws IOException {
        Files.write(Paths.get(pPath), pContent.getBytes(StandardCharsets.UTF_8));
    }
}
