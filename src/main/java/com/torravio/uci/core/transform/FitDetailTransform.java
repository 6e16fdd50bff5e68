/*
 * Wraps a Detail in TransformData along with a DetailParser that has already parsed it, keyed by
 * the detail's message id, in both directions. On the reverse path, an Exception result is first
 * turned into the request's response through ExceptionHandler. That way a failure still yields a
 * parsed Detail.
 */
package com.torravio.uci.core.transform;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.core.transform.parser.DetailParser;

import java.io.Serializable;

public class FitDetailTransform extends Transform
{

    public TransformData reverse(Serializable pObject, String pParameters, Serializable pRequest, Serializable pOriginRequest)
                        throws Exception
    {
        Detail det = (Detail) pRequest;

        // On failure, the original request Detail carries the outcome instead of pObject.
        // Otherwise pObject must itself be a Detail, or the casts below throw.
        if (pObject instanceof Exception)
        {
            ExceptionHandler eh = new ExceptionHandler((Throwable) pObject, "es");
            det.setResponse(eh.manage());
            DetailParser dp = new DetailParser();
            dp.parse(det);
            return new TransformData(det, det.getMessageid(), dp);
        }
        DetailParser dp = new DetailParser();
        dp.parse((Detail) pObject);
        return new TransformData((Detail) pObject, ((Detail) pObject).getMessageid(), dp);
    }

    public TransformData transform(Serializable pObject, String pParameters) throws Exception
    {
        DetailParser dp = new DetailParser();
        dp.parse((Detail) pObject);
        return new TransformData((Detail) pObject, ((Detail) pObject).getMessageid(), dp);
    }

}
