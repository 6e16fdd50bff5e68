package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Field;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

/**
 * Obtencion de dato faltantes para las cotizaciones
 * 
 */
public class CompleteExchangeData extends DetailProcess
{

	private static final String OPERATION = "OPERACION";

	private final String HQL_TSUBSISTEMATRANSACCIONES = "SELECT t.origendestino " + //
			"FROM com.torravio.hb.persistence.trans.Transactionid t " + //
			"WHERE " + //
			"t.pk.csubsistema = :subsystem " + //
			"AND t.pk.ctransaccion = :transaction " + //
			"AND t.pk.versiontransaccion = :version";

	/**
	 * Sets OPERACION from ORIGENDESTINO when that field has a value. Otherwise it derives
	 * OPERACION from the transaction's origin/destination and the currencies. In both paths an
	 * empty MONEDAMOVIMIENTO takes MONEDACUENTA.
	 */
	@Override
	public boolean process()
	{
		try
		{

			// Added empty first so every findFieldByName on OPERACION below finds it. It stays
			// empty when no rule in setOperation applies.
			Field field = new Field("OPERACION", "");
			super.detail.addField(field);
			String localCurrency = Parameters.getInstance().getStringValue("currency.official");

			String accountCurrency = (String) super.detail.findFieldByName("MONEDACUENTA").getValue();
			String movementCurrency = (String) super.detail.findFieldByName("MONEDAMOVIMIENTO").getValue();
			// The create call guarantees ORIGENDESTINO exists. Past the early return its value is
			// null, so the lookup below always runs.
			String operation = (String) super.detail.findFieldByNameCreate("ORIGENDESTINO").getValue();
			if (operation != null)
			{
				super.detail.findFieldByName(CompleteExchangeData.OPERATION).setValue(operation);

				if (movementCurrency == null)
				{//si la moneda del movimiento esta vacia se usa la moneda de la cuenta
					super.detail.findFieldByName("MONEDAMOVIMIENTO").setValue(accountCurrency);
				}

				return true;
			}

			String origendestino = (String) super.detail.findFieldByName("ORIGENDESTINO").getValue();
			if (origendestino == null)
			{
				// Origin/destination comes from the Transactionid row keyed by the detail's
				// SUBSISTEMA, TRANSACCION and VERSION.
				UtilHB utilHB = new UtilHB(this.HQL_TSUBSISTEMATRANSACCIONES);
				utilHB.setString("subsystem", (String) super.detail.findFieldByName("SUBSISTEMA").getValue());
				utilHB.setString("transaction", (String) super.detail.findFieldByName("TRANSACCION").getValue());
				utilHB.setString("version", (String) super.detail.findFieldByName("VERSION").getValue());
				origendestino = (String) utilHB.getObject();
			}

			if (movementCurrency == null)
			{//si la moneda del movimiento esta vacia se usa la moneda de la cuenta
				movementCurrency = accountCurrency;
				super.detail.findFieldByName("MONEDAMOVIMIENTO").setValue(accountCurrency);
			}

			this.setOperation(origendestino, movementCurrency, localCurrency, accountCurrency);

			return true;

		}
		catch (Exception e)
		{
			UCILogger.getInstance().severe(e.getMessage());
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			super.detail.setResponse(eh.manage());
			return false;
		}

	}

	/**
	 * Metodo que establece la operacion de cambio de acuerdo a las monedas
	 * 
	 * @param origendestino
	 *            Origen o destino de la transaccion
	 * @param movementCurrency
	 *            Moneda a la cual se mueve
	 * @param localCurrency
	 *            Moneda del sistema
	 * @param accountCurrency
	 *            Moneda de la cuenta involucrada
	 * @throws Exception
	 */
	private void setOperation(String origendestino, String movementCurrency, String localCurrency, String accountCurrency) throws Exception
	{
		// With origin "O": a local movement into a foreign account gives D, and a foreign movement
		// into a local account gives O. Otherwise: a local account with a foreign movement gives
		// D, and a foreign account with a local movement gives O. Equal currencies leave OPERACION
		// empty.
		if (origendestino.compareTo("O") == 0)
		{
			if (movementCurrency.compareTo(localCurrency) == 0)
			{//Saliendo de moneda local
				if (localCurrency.compareTo(accountCurrency) != 0)
				{
					super.detail.findFieldByName(CompleteExchangeData.OPERATION).setValue("D");
				}
			}
			else
			{//Ingresando a moneda local
				if (localCurrency.compareTo(accountCurrency) == 0)
				{
					super.detail.findFieldByName(CompleteExchangeData.OPERATION).setValue("O");
				}
			}
		}
		else
		{// El recibidor del credito conversa en moneda local
			if (accountCurrency.compareTo(localCurrency) == 0)
			{//La moneda de la cuenta del beneficiario es igual a la local
				if (localCurrency.compareTo(movementCurrency) != 0)
				{//Si las monedas de la compra son diferentes se pondria compra
					super.detail.findFieldByName(CompleteExchangeData.OPERATION).setValue("D");
				}
			}
			else
			{//La moneda de la cuenta no es local ejemplo EUR
				if (localCurrency.compareTo(movementCurrency) == 0)
				{//La moneda no es local pero la moneda del movimiento si lo es
					super.detail.findFieldByName(CompleteExchangeData.OPERATION).setValue("O");
				}
			}
		}
	}
}
