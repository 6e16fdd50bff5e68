/*
 * Sends a request detail through a blocking pipeline and returns the answered detail. send first
 * assigns a message id and request data, then sets the accounting date and runs the security
 * filter. FRM requests go to a form processor. Other requests go through sendMessage, which either
 * forwards the detail by a routing rule or processes it locally. Local processing runs registered
 * command handlers in sequence, falling back to TorravioSender when none are configured. For
 * financial requests it also writes routed-transaction and daily-transaction rows through the
 * Helper session.
 */
package com.torravio.uci.core.fit;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.uci.TTransactionsByDay;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.hb.persistence.uci.TroutedtransactionsKey;
import com.torravio.hb.persistence.uci.Troutingtransactions;
import com.torravio.hb.persistence.uci.TroutingtransactionsKey;
import com.torravio.hb.persistence.uci.Tucitransactions;
import com.torravio.security.utils.Filter;
import com.torravio.security.utils.SecurityHelper;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.UCITSP;
import com.torravio.uci.core.fit.uci.DetailProcess;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.hibernate.Hibernate;

/**
 * Envio de Mensajero
 *
 */
public class DetailSender {

    /**
     * Invocador de Log
     */
    public static final UCILogger LOGGER = UCILogger.getInstance();
    /**
     * Channel
     */
    private final String channel;
    /**
     * Device
     */
    private final String device;

    /**
     * Constructor DetailSender
     * @param pChannel
     * @param pDevice
     */
    public DetailSender(String pChannel, String pDevice) {
        super();
        // channel and device identify this sender: they are passed as the origin to
        // UCITSP.routeMessage and to TorravioSender, while a routing rule supplies the
        // destination.
        this.channel = pChannel;
        this.device = pDevice;
    }

    /**
     * Ejecuta cada proceso del detalle
     * @param pClass
     * @param pDetail
     * @return
     * @throws Exception
     */
    private DetailProcess executeManager(String pClass, Detail pDetail)
            throws Exception {
        // The class name comes from the manejador column of Tucitransactions and needs a public
        // no-argument constructor and the DetailProcess type; reflection or cast failures
        // propagate to processDetailByCommands, which turns them into an error response. A fresh
        // instance is built for every command of every request.
        DetailProcess dp = (DetailProcess) Class.forName(pClass).newInstance();
        dp.setDetail(pDetail);
        return dp;
    }

    /**
     * Obtiene la regla de ruteo para la transaccion
     * @param pDetail
     * @return
     * @throws Exception
     */
    private Troutingtransactions getRoutingRule(Detail pDetail)
            throws Exception {
        // A missing company defaults to 2 and is written back into the detail, so later lookups
        // and the daily row use the same value.
        Integer company = pDetail.getCompany();
        if (company == null) {
            company = 2;
            pDetail.setCompany(company);
        }
        // The key combines company, subsystem, transaction, version and message type; get returns
        // null when no rule row exists, which sendMessage treats as a basic send.
        TroutingtransactionsKey k = new TroutingtransactionsKey(
                company, pDetail.getSubsystem(), pDetail.getTransaction(),
                pDetail.getVersion(), pDetail.getType());

        LOGGER.debug("<><><><><><><>Busca Regla de Ruteo para " + k);
        return Helper.getSession().
                get(Troutingtransactions.class, k);
    }

    private BigDecimal getTermAmount(Detail pDetail) throws Exception {
        // Used for subsystem 03 transaction 6500: the VTOTAL field's value, converted to
        // BigDecimal, replaces the item amounts.
        return (BigDecimal) BeanManager.convertObject(
                pDetail.findFieldByName("VTOTAL").getValue(), BigDecimal.class);
    }

