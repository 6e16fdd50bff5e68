/*
 * Base for two-way converters. transform maps an outbound object to TransformData, and reverse
 * maps a result back, given the request and origin request. The channel fields are plain mutable
 * state set by callers, and nothing here reads them.
 */
package com.torravio.uci.core.transform;

import java.io.Serializable;

public abstract class Transform
{

    protected String originChannel;

    protected String channel;

    public String getOriginChannel()
    {
        return originChannel;
    }

    public void setOriginChannel(String originChannel)
    {
        this.originChannel = originChannel;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public abstract TransformData transform(Serializable pObject, String pParameters) throws Exception;

    public abstract TransformData reverse(Serializable pObject, String pParameters, Serializable pRequest, Serializable pOriginRequest) throws Exception;

}
