package com.torravio.uci.core.fit;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.uci.Ttransactionchannel;
import com.torravio.hb.persistence.uci.TtransactionchannelKey;
import com.torravio.hb.persistence.uci.Ttransactionchanneldetail;
import com.torravio.hb.persistence.uci.TtransactionchanneldetailKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.transform.parser.Parser;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Records one channel transaction per channel, accounting date and message id, plus numbered
 * detail rows that hold the incoming and outgoing messages for it.
 */
public class Conciliation {

    /**
     * Returns the highest sequence stored for one message, or null when no detail row exists yet;
     * getSecuencia turns this into the next number.
     */
    private final static String HQL_SECUENCIA = "SELECT max(t.pk.secuencial) " + "FROM "
            + Ttransactionchanneldetail.class.getName() + " t " + "WHERE  t.pk.ccanal = :canal " + "AND    "
            + "t.pk.fcontable = :fcontable " + "AND    " + "t.pk.numeromensaje = :numeromensaje ";

    private final static String HQL_TIPOTRANSACCION = "SELECT t.detalle "
            + "from com.torravio.hb.persistence.uci.Tmappingtransactionchannel t "
            + "WHERE  t.pk.ccanal = :canal " + "AND    " + "t.pk.codigotransaccion = :idtransaccion "
            + "AND    " + "t.pk.codigorol = 'A' ";

    /**
     * Finds the name of the field typed 'E' in the structure's current definition; getErrorCode
     * then reads that field's value from the outgoing parser.
     */
    private final static String HQL_ERRORCODE = "SELECT t.pk.cnombre "
            + "from com.torravio.hb.persistence.uci.Tmessagestructurefields t "
            + "WHERE  t.pk.cestructura = :estructura " + "AND    " + "t.tipocampo = 'E' " + "AND    "
            + "t.pk.fhasta =  to_date('2999-12-31','yyyy-mm-dd') ";

    private final static String HQL_ERRORTEXT = "SELECT t.descripcion "
            + "from com.torravio.hb.persistence.uci.Tanswercodechannel t " + "WHERE  t.pk.cidioma = 'ES' "
            + "AND    " + "t.pk.ccanal = :canal " + "AND    " + "t.pk.crespuesta = :error " + "AND    "
            + "t.pk.fhasta =  to_date('2999-12-31','yyyy-mm-dd') ";

    /**
     * True only when a transaction row exists for the key; any exception during the lookup also
     * gives false, so a failed lookup reads as not found.
     */
    public boolean existMessage(Detail detailIn) {
        // canal, fcontable, numeromensaje
        Ttransactionchannel tc = null;
        try {
            String canal = detailIn.getChannel();
            Date fcontable = detailIn.getAccountingdate();
            String numeromensaje = detailIn.getMessageid();
            TtransactionchannelKey tcKey = new TtransactionchannelKey(canal, fcontable, numeromensaje);
            tc = Helper.getSession().get(Ttransactionchannel.class, tcKey);
            if (tc == null)
                return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Se puede definir de mejor manera
     * 
     * @param pOut
     * @return
     * @throws Exception
     */
    private String getErrorCode(Parser pOut) throws Exception {
        // Returns null when the structure defines no error field; otherwise returns the value of
        // that field in pOut, which may itself be null.
        String value = null;
        // Obtengo el nombre del campo error
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ERRORCODE);
        utilHB.setString("estructura", pOut.getStructure());
        Object object = utilHB.getObject();
        if (object == null)
            return null;
        value = ((String) object);

        value = ((String) pOut.getFieldValue(value));

        return value;
    }

    /**
     * Obtiene el mensaje de error (creo que de acuerdo al campo C_ERROR)
     * 
     * @param canal
     * @param error
     * @return
     * @throws Exception
     */
    private String getErrorText(String canal, String error) throws Exception {
        // A null code skips the query, so textocanal stays null whenever no channel error code was
        // found.
        if (error == null)
            return null;
        String value = null;
        // Obtengo el mensaje de error (creo que de acuerdo al campo C_ERROR)
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ERRORTEXT);
        utilHB.setString("canal", canal);
        utilHB.setString("error", error);
        Object object = utilHB.getObject();
        if (object == null)
            return null;
        value = ((String) object);
        return value;
    }

