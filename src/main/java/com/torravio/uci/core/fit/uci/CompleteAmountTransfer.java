/*
 * Converts the amount of the first record in the FINANCIERO table when the first two records hold
 * different account currencies. The rate is looked up for USD, the company and exchange type "L"
 * at the default expiry date, in the band whose minimum and maximum contain the amount. The amount
 * is multiplied by the rate when the second currency is USD and divided by it otherwise. The
 * result is written back to VALOR as plain text with no grouping commas. When both currencies
 * match, nothing changes.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Texchangecurrency;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Proceso complementario para valores de acuerdo al cambio
 * 
 */
public class CompleteAmountTransfer extends DetailProcess
{

	@Override
	public boolean process()
	{
		try
		{

			Detail pDetail = super.detail;

			Table tabla = pDetail.findTableByName("FINANCIERO");
			List<Record> lista = new ArrayList<Record>();

			lista = tabla.getRealData();

			new Texchangecurrency();

			Integer company = pDetail.getCompany();

			// The table must have at least two records: index 0 is the source and index 1 is the
			// counterpart.
			String moneda1 = (String) lista.get(0).findFieldByName("MONEDACUENTA").getValue();
			String moneda2 = (String) lista.get(1).findFieldByName("MONEDACUENTA").getValue();

			// VALOR is expected as a String that BigDecimal can parse. The same amount is also the
			// value that picks the rate band.
			BigDecimal value = new BigDecimal((String) lista.get(0).findFieldByName("VALOR").getValue());

			BigDecimal exchange;
			BigDecimal monto = null;
			String smonto = null;

			if (moneda1.compareTo(moneda2) != 0)
			{
				// The rate is always fetched for USD, whichever two currencies are involved.
				exchange = this.getExchangeValue("USD", company, value);
				if (moneda2.equals("USD"))
				{
					monto = value.multiply(exchange);
				}
				else
				{
					// Division keeps two decimals with half-even rounding. For example, 100 / 3.50
					// = 28.5714… gives 28.57, while multiplying 100 by 3.50 would give 350.
					monto = value.divide(exchange, 2, BigDecimal.ROUND_HALF_EVEN);
				}

				Locale locale = Locale.ENGLISH;
				// English formatting groups with commas, which are stripped next. For example,
				// 1234.567 is rounded to 1234.57, printed as "1,234.57" and stored as "1234.57".
				// The default number format prints no trailing fraction zeros.
				smonto = formatearNumero(monto, 2, locale);
				smonto = smonto.replace(",", "");

				tabla.findRecordByNumber(0).findFieldByName("VALOR").setValue(smonto);

			}

			return true;

		}
		catch (Exception e)
		{
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			super.detail.setResponse(eh.manage());
			return false;
		}
	}

	/**
	 * Obtiene el cambio para los envios de dineros
	 * 
	 * @param pCurrency
	 *            Moneda
	 * @param pCompany
	 *            Compañia
	 * @param pValue
	 *            Valor de la cotizacion
	 * @return Cotizacion
	 * @throws Exception
	 */
	private BigDecimal getExchangeValue(String pCurrency, Integer pCompany, BigDecimal pValue) throws Exception
	{
		// The zero default is never returned, because a missing rate row throws CAJ000 with the
		// currency name.
		BigDecimal exchangeValue = Constant.BD_ZERO;
		Texchangecurrency exchangecurrency;

		exchangecurrency = this.obtainTexchangecurrency(pCurrency, pCompany, "L", pValue);
		if (exchangecurrency != null)
		{
			exchangeValue = exchangecurrency.getCotizacionaplicar();
		}
		else
		{
			throw new TorravioException("CAJ000", "MONEDA {0} NO REGISTRA COTIZACIÓN", new Object[] { pCurrency });
		}

		return exchangeValue;
	}

	/**
	 * Matches exactly one rate row by currency, exchange type, company and expiry date, where the
	 * amount lies between montominimo and montomaximo inclusive.
	 */
	private final String HQL = "from com.torravio.hb.persistence.gene.Texchangecurrency "
			+ "where pk.cmoneda = :currency " + "and pk.ctipocambio = :exchangetype "
			+ "and pk.cpersona_compania = :company " + "and pk.fhasta = :expiredate "
			+ "and :value between montominimo and montomaximo";

	/**
	 * Obtencion de un valor en la cotizacion de la moneda
	 * 
	 * @param pCurrency
	 *            Moneda
	 * @param pCompany
	 *            Compainia
	 * @param pExchangetype
	 *            Tipo de cambio
	 * @param pValue
	 *            Valor cotizacion
	 * @return Object con la cotizacion
	 * @throws Exception
	 */
	public Texchangecurrency obtainTexchangecurrency(String pCurrency, Integer pCompany, String pExchangetype,
			BigDecimal pValue) throws Exception
	{
		UtilHB utilHB;
		utilHB = new UtilHB();
		utilHB.setSentence(this.HQL);
		utilHB.setString("currency", pCurrency);
		utilHB.setInteger("company", pCompany);
		utilHB.setString("exchangetype", pExchangetype);
		utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		utilHB.setBigDecimal("value", pValue);
		// The query runs read-only. It returns null when no row matches, and the caller turns that
		// null into an error.
		utilHB.setReadonly(true);

		return utilHB.getObject() == null ? null : (Texchangecurrency) utilHB.getObject();

	}

	private static String formatearNumero(BigDecimal importe, int nDecimales, Locale locale)
	{
		// Scaling happens before formatting, with half-up rounding to the requested number of
		// decimals.
		return NumberFormat.getNumberInstance(locale).format(
				importe.subtract(new BigDecimal(0)).setScale(nDecimales, BigDecimal.ROUND_HALF_UP));
	}

}
