/*
 * Registers an upload batch for the current database date and stores each line of an input file as
 * a numbered detail row of that batch. The run takes one of two modes, chosen by whether the
 * request's PORCENT field has a value. In deposit mode, it writes the percentage and the debit
 * account into the abono_masivo_cts mapping constants, requires the employer account to be
 * operative, and later checks that the summed line amounts stay below the account's cash balance.
 * Otherwise it writes product, office and officer constants into the apertura_clientes mappings.
 * The fields cstructure, esAbono, sumaDebitar and saldoDisponible are filled by process and its
 * helpers, so processFileControl relies on process having set them first.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.lote.TmessagelotedetailKey;
import com.torravio.hb.persistence.uci.Tmappingdestiny;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Date;

public class ControlLoteFillerCts extends LoteFiller
{

	/**
	 * Set from EST in process. The reader factory uses it to load the message structure, so it
	 * must be set before processFileControl runs.
	 */
	public String cstructure;

	private static String tcuenta = "TCUENTA";
	private static String tpersona = "TPERSONA";
	private static String aperturaclientes = "apertura_clientes";
	private static String abonomasivocts = "abono_masivo_cts";

	/**
	 * Stays null until processFileControl resets it to zero and adds each line's amount.
	 */
	private BigDecimal sumaDebitar = null;
	/**
	 * Keeps zero when no balance row is found. The final check then rejects any batch whose summed
	 * amount is zero or more.
	 */
	private BigDecimal saldoDisponible = BigDecimal.ZERO;
	public boolean esAbono = false;
	private static final String CASH = "DEPVEF";
	/**
	 * Reads the account's balance in its own currency for one company, expiry date and category,
	 * in partitions from the given value upward.
	 */
	private static final String HQL_AMOUNT_BALANCE = " select t.saldomonedacuenta from  com.torravio.hb.persistence.fin.Tbalance t  where  t.pk.ccuenta = :account  and t.pk.fhasta = :expiredate and  t.pk.cpersona_compania = :company   and  t.pk.particion >= :partition  and t.pk.categoria = :category";

	@Override
	public boolean process()
	{
		try
		{

			Detail pDetail = super.detail;
			String file = this.getValue("FILE");
			String sub = this.getValue("SUB");
			String tran = this.getValue("TRAN");
			String ver = this.getValue("VER");
			String separador="-";

			cstructure = this.getValue("EST");
			String tip = this.getValue("TIPOLOTE");

			// The batch key uses the database date converted to java.sql.Date, not the machine
			// clock.
			Date dLote = new Date(ApplicationDates.getInstance().getDataBaseDate().getTime());

			// The batch number comes from nextLote. For example, if batches 1 to 4 already exist
			// for this date, it yields 5; if none exist, it yields 1.
			TmessageloteKey loteKey = new TmessageloteKey(dLote, this.nextLote(dLote));

			Tmessagelote lote = new Tmessagelote(loteKey, pDetail.getCompany(), sub, tran, ver,
					pDetail.getCompany(), pDetail.getOriginbranch(), pDetail.getOriginoffice(), cstructure);

			lote.setCusuario_proceso(pDetail.getUser());

			String detPorcent = (String) pDetail.findFieldByNameCreate("PORCENT").getValue();

			// Deposit mode is chosen only by a non-null PORCENT value on the incoming detail.
			// findFieldByNameCreate is used here so that a missing field reads as null.
			if (detPorcent != null)
			{
				this.esAbono = true;

				String porcent = this.getValue("PORCENT");
				String cuentadebito = this.getValue("CUENTADEBITO");
				lote.setComentarios(porcent);

				// An empty table name makes changeConstant match mapping rows whose tabla is null.
				this.changeConstant(porcent, "", "PORCENTAJE", abonomasivocts);
				this.changeConstant(cuentadebito, "", "CUENTAEMPLEADOR", abonomasivocts);

				// This check runs before the batch is saved. A non-operative account returns false
				// with a UCIERR response, and no batch row is written.
				if(!this.verificaEstadoCuentaDebito(cuentadebito))
				{
					super.detail.setResponse(new GeneralResponse("UCIERR", "CUENTA DEL EMPLEADOR NO SE ENCUENTRA EN CONDICION OPERATIVA NORMAL"));
					return false;
				}
				
				this.getEffectiveAmount(cuentadebito, pDetail.getCompany());

			}
			else
			{
				String producto = this.getValue("PRODUCTO");
				String grupprod = this.getValue("GRUPOPROD");
				String moneda = this.getValue("MONEDA");

				String usuario = this.getValue("USUARIO");
				String sucursal = this.getValue("SUCURSAL");
				String oficina = this.getValue("OFICINA");
				String oficial = this.getValue("OFICIAL");
				String tBanca = this.getValue("TBANCA");
				String segmento = this.getValue("SEGMENTO");
				String empleador = this.getValue("EMPLEADOR");

				this.changeConstant(empleador, "", "EMPLEADOR", aperturaclientes);
				changeConstantPersona(oficial, tBanca, segmento, aperturaclientes);
				changeConstantCuenta(producto, grupprod, usuario, sucursal, oficina, oficial, tBanca, segmento,
						aperturaclientes);

				// For example, product P1, group G2 and currency USD give the comment "P1-G2-USD".
				lote.setComentarios(producto + separador+ grupprod + separador+ moneda);
			}

			lote.setCtipolote(tip);
			
			// The batch is saved before its detail rows, which reuse its key.
			Helper.save(lote);
			
			// The batch number is exposed on the detail so that later steps can find this batch.
			pDetail.findFieldByNameCreate("NUMERO_AUTOLOTE").setValue(loteKey.getNumerolote());
		
			this.processFileControl(file, loteKey);
			
			if(this.esAbono)
			{
				// The available balance must be strictly greater than the sum. A balance of 1000
				// against a sum of 1000 is rejected, while a sum of 999.99 passes.
				if(! (this.saldoDisponible != Constant.BD_ZERO && this.saldoDisponible.compareTo(this.sumaDebitar)>0))
					{
					super.detail.setResponse(new GeneralResponse("UCIERR", "LA SUMA A ABONAR EN LAS CUENTAS CTS DEL ARCHIVO ES MAYOR AL DISPONIBLE DE LA CUENTA DADA"));
					return false;
					}
						
			}	
			
		}

		catch (Exception e)
		{
			UCILogger.getInstance().throwing(e);
			// Only exceptions roll back the transaction. The two early returns with a UCIERR
			// response do not.
			Helper.rollbackTransaction();
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			super.detail.setResponse(eh.manage());
			return false;
		}

		return true;
	}

	/**
	 * Opens the file as text. When the message structure named by cstructure at the default expiry
	 * timestamp has a preproceso class name, that class is built through its InputStreamReader
	 * constructor and must be a BufferedReader.
	 */
	private BufferedReader getManageControlLoteFillerCts(InputStream pIn) throws Exception
	{

		InputStreamReader isr = new InputStreamReader(pIn);

		TmessagestructureKey mk = new TmessagestructureKey(cstructure, ApplicationDates.getDefaultExpiryTimestamp());

		Tmessagestructure sBean = Helper.getSession().get(Tmessagestructure.class, mk);

		if (sBean.getPreproceso() != null)
		{// si se ha especificado un presproceso
			Class preprocesor = Class.forName(sBean.getPreproceso());
			// invocar el constructor
			Class[] tParam = { InputStreamReader.class };
			Constructor preproCons = preprocesor.getConstructor(tParam);
			Object[] param = { isr };
			return (BufferedReader) preproCons.newInstance(param);
		}
		return new BufferedReader(isr);
	}

	public void processFileControl(String pFile, TmessageloteKey pKey) throws Exception
	{
		Parameters param = Parameters.getInstance();
		String path = param.getValue("uci.input.folder");
		// Preparar Lectura de archivo
		File f = resolveInFolder(path, pFile);
		FileInputStream in = new FileInputStream(f);
		TmessagelotedetailKey key;
		Tmessagelotedetail det;

		// Resetting here means each call sums only the current file.
		sumaDebitar = BigDecimal.ZERO;

		try
		{
			BufferedReader d = this.getManageControlLoteFillerCts(in);
			String record = null;
			// Sequence numbers start at 1 and rise by one per line, so the detail keys are batch
			// number, batch date and 1..n.
			int secuence = 0;
			do
			{
				record = d.readLine();
				UCILogger.getInstance().info("Registro a procesar " + record);
				
				if (record != null)
				{
					secuence++;

					key = new TmessagelotedetailKey(pKey.getNumerolote(), pKey.getFechalote(), secuence);
					det = new Tmessagelotedetail(key);

					det.setMensajeoriginal(record);

					if (this.esAbono)
					{
						// In deposit mode, each line carries its amount in characters 12 through
						// 22, trimmed and converted to BigDecimal. A line shorter than 23
						// characters throws, and process then rolls back.
						this.sumaDebitar = this.sumaDebitar.add((BigDecimal) BeanManager.convertObject(record.substring(12, 23).trim(), //
								BigDecimal.class));
					}

					Helper.save(det);

				}
			}
			while (record != null);
		}
		finally
		{
			// The stream is closed even on failure. The move below runs only when every line was
			// stored.
			in.close();
		}

		// The file goes to the backup folder under the same name, replacing any earlier copy.
		Files.move(f.toPath(), resolveInFolder(param.getValue("uci.backup.folder"), pFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static File resolveInFolder(String folder, String name) throws IOException
	{
		// A trailing separator is appended so that a sibling folder sharing the prefix, such as
		// input2 for input, does not pass. A name like ../x resolves outside the folder and
		// throws.
		String basePath = new File(folder + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		File target = new File(folder + "/" + name);
		if (!target.getCanonicalPath().startsWith(basePath))
		{
			throw new IllegalArgumentException("ARCHIVO " + name + " FUERA DE LA CARPETA " + folder);
		}
		return target;
	}

	@Override
	public Integer nextLote(Date pDLote) throws Exception
	{
		// COALESCE makes the first batch of a date number 1.
		UtilHB util = new UtilHB(
			"select COALESCE(max(t.pk.numerolote),0)+1 from com.torravio.hb.persistence.lote.Tmessagelote t where t.pk.fechalote=:fecha");
		util.setDate("fecha", pDLote);
		return (Integer) util.getObject();
	}

	/**
	 * Loads the single mapping row for the source structure, field and table (or null table),
	 * replaces its constant value with the given text, and saves it.
	 */
	public void changeConstant(String constant, String tabla, String campo, String estructura) throws Exception
	{
		UtilHB util = new UtilHB(
			"from com.torravio.hb.persistence.uci.Tmappingdestiny where pk.cestructura_origen=:estructura and " + (tabla.isEmpty() ? "tabla is null" : "tabla = :tabla") + " and campo = :campo ");
		util.setString("tabla", tabla);
		util.setString("campo", campo);
		util.setString("estructura", estructura);

		Tmappingdestiny tmappingdestiny = (Tmappingdestiny) util.getObject();

		tmappingdestiny.setValorconstante(constant);

		Helper.saveOrUpdate(tmappingdestiny);
	}

	public void changeConstantCuenta(String producto,
									 String grupprod,
									 String usuario,
									 String sucursal,
									 String oficina,
									 String oficial,
									 String tBanca,
									 String segmento,
									 String estructura) throws Exception
	{
		this.changeConstant(producto, tcuenta, "CPRODUCTO", estructura);
		this.changeConstant(grupprod, tcuenta, "CGRUPOPRODUCTO", estructura);
		// The opening date constant is the database date in its toString form.
		this.changeConstant(ApplicationDates.getInstance().getDataBaseDate().toString(), tcuenta, "FAPERTURA",
			estructura);
		this.changeConstant(usuario, tcuenta, "CUSUARIO_INGRESO", estructura);
		this.changeConstant(sucursal, tcuenta, "CSUCURSAL", estructura);
		this.changeConstant(oficina, tcuenta, "COFICINA", estructura);
		this.changeConstant(sucursal, tcuenta, "CSUCURSAL_APERTURA", estructura);
		this.changeConstant(oficina, tcuenta, "COFICINA_APERTURA", estructura);
		this.changeConstant(oficial, tcuenta, "CUSUARIO_OFICIALCUENTA", estructura);
		this.changeConstant(tBanca, tcuenta, "CTIPOBANCA", estructura);
		this.changeConstant(segmento, tcuenta, "CTIPOSEGMENTO", estructura);

	}

	public void changeConstantPersona(String oficial,
									  String banca,
									  String segmento,
									  String estructura) throws Exception
	{
		this.changeConstant(oficial, tpersona, "CUSUARIO_OFICIALPERSONA", estructura);
		this.changeConstant(segmento, tpersona, "CTIPOSEGMENTO", estructura);
		this.changeConstant(banca, tpersona, "CTIPOBANCA", estructura);

	}
	
	
	/**
	 * Loads the account at the default expiry timestamp with 2 as the third key part, and returns
	 * true only for status "002" combined with condition "NOR".
	 */
	public boolean verificaEstadoCuentaDebito(String cuenta)
	{

		TaccountKey taccountkey = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), 2);
		Taccount taccount = Helper.getSession().get(Taccount.class, taccountkey);

		return taccount.getCestatuscuenta().equals("002") && //
									 taccount.getCcondicionoperativa().compareTo("NOR") == 0;
	}
	
	/**
	 * Stores the cash-category balance in saldoDisponible when a row exists, and leaves the
	 * previous value otherwise.
	 */
	private void getEffectiveAmount(String pAccount, Integer pCompany) throws Exception
	{
		UtilHB utilHB;
		utilHB = new UtilHB();
		utilHB.setSentence(ControlLoteFillerCts.HQL_AMOUNT_BALANCE);
		utilHB.setString("account", pAccount);
		utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		utilHB.setInteger("company", pCompany);
		utilHB.setString("partition", "299912");
		utilHB.setString("category", ControlLoteFillerCts.CASH);
		utilHB.setReadonly(true);
		Object obj = utilHB.getObject();
		if (obj != null)
		{
			this.saldoDisponible = (BigDecimal) obj;
		}

	}

}
