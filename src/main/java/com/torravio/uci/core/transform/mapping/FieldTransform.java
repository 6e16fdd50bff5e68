/*
 * Same shape as FieldMapping, but the abstract step is transform, and a subclass such as
 * DateFormat may ignore both parsers entirely.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.uci.core.transform.parser.Parser;

import java.util.Map;

public abstract class FieldTransform
{
    protected Parser origin;

    protected Parser destiny;

    public void setOrigin(Parser origin)
    {
        this.origin = origin;
    }

    public abstract Object transform(Map<String, Object> parameters) throws Exception;

    public void setDestiny(Parser destiny)
    {
        this.destiny = destiny;
    }
}
