package com.torravio.uci.core.fit.uci;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCILogger;
import com.torravio.util.Clonador;

/**
 * Imprime en segundo plano los recibos configurados de la transaccion (ReceiptUci), con una copia
 * del detalle y una sesion propia.
 */
public class PrintReceiptThread extends Thread {

    private final Detail detail;

    public PrintReceiptThread(Detail pDetail) {
        detail = Clonador.clonar(pDetail);
    }

    @Override
    public void run() {
        Helper.setSession(HbSession.getInstance().getSession());
        try {
            new ReceiptUci(detail).print();
        } catch (Exception e) {
            UCILogger.getInstance().throwing(e);
        } finally {
            Helper.closeSession();
        }
    }
}
