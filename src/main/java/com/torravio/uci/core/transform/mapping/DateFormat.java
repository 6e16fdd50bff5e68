/*
 * Converts a parameter value, read as a dd/MM/yyyy string, to a java.sql.Date, and a null value
 * stays null.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.uci.common.UCIException;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Map;

public class DateFormat extends FieldTransform
{

    public Object transform(Map<String, Object> pParameters) throws Exception
    {
        // Takes whichever value the map's iterator yields first, so only a single-entry map gives
        // a predictable choice. An empty map throws NoSuchElementException.
        Object obj = pParameters.values().iterator().next();
        Object r = null;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        if (obj != null)
        {
            try
            {
                r = new Date(sdf.parse(String.valueOf(obj)).getTime());
            }
            catch (Exception e)
            {
                // Any parse failure becomes UCIException DATE001 with the cause kept.
                throw new UCIException("DATE001", "FORMATO DE FECHA INVALIDO, DEBE SER: dd/MM/yyyy ", e);
            }
        }
        return r;
    }

}