    /**
     * Procesa el detalle sin regla de ruteo y, si es financiero, registra la transaccion ruteada
     * @param pDetail
     * @param finantial
     * @return
     */
    private Detail manageBasicSend(Detail pDetail, boolean finantial)
            throws Exception {
        Detail detail = null;
        try {
            // Start time for tiempodestino, so the measured span covers local processing as well
            // as building the row.
            long i = System.currentTimeMillis();
            detail = process(pDetail);
            // getOk gives a code 0 response when processing left none.
            detail.setResponse(getOk(detail));
            // The clone with its response cleared is what gets serialised as trama_destino, so the
            // stored frame holds the processed request without the result.
            Detail detOut = detail.cloneMe();
            //borra la respuesta de la copia
            detOut.setResponse(null);
            //si existe algun detalle financiero
            if (finantial) {
                // The routed row is keyed by the request's message id, its channel and the
                // database timestamp.
                TroutedtransactionsKey k1 = new TroutedtransactionsKey(
                        pDetail.getMessageId(), pDetail.getChannel(),
                        ApplicationDates.getDBTimestamp());

                Troutedtransactions routedTransaction = new Troutedtransactions(k1);
                Helper.beginTransaction();
                routedTransaction.
                        setCcanal_destino(pDetail.getChannel());
                routedTransaction.
                        setCresultado_destino(detail.getResponse().getCode());
                routedTransaction.
                        setIdtransaccion_destino(detail.getMessageId());
                // Both the destination id and the copy id take the processed detail's message id.
                routedTransaction.
                        setIdtransaccion_copia(detail.getMessageId());
                routedTransaction.
                        setTextoerror_destino(detail.getResponse().
                        getUserMessage());
                routedTransaction.setTrama_destino(
                        Hibernate.getLobCreator(Helper.getSession()).createClob(
                        detOut.toXml()));
                // Elapsed milliseconds with scale 2, so 1234 ms is stored as 12.34.
                routedTransaction.
                        setTiempodestino(BigDecimal.valueOf(System.
                        currentTimeMillis() - i, 2));
                Helper.save(routedTransaction);
                Helper.commitTransaction();
                // Reloads the row after commit so the entity reflects what the database holds.
                Helper.getSession().refresh(routedTransaction);
            }
        } catch (Exception e) {
            // Any failure rolls back an open transaction; when processing already produced a
            // detail the error stops here and that detail is returned, so only failures before a
            // result reach the sender.
            if (Helper.getSession().getTransaction() != null) {
                Helper.rollbackTransaction();
            }
            // sin respuesta del proceso el error llega al que envia
            if (detail == null) {
                throw e;
            }
        }
        return detail;
    }

