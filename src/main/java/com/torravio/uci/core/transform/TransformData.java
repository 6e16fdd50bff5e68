/*
 * Holds a converted payload, an identifier and, optionally, the parser that read the payload. The
 * data is fixed at construction, while the id and parser can be replaced later.
 */
package com.torravio.uci.core.transform;

import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;

public class TransformData
{

    private Serializable data;

    private String id;

    private Parser parser;

    public TransformData(Serializable data, String id, Parser pParser)
    {
        this.data = data;
        this.id = id;
        this.parser = pParser;
    }

    /**
     * Leaves parser null, so getParser returns null until setParser is called.
     */
    public TransformData(Serializable data, String id)
    {
        this.data = data;
        this.id = id;
    }

    public Serializable getData()
    {
        return data;
    }

    public String getId()
    {
        return id;
    }

    public Parser getParser()
    {
        return parser;
    }

    public void setParser(Parser parser)
    {
        this.parser = parser;
    }

    public void setId(String id)
    {
        this.id = id;
    }

}
