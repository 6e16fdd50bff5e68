/*
 * Stand-in for the SMS gateway (not the real one): takes each advice sent to UCI.REQ.FIT.SMS
 * (a map with "phone" and "msg", from SendSingleSMS), records phone and text and answers nothing.
 */
package com.torravio.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jms.Message;

public class SmsGateway extends StandIn {

    /** Phone and text of every SMS taken, in order. */
    public final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    @Override
    protected Serializable answer(Serializable pRequest, Message pMessage) throws Exception {
        Map<?, ?> sms = (Map<?, ?>) pRequest;
        sent.add(new String[] {(String) sms.get("phone"), (String) sms.get("msg")});
        System.out.println("SMS to " + sms.get("phone") + ": " + sms.get("msg"));
        return null;
    }
}