    /**
     * Procesa los items
     * @param pDetail
     * @param fr
     * @param trnByDay
     * @throws Exception
     */
    private void manageItems(Detail pDetail, FinancialRequest fr,
            TTransactionsByDay trnByDay) throws Exception {
        // account takes the first non-blank item account, currency the last non-null origin
        // currency, and val the total built under the per-transaction rules below.
        String account = null;
        String currency = "";
        BigDecimal val = BigDecimal.ZERO;


        List<ItemRequest> items = fr.getItems();
        for (ItemRequest request : items) {

            if (account == null) {
                if (request.getAccount() != null) {
                    if (request.getAccount().trim().compareTo("") != 0) {
                        account = request.getAccount();
                    }
                }
            }

            if (request.getOrigincurrency() != null) {
                currency = request.getOrigincurrency();
            }

            // Items with a null amount contribute nothing; the checks below pick a rule by
            // subsystem and transaction, each ending with continue so only one rule applies per
            // item.
            if (request.getAmount() != null) {

                // Subsystem 03 transaction 6500 ignores item amounts and uses VTOTAL from the
                // detail.
                if (pDetail.getSubsystem().compareTo("03") == 0 && pDetail.getTransaction().compareTo("6500") == 0) {
                    val = getTermAmount(pDetail);
                    continue;
                }
                if (pDetail.getSubsystem().equalsIgnoreCase("04")
                        && (pDetail.getTransaction().equalsIgnoreCase("6042")
                        ||pDetail.getTransaction().equalsIgnoreCase("2080")
                        ||pDetail.getTransaction().equalsIgnoreCase("2081")
                        ||pDetail.getTransaction().equalsIgnoreCase("2082")
                        ||pDetail.getTransaction().equalsIgnoreCase("2083")
                        ||pDetail.getTransaction().equalsIgnoreCase("2084")
                        ||pDetail.getTransaction().equalsIgnoreCase("2085")
                        ||pDetail.getTransaction().equalsIgnoreCase("7506")
                        ||pDetail.getTransaction().equalsIgnoreCase("7507")
                        ||pDetail.getTransaction().equalsIgnoreCase("7508")
                        ||pDetail.getTransaction().equalsIgnoreCase("7509")
                        ||pDetail.getTransaction().equalsIgnoreCase("7101"))
                        ||(
                        pDetail.getSubsystem().equalsIgnoreCase("03")
                        && pDetail.getTransaction().equalsIgnoreCase("6408"))) {
                    // For these subsystem 04 transactions and for 03/6408 the amount replaces the
                    // total instead of adding, so the last item with an amount wins: amounts 10
                    // then 25 leave 25.
                    val = request.getAmount();
                    continue;
                }
                if (pDetail.getSubsystem().equalsIgnoreCase("03")
                        && pDetail.getTransaction().equalsIgnoreCase("6007")) {
                    // For 03/6007 only items with code 1 or 2 add their amount; others add zero.
                    // Codes 1, 3, 2 with amounts 10, 5, 7 give 17.
                    BigDecimal val1 = BigDecimal.ZERO;
                    if (request.getCode().compareTo(1) == 0) {
                        val1 = request.getAmount();
                    } else if (request.getCode().compareTo(2) == 0) {
                        val1 = request.getAmount();
                    }
                    val = val.add(val1);
                    continue;
                }
                if (pDetail.getSubsystem().equals("14")
                        && pDetail.getTransaction().equals("6004")) {
                    // For 14/6004 only items with code 1 add their amount; this check compares
                    // case-sensitively, unlike the ones above.
                    BigDecimal val2 = BigDecimal.ZERO;
                    if (request.getCode().compareTo(1) == 0) {
                        val2 = request.getAmount();
                    }
                    val = val.add(val2);
                    continue;
                }
                // Every other transaction sums all item amounts.
                val = val.add(request.getAmount());
            }
        }
        // si no hay valor en los items se toma el campo VALOR_IMPORTE
        if(val.compareTo(BigDecimal.ZERO)==0)
            val=pDetail.findFieldByNameCreate("VALOR_IMPORTE").getBigDecimalValue();
        // A zero total has already been replaced by VALOR_IMPORTE; account stays null when no item
        // had a non-blank account and currency stays empty when none had an origin currency.
        trnByDay.setCcuenta(account);
        trnByDay.setCmoneda(currency);
        trnByDay.setValor(val);
    }

    /**
     * Procesa de acuerdo a reglas de ruteo especificas
     * @param pDetail
     * @param rule
     * @return
     * @throws Exception
     */
    private Detail manageRule(Detail pDetail, Troutingtransactions rule)
            throws Exception {
        // The rule's channel and device are the destination; this sender's fields are passed as
        // the origin.
        LOGGER.debug("Regla de Ruteo a aplicar>>>>>>>>>>" + rule.getCcanal() +
                "/" + rule.getCdispositivo());
        UCITSP
                route =
                new UCITSP();

        Object response = null;
        try {
            response = route.routeMessage(pDetail, rule.getCcanal(),
                    rule.getCdispositivo(), channel, device);
        } catch (UCIException e) {
            //sin codigo o con codigo TSP010/TSP000 no se ejecuta el reverso
            if (e.getCode() == null || e.getCode().compareTo("TSP010") == 0 ||
                    e.getCode().compareTo("TSP000") == 0) {
                // This UCIException propagates unchanged and no reversal is attempted.
                throw e;
            } else {
                // reverse always ends by throwing TSP011, so after any other failure the response
                // checks below are never reached.
                reverse(pDetail, e, false);
            }
        } catch (Exception e) {
            reverse(pDetail, e, false);
        }
        // routeMessage may return a Detail, used as the answer, or an Exception, turned into an
        // error response on the original detail; null or any other type raises ERR.
        if (response instanceof Detail) {
            return (Detail) response;
        }
        if (response instanceof Exception) {
            ExceptionHandler eh = new ExceptionHandler((Exception) response, "es");
            pDetail.setResponse(eh.manage());
        } else {
            throw new UCIException("ERR", "TIPO DE RESPUESTA NO ESPERADO");
        }
        return pDetail;

    }