    /**
     * Null when the detail has no field with this name; a value that is not a String throws
     * ClassCastException.
     */
    public String getField(Detail detail, String name) {
        String value = null;
        Field field = detail.findFieldByName(name);
        if (field != null)
            value = (String) field.getValue();
        return value;
    }

    /**
     * Funcion que obtiene el secuencial del mensaje (estructura) de acuerdo al
     * canal, fecha y numero de mensaje
     * 
     * @param canal
     * @param fcontable
     * @param numeromensaje
     * @return
     */
    private Integer getSecuencia(String canal, Date fcontable, String numeromensaje) throws Exception {
        // The next sequence is 1 for the first detail row and max + 1 after that; with rows 1 and
        // 2 stored it returns 3.
        Integer secuencia = 0;
        // Obtengo el siguiente id
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_SECUENCIA);
        utilHB.setString("canal", canal);
        utilHB.setDate("fcontable", fcontable);
        utilHB.setString("numeromensaje", numeromensaje);

        Object object = utilHB.getObject();
        if (object == null) {
            secuencia = 1;
        } else {
            secuencia = (Integer) object;
            secuencia = secuencia + 1;
        }
        return secuencia;
    }

    private String getTipotransaccion(String canal, String idtransaccion) throws Exception {
        // Without a transaction id no mapping is looked up and tipotransaccion stays null.
        if (idtransaccion == null)
            return null;
        String value = null;
        // Obtengo el tipo de la transacción canal -- Fit (origen)
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TIPOTRANSACCION);
        utilHB.setString("canal", canal);
        utilHB.setString("idtransaccion", idtransaccion);
        Object object = utilHB.getObject();
        if (object == null)
            return null;
        value = ((String) object);
        return value;
    }

    /**
     * Graba la transacción del canal (si no existe) y los mensajes de entrada y
     * salida en el detalle
     * 
     * @param control
     * @param detailIn
     * @param detailOut
     * @param pIn
     * @param pOut
     */
    public void saveMessage(String control, Detail detailIn, Detail detailOut, Parser pIn, Parser pOut) {
        // Any exception is only logged, so callers get no signal that the save failed or stopped
        // partway.
        Ttransactionchannel tc = null;
        Integer secuencia = 0;
        try {
            // canal, fcontable, numeromensaje
            // Recupero la clave de la transacción desde el mensaje
            String canal = detailIn.getChannel();
            Date fcontable = detailIn.getAccountingdate();
            String numeromensaje = detailIn.getMessageid();
            TtransactionchannelKey tcKey = new TtransactionchannelKey(canal, fcontable, numeromensaje);
            // Veo si existe el mensaje (no hay forma de determinar si la
            // transacción mala o buena)
            tc = Helper.getSession().get(Ttransactionchannel.class, tcKey);
            // The header row is built and saved only on the first call for a key; later calls only
            // append the two detail rows.
            if (tc == null) {
                // Caso El mensaje no existe
                tc = new Ttransactionchannel(tcKey);
                // Datos del detail al ingreso en el FIT
                tc.setCpersona_compania(detailIn.getCompany());
                tc.setCsucursal(detailIn.getOriginbranch());
                tc.setCoficina(detailIn.getOriginoffice());
                tc.setCsubsistema(detailIn.getSubsystem());
                tc.setCtransaccion(detailIn.getTransaction());
                tc.setVersiontransaccion(detailIn.getVersion());
                tc.setVersiontransaccion(detailIn.getVersion());
                tc.setTipodispositivo(getField(detailIn, "TIPODISPOSITIVO"));
                tc.setId_dispositivo(getField(detailIn, "IDDISPOSITIVO"));
                Object otransaccion = getField(detailIn, "FTRANSACCION");
                Timestamp ftransaccion = (Timestamp) BeanManager.convertObject(otransaccion, Timestamp.class);
                tc.setFtransaccion(ftransaccion);
                tc.setId_transaccion(getField(detailIn, "IDTRANSACCION"));
                tc.setTipotransaccion(getTipotransaccion(canal, tc.getId_transaccion()));
                tc.setCuenta_origen(getField(detailIn, "CUENTA"));
                tc.setCuenta_destino(getField(detailIn, "CUENTADESTINO"));
                tc.setValor((BigDecimal) BeanManager.convertObject(getField(detailIn, "MONTO"), BigDecimal.class));
                tc.setCmoneda(getField(detailIn, "MONEDA"));
                tc.setAba(getField(detailIn, "ABA"));
                tc.setNumerodocumento(getField(detailIn, "DOCUMENTO"));
                tc.setReverso(detailIn.getReverse());
                tc.setDiferido(getField(detailIn, "DIFERIDO"));
                // Datos del error (detailOut(
                tc.setCrespuestafit(detailOut.getResponse().getCode());
                tc.setTextofit(detailOut.getResponse().getUserMessage());
                // Error CANAL esta dentro de pOut, este es el canal el
                // codigo de error es otro
                // desconocido(sabemos que esta dentro del campo C_ERROR
                tc.setCrespuestacanal(getErrorCode(pOut));
                tc.setTextocanal(getErrorText(canal, tc.getCrespuestacanal()));
                // Guardo mensaje
                Helper.save(tc);
                // Almaceno el mensaje recibido (pIn)
                secuencia = getSecuencia(canal, fcontable, numeromensaje);
                // The incoming row stores the control line as its message, and pIn supplies only
                // the structure name.
                Helper.save(setDetalle(canal, fcontable, numeromensaje, secuencia, pIn, control));
                // Almaceno el mensaje de salida (pOut)
                secuencia = getSecuencia(canal, fcontable, numeromensaje);
                // secuencia is read again after the incoming row is saved, so this row takes the
                // next number: pIn 1 and pOut 2 on the first call, then 3 and 4 on a repeat.
                Helper.save(setDetalle(canal, fcontable, numeromensaje, secuencia, pOut));
            } else {
                // Caso el mensaje ya existe (nada igual a control?)
                // Almaceno el mensaje recibido (pIn)
                secuencia = getSecuencia(canal, fcontable, numeromensaje);
                // This branch applies the same ordering when the header already exists; the
                // sequence continues from the rows already stored.
                Helper.save(setDetalle(canal, fcontable, numeromensaje, secuencia, pIn, control));
                // Almaceno el mensaje de salida (pOut)
                secuencia = getSecuencia(canal, fcontable, numeromensaje);
                Helper.save(setDetalle(canal, fcontable, numeromensaje, secuencia, pOut));
            }
        } catch (Exception ex) {
            UCILogger.getInstance().throwing(ex);
        }
    }

    /**
     * Builds a detail row whose message is the serialized parser output.
     */
    public Ttransactionchanneldetail setDetalle(String canal, Date fcontable, String numeromensaje,
            Integer secuencia, Parser parser) throws Exception {
        String estructura = parser.getStructure();
        Clob clob = (Clob) BeanManager.convertObject(parser.serialize(), Clob.class);
        TtransactionchanneldetailKey tcdKey = new TtransactionchanneldetailKey(canal, fcontable,
                numeromensaje, secuencia);
        Ttransactionchanneldetail tcd = new Ttransactionchanneldetail(tcdKey);
        tcd.setCestructura(estructura);
        tcd.setMensaje(clob);
        return tcd;
    }

    /**
     * Builds a detail row whose message is the given control text in place of the parser content.
     */
    public Ttransactionchanneldetail setDetalle(String canal, Date fcontable, String numeromensaje,
            Integer secuencia, Parser parser, String control) throws Exception {
        String estructura = parser.getStructure();
        // Se guarda la linea de control recibida en lugar del mensaje serializado
        Clob clob = (Clob) BeanManager.convertObject(control, Clob.class);
        TtransactionchanneldetailKey tcdKey = new TtransactionchanneldetailKey(canal, fcontable,
                numeromensaje, secuencia);
        Ttransactionchanneldetail tcd = new Ttransactionchanneldetail(tcdKey);
        tcd.setCestructura(estructura);
        tcd.setMensaje(clob);
        return tcd;
    }
}
