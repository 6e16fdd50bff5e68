/*
 * Starts the stand-ins of the outside systems on the UCI broker (uci.broker.url) until stopped.
 * Usage: Stubs [fit fit2 sms agent hiperfirmas trampro siaf]   (no argument: all of them)
 */
package com.torravio.stubs;

import com.torravio.uci.common.Parameters;

import java.util.Arrays;
import java.util.List;

public class Stubs {

    private static final String[] ALL = {"fit", "fit2", "sms", "agent", "hiperfirmas", "trampro", "siaf"};

    public static void main(String[] args) throws Exception {
        List<String> names = Arrays.asList(args.length == 0 ? ALL : args);
        Parameters param = Parameters.getInstance();
        if (names.contains("fit")) {
            new FitCore().listen(param.getValue("torravio.channel"), param.getValue("torravio.device"));
        }
        if (names.contains("fit2")) {
            // a second FIT device: the copy target of the shipped route PC/RUTA1
            new FitCore().listen(param.getValue("torravio.channel"), "FIT2");
        }
        if (names.contains("sms")) {
            new SmsGateway().listen("FIT", "SMS");
        }
        if (names.contains("agent")) {
            new TellerAgent().start();
        }
        if (names.contains("hiperfirmas")) {
            new HiperFirmas().listen(param.getValue("hiperfirmas.channel"), param.getValue("hiperfirmas.device"));
        }
        if (names.contains("trampro")) {
            new Trampro().listen("TPR", "TPR");
        }
        if (names.contains("siaf")) {
            Siaf.startAll();
        }
        Thread.currentThread().join();
    }
}