    /**
     * Envia el mensaje
     * @param pDetail
     * @return
     */
    private Detail sendMessage(Detail pDetail, boolean finantial)
            throws Exception {
        Troutingtransactions rule;
        try {
            // A failed lookup is logged and treated like a missing rule, so the request falls back
            // to local processing.
            rule = getRoutingRule(pDetail);
        } catch (Exception e) {
            LOGGER.debug("Error al obtener la regla de ruteo", e);
            rule = null;
        }
        // Only the field's presence is checked, so the value "false" that reverse sets still
        // forces local processing and keeps a reversal from being routed out again.
        if (pDetail.findFieldByName("__ROUTE__") != null) {
            rule = null;
        }
        Detail detail;
        if (rule == null) {
            detail = manageBasicSend(pDetail, finantial);
        } else {
            detail = manageRule(pDetail, rule);
        }
        return detail;
    }

    /**
     * Crea el id del mensaje si es necesario y lo registra en los datos del pedido
     * @param pDetail
     */
    private void prepareMessage(Detail pDetail) throws Exception {

        // A null or empty id is replaced by one generated for the detail's channel.
        if (pDetail.getMessageId() == null ||
                pDetail.getMessageId().compareTo("") == 0) {
            pDetail.
                    setMessageId(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));
        }
        if (pDetail.getMessageId() != null) {
            // Naming the thread after the message id ties this thread to the request in logs and
            // thread dumps.
            Thread.currentThread().setName(pDetail.getMessageId());
        }
        // The original request and origin are set only when none is held, so a nested send such as
        // a reversal keeps the first request as original, while session and current request are
        // replaced on every call.
        if (RequestData.getOriginalRequest() == null) {
            RequestData.setOriginalRequest(pDetail);
            com.torravio.common.RequestData.setOrigin(pDetail);
        }
        com.torravio.common.RequestData.setSession(pDetail);
        RequestData.setRequest(pDetail);
    }

    /**
     * procesa  en caso que no exista configurado para el canal pulla el servidor por default
     * @param pDetail
     * @return
     */
    private Detail process(Detail pDetail) throws Exception {
        // processDetailByCommands returns null only when no active command rows match; then
        // TorravioSender handles the detail with this sender's channel and device.
        Detail detRes = processDetailByCommands(pDetail);
        if (detRes == null) {
            TorravioSender snd =
                    new TorravioSender(pDetail, channel, device);
            return snd.send();
        }
        return detRes;
    }

    /**
     * Procesa las transcacciones en base a los comandos registrados
     * @param pDetail
     * @return
     * @throws Exception
     */
    public Detail processDetailByCommands(Detail pDetail) throws Exception {
        // Selects active command rows for the detail's key whose canalesexcluidos is null or does
        // not contain the channel, in sequence order. A null channel is matched as PC; channel WEB
        // becomes the pattern %WEB%, so a row listing PC,WEB is skipped.
        UtilHB util =
                new UtilHB("from com.torravio.hb.persistence.uci.Tucitransactions t " +
                        "where t.pk.cpersona_compania=:company and t.pk.csubsistema=:subsystem and t.pk.ctransaccion=:transaction and " +
                        "t.pk.versiontransaccion=:version and t.activado='1' and t.pk.tipomensaje=:type and( t.canalesexcluidos not like :channel or t.canalesexcluidos is null)  " +
                        "order by t.pk.sucitransaccion");
        util.setInteger("company", pDetail.getCompany());
        util.setString("subsystem", pDetail.getSubsystem());
        util.setString("transaction", pDetail.getTransaction());
        util.setString("version", pDetail.getVersion());
        util.setString("type", pDetail.getType());
        util.setString("channel",
                "%" + (pDetail.getChannel() == null ? "PC" : pDetail.getChannel()) + "%");
        List<Tucitransactions>
                uciTran =
                util.getList(false);
        LOGGER.info(pDetail.getMessageId() + " Numero de comandos a ejecutar " +
                uciTran.size());
        // Returning null rather than the detail is the signal for process to use TorravioSender.
        if (uciTran.size() < 1) {
            return null;
        }
        try {
            for (Tucitransactions tucitransactions : uciTran) {
                LOGGER.info("Comando a Ejecutar " + pDetail.getMessageId() + " " + tucitransactions.getManejador());
                long init = System.currentTimeMillis();
                DetailProcess dp = executeManager(tucitransactions.getManejador(),
                        pDetail);
                // Each handler receives the detail left by the previous one; a false result takes
                // that handler's detail and stops the chain, and timing is logged only for
                // handlers returning true.
                if (dp.process()) {
                    LOGGER.info("Tiempo tomado en el comando " +
                            tucitransactions.getManejador() + " " +
                            pDetail.getMessageId() + " " +
                            FormatDates.getInstance().getTimeCountFormat().format(new Date(System.
                            currentTimeMillis() - init)));
                    pDetail = dp.getDetail();
                } else {
                    pDetail = dp.getDetail();
                    break;
                }
            }
            return pDetail;
        } catch (Exception e) {
            // Any handler exception stops the chain and the current detail is returned with an
            // error response instead of throwing.
            LOGGER.throwing(e);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            pDetail.setResponse(eh.manage());
            return pDetail;
        }
    }

    /**
     * Guarda transaccion diaria
     * @param pDetail
     * @throws Exception
     */
    private void registerDayTransaccion(Detail pDetail) throws Exception {
        // Reversals, non-MAN messages and details without a financial request are not recorded.
        if (pDetail.getReverse() != null &&
                "1".equals(pDetail.getReverse())) {
            return;
        }
        if (!"MAN".equals(pDetail.getType())) {
            return;
        }
        if (!pDetail.hasFinancialRequest()) {
            return;
        }
        FinancialRequest fr = pDetail.toFinancialRequest();
        try {
            Helper.beginTransaction();
            TTransactionsByDay trnByDay = new TTransactionsByDay();
            trnByDay.setFreal(ApplicationDates.getDBTimestamp());
            trnByDay.setFcontable(pDetail.getAccountingDate());
            // The daily row's primary key is the message id assigned in prepareMessage.
            trnByDay.setPk(pDetail.getMessageId());
            trnByDay.setCpersona_compania(pDetail.getCompany());
            trnByDay.setCoficina(pDetail.getOriginOffice());
            trnByDay.setCsucursal(pDetail.getOriginBranch());
            trnByDay.setCsubsistema(pDetail.getSubsystem());
            trnByDay.setCtransaccion(pDetail.getTransaction());
            trnByDay.setVersiontransaccion(pDetail.getVersion());
            trnByDay.setNumerodocumento(fr.getDocument());
            trnByDay.setCusuario(pDetail.getUser());
            // Reversal and authorisation flags all start at "0" for a new row.
            trnByDay.setReversada_copia("0");
            trnByDay.setReversada_destino("0");
            trnByDay.setAutorizareverso("0");
            // Fills account, currency and amount from the financial items before the save.
            manageItems(pDetail, fr, trnByDay);
            Helper.save(trnByDay);
            Helper.commitTransaction();
        } catch (Exception e) {
            // Failures are logged and rolled back without rethrowing, so the send result stays as
            // it is even when the daily row is not saved.
            LOGGER.debug("Error al intentar guardar la transaccion financiera",
                    e);
            if (Helper.getSession().getTransaction() != null) {
                Helper.rollbackTransaction();
            }
        }
    }

    /**
     * Reversa
     * @param pDetail
     * @param e
     * @throws Exception
     */
    private void reverse(Detail pDetail, Exception e, boolean pRoute)
            throws Exception {
        e.printStackTrace(System.err);
        try {
            // det is the same object as pDetail, so the caller's detail is changed in place.
            Detail det = pDetail;
            // 03/6401 is sent as 03/6402 and 03/6406 as 03/6407; other transactions keep their
            // codes and rely on the reverse flag.
            if (det.getSubsystem().compareTo("03") == 0 &&
                    det.getTransaction().compareTo("6401") == 0) {
                det.setSubsystem("03");
                det.setTransaction("6402");
            }
            if (det.getSubsystem().compareTo("03") == 0 &&
                    det.getTransaction().compareTo("6406") == 0) {
                det.setSubsystem("03");
                det.setTransaction("6407");
            }

            // The reversal gets a new message id; the failed request's id is kept as
            // messageIdReverse and repeated in the __ID_REVERSO__ field.
            det.setReverse("1");
            det.setMessageIdReverse(det.getMessageId());
            String
                    mid =
                    MessageIdGenerator.getInstance().
                    generateId(det.getChannel());
            det.
                    setMessageId(mid);
            det.addField(new Field("__ID_REVERSO__", det.getMessageidreverse()));
            det.addField(new Field("__ROUTE__", "" + pRoute));
            // The reversal runs the full send pipeline again through a new sender whose channel
            // and device come from torravio.channel and torravio.device.
            Configuration param = Parameters.getConfig();
            DetailSender
                    ds =
                    new DetailSender(param.getString("torravio.channel"),
                    param.getString("torravio.device"));
            det = ds.send(det);
            LOGGER.info("Respuesta luego de reversar el pedido: " +
                    det.getResponse());
        } catch (Exception e1) {
            // Errors from the reversal are only logged; whether it succeeds or not, the method
            // throws TSP011.
            LOGGER.throwing(e1);
        }
        throw new UCIException("TSP011", "SERVIDOR DESTINO FUERA DE LINEA.");
    }

    /**
     * Obtiene la fecha contable a utilizar y aplica el filtro de seguridad
     * @param pDetail
     * @return
     */
    private Detail securityFilter(Detail pDetail) throws Exception {
        // Clearing the response first means send's check afterwards sees only errors set by the
        // filter.
        pDetail.setResponse(null);
        try {
            // Se obtiene la fecha contable parametrizada
            pDetail.
                    setAccountingDate(SqlHelper.getInstance().getAccountingdate(pDetail.
                    getCompany(),
                    pDetail.
                    getOriginBranch()).
                    getFcontable());
        } catch (Exception e) {
            // Si no se puede obtener se asigna la fecha del sistema
            pDetail.setAccountingDate(ApplicationDates.getDBDate());
        }
        // Same default as getRoutingRule, applied here so the filter and command lookup never see
        // a null company.
        if (pDetail.getCompany() == null) {
            pDetail.setCompany(2);
        }
        // Filtro Personalizado
        if (SecurityHelper.isSecurityFilterActive("uci")) {
            // The session data is set from this detail before the filter runs; a filter exception
            // becomes an error response, which makes send return early.
            com.torravio.common.RequestData.setSession(pDetail);
            try {
                pDetail =
                        Filter.execute(pDetail);
            } catch (Exception e) {
                ExceptionHandler eh = new ExceptionHandler(e, "es");
                pDetail.setResponse(eh.manage());
            }
        }
        return pDetail;
    }

    /**
     * Genera el formulario de acuerdo al requermiento
     * @param pDetail
     * @return
     */
    private Detail manageFRM(Detail pDetail) throws Exception {
        try {
            // FormProcessor is loaded by name and its process(GeneralRequest) is invoked with the
            // detail; any failure, including a missing class, becomes an error response instead of
            // an exception.
            Class c = Class.forName("com.torravio.processor.query.FormProcessor");
            Object obj = c.newInstance();
            return (Detail) c.getMethod("process",
                    new Class[]{GeneralRequest.class}).invoke(obj,
                    new Object[]{pDetail});
        } catch (Exception e) {
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            pDetail.setResponse(eh.manage());
            return pDetail;
        }
    }

    /**
     * Metodo principal a ser invocado para el envio de mensajes bloqueante (procesa)  y envia a procesar
     * @param pDetail
     * @return
     */
    public Detail send(Detail pDetail) throws Exception {
        LOGGER.info("Previo Envio Torravio");
        // Order matters: the message id and request data must exist before the filter and the
        // routing steps that log and key on them.
        prepareMessage(pDetail);
        // Se obtiene la fecha contable y se verifican los filtros de segurdad
        pDetail = securityFilter(pDetail);
        // A response at this point means the filter or its setup rejected the request, so nothing
        // is sent.
        if (pDetail.getResponse() != null) {
            return pDetail;
        }
        // Se verifica si el request es un FRM (Formulario dinamico)
        if ("FRM".equals(pDetail.getType()) &&
                SecurityHelper.isSecurityFilterActive("uci")) {
            // FRM requests reach the form processor only while the uci filter is active; otherwise
            // they follow the normal path.
            return manageFRM(pDetail);
        }
        // Se verifica si el request tiene mensajes financieros
        boolean finantial = pDetail.hasFinancialRequest();
        // Se envian los detalles
        Detail detail = sendMessage(pDetail, finantial);
        // Se obtiene la respuesta general
        GeneralResponse grs = detail.getResponse();
        // De acuerdo al resultado (Cero correcto) se registran los financieros
        if (grs != null && "0".equals(grs.getCode()) &&
                finantial) {
            try {
                // The daily row is built from the filtered request, which can differ from the
                // routed answer, and only after a code 0 result.
                registerDayTransaccion(pDetail);
                // Se verifica si se debe borrar la tabla de detalles de acuerdo
                // a un pemetro del sistema
                boolean deleteDetailData =
                        Parameters.getConfig().getBoolean("deleteDetailData");
                // Table and field data are removed from the returned detail only when
                // deleteDetailData is true, the type is MAN and the channel is PC.
                if (deleteDetailData &&
                        "MAN".equals(detail.getType()) &&
                        "PC".equals(detail.getChannel())) {
                    detail.removeTables();
                    detail.removeFields();
                }
            } catch (BatchUpdateException e) {
                // Only BatchUpdateException is caught here; other exceptions from this block
                // propagate to the caller.
                LOGGER.debug("No se pudo registrar la transaccion", e);
            }
        }
        LOGGER.info("Luego Envio Torravio");
        return detail;
    }

    /**
     * Asigna un mensaje de transaccion realizada correctamente al estado general
     * @param pDetail Detalle que se procesa
     * @return
     */
    private GeneralResponse getOk(Detail pDetail) {
        // An existing response is kept; a missing one becomes code 0. The default message is added
        // only for code 0 without a message, so non-zero codes pass through unchanged.
        GeneralResponse gr = pDetail.getResponse();
        if (pDetail.getResponse() == null) {
            gr = new GeneralResponse("0");
        }
        if (gr.getCode().compareTo("0") == 0 && gr.getUserMessage() == null) {
            gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
        }
        return gr;
    }
}
