/*
 * Stand-in for the agent of the teller's PC (not the real one): listens on TCP port 7777 of this
 * machine and serves the frames the UCI handlers send to the teller's devices. A pin-pad query
 * ("PQ") is answered with its 54-character header (router, id, transaction, JT code) followed by the
 * card on the pin pad (setting agent.card; with no card, the header alone: a short answer). A print
 * ("CP" cheque, "CO" cashier balance) is kept in printed, shown, and acknowledged with the header + "0000".
 */
package com.torravio.stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TellerAgent {

    public static final int PORT = 7777;

    private static final String END = "¸";

    /** The card swiped on the pin pad; empty: none. */
    public volatile String card = System.getProperty("agent.card", "4213000000001234");

    /** Every print frame received, in order. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private ServerSocket server;

    public TellerAgent start() throws IOException {
        server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "teller-agent");
        thread.setDaemon(true);
        thread.start();
        System.out.println("TellerAgent listening on " + server.getLocalSocketAddress());
        return this;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String answer = answer(read(socket));
                Writer out = new OutputStreamWriter(socket.getOutputStream());
                out.write(answer);
                out.flush();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** One frame: up to its terminator, or what came until the sender paused (the "CO" frame has none). */
    private static String read(Socket pSocket) throws IOException {
        pSocket.setSoTimeout(300);
        Reader in = new InputStreamReader(pSocket.getInputStream());
        StringBuilder frame = new StringBuilder();
        char[] buffer = new char[8192];
        try {
            for (int n; !frame.toString().endsWith(END) && (n = in.read(buffer)) > 0;) {
                frame.append(buffer, 0, n);
            }
        } catch (SocketTimeoutException e) {
            // fin de la trama
        }
        return frame.toString();
    }

    private String answer(String pFrame) {
        String header = pFrame.substring(0, Math.min(54, pFrame.length()));
        if (pFrame.startsWith("PQ")) {
            String swiped = card;
            return swiped == null || swiped.isEmpty() ? header + END : header + String.format("%-16s", swiped) + END;
        }
        printed.add(pFrame);
        System.out.println("TellerAgent printed:\n" + pFrame);
        return header + "0000" + END;
    }

    public void close() throws IOException {
        server.close();
    }
}
