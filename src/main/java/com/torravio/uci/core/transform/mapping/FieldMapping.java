/*
 * Base for field mappers: callers set the origin and destiny parsers, then call map with named
 * parameters to get the mapped value.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.uci.core.transform.parser.Parser;

import java.util.Map;

public abstract class FieldMapping
{
    protected Parser origin;

    protected Parser destiny;

    public void setDestiny(Parser destiny)
    {
        this.destiny = destiny;
    }

    public void setOrigin(Parser origin)
    {
        this.origin = origin;
    }

    public abstract Object map(Map<String, Object> parameters) throws Exception;
}
