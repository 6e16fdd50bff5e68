/*
 * Copies a detail field, named by the "siaf.copyName" parameter, into VALOR of the FINANCIERO
 * table's first record; any exception is logged, turned into the detail's response and reported as
 * false.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

public class CopyAmountToDetail extends DetailProcess
{
	@Override
	public boolean process()
	{
		try
		{

			Table
			table = detail.findTableByName("FINANCIERO");
			
			Parameters param= Parameters.getInstance();
			String fields=param.getValue("siaf.copyName");
			String value=null;
			
			if(fields.contains(","))
			{
				// A parameter of just "," splits to an empty array, which the length check skips
				// without copying.
				String[] values=fields.split(",");
				// solo se toma el primer campo de la lista
				if (values.length > 0)
				{
					value=(String) detail.findFieldByNameCreate(values[0]).getValue();
					// A null source value leaves VALOR untouched.
					if (value!=null)
					{
						table.findRecordByNumber(0).findFieldByNameCreate("VALOR").setValue(value);
					}
				}
			}
			else
			{
				// A non-String value fails this cast and lands in the catch block.
				value=(String) detail.findFieldByNameCreate(fields).getValue();
				if(value!=null)
				{
					table.findRecordByNumber(0).findFieldByNameCreate("VALOR").setValue(value);
				}
			}
		        return true;
			
		}
		catch (Exception e)
		{
			UCILogger.getInstance().throwing(e);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			detail.setResponse(eh.manage());
			return false;
		}

	}

}
