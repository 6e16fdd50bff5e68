/*
 * After a lot finishes, sends one follow-up request built from the thread's original request;
 * preProcess does nothing. postProcess retargets the cloned request and marks its real channel as
 * W3. It sends the request with the configured channel and device and fails on any response that
 * is not a success code.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.DetailSender;
import com.torravio.uci.core.fit.RequestData;
import com.torravio.uci.core.fit.uci.lote.LoteListener;

/**
 * Envia la transaccion 04-7260 al finalizar el proceso por lote
 */
public class EnablePersonLot  implements LoteListener{
	
	public EnablePersonLot (){};		

	public void postProcess(Tmessagelote pLoteReference) throws Exception{
		Detail pDetail=RequestData.getOriginalRequest().cloneMe();
		
		pDetail.setSubsystem("04");
	    pDetail.setTransaction("7260");
	    pDetail.setVersion("01");

        Parameters param = Parameters.getInstance();
        DetailSender ds = new DetailSender(param.getStringValue("torravio.channel"), param.getStringValue("torravio.device"));
        pDetail.findFieldByNameCreate("_REAL_CHANNEL").setValue("W3");
        pDetail = ds.send(pDetail);
        // Any code other than exactly "0", such as "00", counts as failure and is raised with the
        // response's user message.
        if (pDetail.getResponse().getCode().compareTo("0")!=0)        
            throw new UCIException(pDetail.getResponse().getCode(),pDetail.getResponse().getUserMessage());			
	}

	public void preProcess(Tmessagelote pLoteReference) throws Exception {
	}

}
