package com.torravio.uci.core.fit.uci;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/** Acepta los archivos cuyo nombre completo cumple el patron. */
public class FilenameFilterRegex implements FilenameFilter {

    private final Pattern pattern;

    public FilenameFilterRegex(Pattern pPattern) {
        pattern = pPattern;
    }

    public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }
}
