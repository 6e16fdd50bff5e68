/*
 * Stand-in for the TRAMPRO terminal switch (not the real one): answers the terminal log-on frame on
 * TPR/TPR (structure "1": message type 4, network code 3, terminal 8, terminal type 1, user 10,
 * sequence 10) with a frame of structure "salidaTramproError" (message type "0810", terminal 8,
 * sequence 10, error code 4, error description 40): code "0000" and a blank description when it knows
 * the terminal (setting trampro.terminals, comma separated, default T101), an error otherwise.
 */
package com.torravio.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jms.Message;

public class Trampro extends StandIn {

    /** The terminals the switch knows. */
    public final List<String> terminals = new ArrayList<String>(
            Arrays.asList(System.getProperty("trampro.terminals", "T101").split(",")));

    /** Every log-on frame received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected Serializable answer(Serializable pRequest, Message pMessage) throws Exception {
        String frame = (String) pRequest;
        received.add(frame);
        if (frame.length() != 36 || !frame.startsWith("0800")) {
            return answer(frame, "", "0012", "MENSAJE DE INGRESO NO VALIDO");
        }
        String terminal = frame.substring(7, 15).trim();
        if (!terminals.contains(terminal)) {
            return answer(frame, terminal, "0005", "TERMINAL " + terminal + " NO REGISTRADA EN TRAMPRO");
        }
        return answer(frame, terminal, "0000", "");
    }

    private static String answer(String pFrame, String pTerminal, String pCode, String pText) {
        String sequence = pFrame.length() == 36 ? pFrame.substring(26) : "0000000000";
        return "0810" + String.format("%-8.8s%s%s%-40.40s", pTerminal, sequence, pCode, pText);
    }
}
