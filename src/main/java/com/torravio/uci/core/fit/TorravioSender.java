/*
 * Forwards a request Detail to an available FIT device and returns the device's reply, or the same
 * Detail carrying an error response. send picks the target through getFitAddress, which queries
 * available devices for this application server via getHqlList and rotates between them using the
 * static lastSent. It normalises the channel, then sends and waits for the reply. The static
 * tCount map, shared by all instances, tracks requests in flight per device code; each count is
 * raised before sending and lowered in finally.
 */
package com.torravio.uci.core.fit;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Tfitdevice;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class TorravioSender {

    private Detail request;

    /**
     * Device code of the last device picked when several were available; it is static, so the
     * rotation is shared by every instance.
     */
    private static String lastSent="";
    
    private String requestedChannel = null;

    private String requestedDevice = null;
    
    private static final String NO_TORRAVIO_MESSAGE = "FIT-BANK No Disponible";
    
    private static final String NO_TORRAVIO_CODE = "FIT";
    
    /**
     * In-flight request count per device code; the synchronized blocks in send make each read,
     * change and put a single step.
     */
    private static Map<String, Integer> tCount = new Hashtable<String, Integer>();
    
    /**
     * Hands out the live map itself, so callers see counts change as sends start and finish.
     */
    public static Map<String,Integer> getTCount(){
        return tCount;
    }

	public TorravioSender(Detail pRequest) {
	    // With no channel or device filter, any available device for this server may be chosen.
	    this(pRequest, null, null);
	}

	/**
	 * Constructor
	 */
    public TorravioSender(Detail pRequest, String requestedChannel, String requestedDevice) {
	    this.request = pRequest;
	    this.requestedChannel = requestedChannel;
	    this.requestedDevice = requestedDevice;
	}

    /**
     * With several candidates ordered by weight descending, takes the first whose code differs
     * from lastSent and records it; with rows A then B and lastSent A it returns B, and the next
     * call returns A.
     */
    private DeviceAddress getFitAddress() throws Exception {
        DeviceAddress result = null;
        List data = this.getHqlList();
        if (data.isEmpty())
            throw new UCIException(NO_TORRAVIO_CODE, NO_TORRAVIO_MESSAGE);
        if(data.size()>1){
            for(Object object : data){
                Tfitdevice fit = (Tfitdevice)object;
                if(fit.getPk().getCdispositivo().compareTo(lastSent)!=0){
                    lastSent=fit.getPk().getCdispositivo();
                    result = new DeviceAddress(fit.getPk().getCcanal(),fit.getPk().getCdispositivo());
                    return result;
                }
            }
            // Reached only when every candidate has the same code as lastSent.
            throw new UCIException(NO_TORRAVIO_CODE, NO_TORRAVIO_MESSAGE);
        }
        // A single candidate is always returned, even if it was the last one used, and lastSent is
        // left unchanged.
        Tfitdevice fit = (Tfitdevice)data.get(0);
        result = new DeviceAddress(fit.getPk().getCcanal(),fit.getPk().getCdispositivo());
        return result;
    }
    
    /**
     * Filters on available ('1') devices for the server named by uci.server.name, adding the
     * channel and device filters only when those values are non-blank; each parameter is bound
     * under the same condition that added its placeholder, so the two must stay in step.
     */
    private List getHqlList() throws Exception {
        Configuration param=Parameters.getConfig();
        String aplicationServer=param.getString("uci.server.name");
        String hql = "FROM Tfitdevice f WHERE f.disponible = '1' AND cservidoraplicacion = :aplicationServer";
        String channelFilter = StringUtils.isNotBlank(this.requestedChannel)
                ? " and f.pk.ccanal = :ccanal"
                : "";
        String deviceFilter = StringUtils.isNotBlank(this.requestedDevice)
                ? " and f.pk.cdispositivo = :cdispositivo"
                : "";
        String orderFilter = " order by f.peso desc";
        hql = hql.concat(channelFilter).concat(deviceFilter).concat(orderFilter);
        UtilHB util=new UtilHB(hql);
        util.setString("aplicationServer", aplicationServer);
        if(StringUtils.isNotBlank(this.requestedChannel))
            util.setString("ccanal", this.requestedChannel);
        if(StringUtils.isNotBlank(this.requestedDevice))
            util.setString("cdispositivo", this.requestedDevice);
        return util.getList(false);
    }

	public Detail send(){
        DeviceAddress address=null;
        boolean counted=false;
		// Starts as the request itself, so any failure before a reply arrives sets its response on
		// the request object.
		Detail result = request;
		try {

			Parameters param = Parameters.getInstance();
			int timeout = param.getIntValue("torravio.timeout");

			address = getFitAddress();
			// setChannel changes the request in place, so the message sent below carries the
			// normalised channel.
			result = setChannel(result);

			MessageSender snd = new MessageSender(request,
					request.getMessageid(), address, timeout, SendType.REQUEST);
            // The count is raised before sending so that it includes this request while it waits
            // for a reply; counted tells the finally block to undo it.
            synchronized(tCount){
                Integer count=tCount.get(address.getDevice());
                if(count==null){
                    count = 1;
                }else{
                    count++;
                }
                tCount.put(address.getDevice(),count);
                counted=true;
            }
			snd.send();
			result = (Detail) snd.receive();

		} catch (UCIException ex) {
		    UCILogger.getInstance().throwing(ex);
			GeneralResponse r = new GeneralResponse(ex.getCode(), ex
					.getMessage());
			result.setResponse(r);
		} catch (Exception ex) {
		    UCILogger.getInstance().throwing(ex);
			GeneralResponse r = new GeneralResponse(ex.getClass().getName(),
					ex.getMessage());
			result.setResponse(r);
		}finally{
	        try{
	            // Decrements only if this call incremented; a missing or negative count is reset
	            // to zero instead of going lower.
	            if(counted) synchronized(tCount){
	                Integer count=tCount.get(address.getDevice());
	                if(count==null || count<0){
	                    count=0;
	                }else{
	                    count--;
	                }
	                tCount.put(address.getDevice(),count);
	            }
	        }catch(Exception ex){
	            UCILogger.getInstance().throwing(ex);
	        }
		}

		return result;
	}

	/**
	 * Maps a null, FML or FIT channel to PC and leaves any other channel unchanged; for example
	 * FIT becomes PC, while any other code is kept.
	 */
	private Detail setChannel(Detail detail) {
		if (detail.getChannel() == null)
			detail.setChannel("PC");
		if (detail.getChannel().compareTo("FML") == 0
				|| detail.getChannel().compareTo("FIT") == 0) {
			detail.setChannel("PC");
		}

		return detail;
	}
}
