/*
 * Loads the active command rows configured for the detail's company, subsystem, transaction,
 * version and message type, skipping rows whose excluded-channels text contains the channel, and
 * runs each row's handler class in order on a cloned detail. Each handler receives the detail
 * returned by the previous one. The continueToFit flag records whether later fitting should go on:
 * true when there are no commands or cloning fails, false when a handler fails, otherwise true
 * once any successful handler reports it.
 */
package com.torravio.uci.core.fit;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Tucitransactions;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.sql.Date;
import java.util.List;

/**
 * Ejecuta todos las transsa configuradas para preprocesar
 *
 */
public class UciTransactionsProcessor {
	
	public static final UCILogger LOGGER = UCILogger.getInstance();
	
	private Detail detail;
	
	private boolean continueToFit = false;
	
	public UciTransactionsProcessor(Detail pDetail){
		this.detail=pDetail;
	}
	
	@SuppressWarnings("unchecked")
	private List<Tucitransactions> getCommandsList(){
		UtilHB util = new UtilHB("from com.torravio.hb.persistence.uci.Tucitransactions t "+
				"where t.pk.cpersona_compania=:company and t.pk.csubsistema=:subsystem " +
				"and t.pk.ctransaccion=:transaction and t.pk.versiontransaccion=:version " +
				"and t.activado='1' and t.pk.tipomensaje=:type and" +
				"( t.canalesexcluidos not like :channel or t.canalesexcluidos is null)  " +
				"order by t.pk.sucitransaccion"
				);
		
		util.setInteger("company", this.detail.getCompany());
		util.setString("subsystem", this.detail.getSubsystem());
		util.setString("transaction", this.detail.getTransaction());
		util.setString("version", this.detail.getVersion());
		util.setString("type", this.detail.getType());
		// A null channel defaults to "PC", and the % wrappers make LIKE match anywhere, so "%PC%"
		// drops rows whose excluded list contains PC, while a null list keeps the row.
		util.setString("channel", "%" + ((this.detail.getChannel()==null)?"PC":this.detail.getChannel()) + "%");
		
		return util.getList(false);
	}
	
	private DetailProcess getDetailProcessInstance(String pClass, Detail pDetail) throws Exception{
		// The handler class is named by the table row and built reflectively, so it needs a
		// no-argument constructor; any failure here reaches the catch in process.
		DetailProcess dp = (DetailProcess)Class.forName(pClass).newInstance();
		dp.setDetail(pDetail);
		return dp;
	}
	
	public Detail process(){
		Detail detail = null;
		List<Tucitransactions> ltut = this.getCommandsList();
		
		if(ltut.isEmpty()){
			this.setContinueToFit(true);
			return this.getDetail();
		}
		try {
			// Handlers work on a copy; if copying fails, the caller's detail is returned
			// unchanged.
			detail = this.getDetail().cloneMe();
		} catch (Exception e) {
			LOGGER.debug("Errores al clonar el detail del proceso", e);
			this.setContinueToFit(true);
			return this.getDetail();
		}
		try{
			LOGGER.info(detail.getMessageId() +" Numero de comandos a ejecutar " + ltut.size());
			for(Tucitransactions tut : ltut){
				LOGGER.info("Comando a Ejecutar " + detail.getMessageId() + " " + tut.getManejador());
				final long init = System.currentTimeMillis();
				DetailProcess dp = this.getDetailProcessInstance(tut.getManejador(), detail);
				dp.setParameter(tut.getParametros());
				if(dp.process()){
					final long current = System.currentTimeMillis();
					LOGGER.info("Tiempo tomado en el comando " + tut.getManejador() + " " + detail.getMessageId() + " " + FormatDates.getInstance().getTimeCountFormat().format(new Date(current-init)));
					detail = dp.getDetail();
					// Once any handler sets the flag true, later handlers cannot reset it.
					if(!this.isContinueToFit()){
						this.setContinueToFit(dp.isContinueToFit());
					}
					continue;
				}else{
					// A failing handler stops the chain, and its detail is returned without
					// running the remaining commands.
					detail = dp.getDetail();
					this.setContinueToFit(false);
					return detail;
				}
			}
		}catch(Exception e){
			LOGGER.throwing(e);
			ExceptionHandler eh = new ExceptionHandler(e, "es");
			// The error response goes on the working copy, which is returned with continueToFit
			// left as earlier handlers set it.
			detail.setResponse(eh.manage());
		}
		return detail;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public boolean isContinueToFit() {
		return continueToFit;
	}

	public void setContinueToFit(boolean continueToFit) {
		this.continueToFit = continueToFit;
	}
	
}
