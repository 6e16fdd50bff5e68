/*
 * Sends the current detail as a request to each FIT device marked available, then records success
 * or the handled error on that detail. process gets the addresses from getFitAddress, then sends
 * to one device and waits for its reply before moving to the next.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.hb.persistence.uci.Tfitdevice;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.util.ArrayList;
import java.util.List;

public class SendFitAll  extends DetailProcess{
    @Override
    public boolean process() {
        try {
            // An empty list sends nothing and still ends with a success response.
            List<DeviceAddress> fits = getFitAddress();
            for (DeviceAddress address : fits) {
                MessageSender ms = new MessageSender(detail, detail.getMessageid(), address, 30, SendType.REQUEST);
                ms.send();
                // Waiting here keeps delivery one device at a time; an exception from any device
                // ends the loop, so later devices are not contacted and the error becomes the
                // response.
                ms.receive();
            }
            detail.setResponse(new GeneralResponse("0"));
            return true;
        }catch(Exception e){
            ExceptionHandler eh = new ExceptionHandler(e,"es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
    
    
    /**
     * Obtiene las direcciones de los FITs  registrados
     * @return
     * @throws Exception
     */
    private List<DeviceAddress> getFitAddress() throws Exception {
        String hql = "from com.torravio.hb.persistence.uci.Tfitdevice f where  f.disponible='1'";
        UtilHB util = new UtilHB(hql);
        List data = null;
        try {
            data = util.getList();
        } catch (TorravioException e) {
            // A query failure is reported as an unavailable FIT-BANK instead of the raw
            // persistence error.
            throw new UCIException("FIT","FIT-BANK No Disponible");
        }
        List<DeviceAddress> fitAddress = new ArrayList<DeviceAddress>();
        for (Object object : data) {
            Tfitdevice fit = (Tfitdevice) object;
            fitAddress.add(new DeviceAddress( fit.getPk().getCcanal(),fit.getPk().getCdispositivo()));
        }
        return fitAddress;
    }
}
