/*
 * Starts the stand-ins of the outside systems on the UCI broker (uci.broker.url) until stopped.
 * Usage: Stubs [fit siaf ...]   (no argument: all of them)
 */
package com.torravio.stubs;

import com.torravio.uci.common.Parameters;

import java.util.Arrays;
import java.util.List;

public class Stubs {

    private static final String[] ALL = {"fit", "siaf"};

    public static void main(String[] args) throws Exception {
        List<String> names = Arrays.asList(args.length == 0 ? ALL : args);
        Parameters param = Parameters.getInstance();
        if (names.contains("fit")) {
            new FitCore().listen(param.getValue("torravio.channel"), param.getValue("torravio.device"));
        }
        if (names.contains("siaf")) {
            Siaf.startAll();
        }
        Thread.currentThread().join();
    }
}
