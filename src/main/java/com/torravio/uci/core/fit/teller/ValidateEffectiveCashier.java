package com.torravio.uci.core.fit.teller;

import com.torravio.common.BeanManager;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.TorravioSender;
import com.torravio.uci.core.fit.uci.DetailProcess;
import com.torravio.util.Clonador;

import java.math.BigDecimal;

public class ValidateEffectiveCashier extends DetailProcess {
    /**
     * Without a FINANCIERO table, the check is sent with a null currency and a zero amount.
     */
    private String currency=null;
    private BigDecimal amount=Constant.BD_ZERO;
    private Detail det;
    
    @Override
    public boolean process(){
        try {
            Table table;
            table = detail.findTableByName("FINANCIERO");
            if (table != null) {
                this.obtainData(table);
            }
            // The check goes out as a separate message, so the original detail keeps its tables
            // and routing.
            this.generateAnotherDetail();
            TorravioSender fs=new TorravioSender(this.det);
            Detail detailOut=fs.send();
            // The reply must hold RESPUESTA. Only the literal text false rejects, and any other
            // value lets the transaction continue.
            Field field= new Field("VALIDACION_EFECTIVO", detailOut.findFieldByName("RESPUESTA").getValue());
            if(field.getValue().toString().compareTo("false")==0){
                throw new TorravioException("CAJA040","NO EXISTE SUFICIENTE EFECTIVO EN CAJA PARA REALIZAR ESTA TRANSACCION", new Object[0]);
            }
            // The result is added to the original detail only when the check passes.
            this.detail.addField(field);
            return true;
        }catch(Exception ex){
            ex.printStackTrace(System.err);
            ExceptionHandler eh=new ExceptionHandler(ex, "es");
            detail.setResponse(eh.manage());
            return false;
        }
    }
    
    private void generateAnotherDetail() throws Exception {
        String csubsistema=Parameters.getInstance().getValue("cashiervalidate.csubsistema");
        String ctransaccion=Parameters.getInstance().getValue("cashiervalidate.ctransaccion");
        String versiontransaccion=Parameters.getInstance().getValue("cashiervalidate.versiontransaccion");
        String tipo=Parameters.getInstance().getValue("cashiervalidate.type");
        // Working on a clone leaves this.detail unchanged by the edits below.
        this.det =Clonador.clonar(this.detail);
        this.det.removeTables();
        this.det.setSubsystem(csubsistema);
        this.det.setTransaction(ctransaccion);
        this.det.setVersion(versiontransaccion);
        this.det.setType(tipo);
        // A new message id, generated for the original channel, keeps the check distinct from the
        // transaction being validated.
        this.det.setMessageid(MessageIdGenerator.getInstance().generateId(
                this.detail.getChannel()));
        
        this.det.findFieldByNameCreate("CMONEDA").setValue(currency);
        this.det.findFieldByNameCreate("MONTO").setValue(amount);
    }

    @SuppressWarnings(value={"unchecked"})
    private void obtainData(Table table)throws Exception{
        this.currency = (String) table.findRecordByNumber(0).findFieldByName(
                "MONEDACUENTA").getValue();
        // VALOR is converted to BigDecimal whatever type it arrives as.
        this.amount= (BigDecimal)BeanManager.convertObject(table.findRecordByNumber(0).findFieldByName("VALOR").getValue(), BigDecimal.class);
        // For tc exchange transactions (client or non-client, matching version), the EXCHANGE
        // table must exist. Otherwise the lookup throws and process() fails.
        if (this.detail.getSubsystem().compareTo(Parameters.getInstance().getValue("tc.csubsistema"))==0){
            if (this.detail.getTransaction().compareTo(Parameters.getInstance().getValue("tcCliente.ctransaccion"))==0 ||  this.detail.getTransaction().compareTo(Parameters.getInstance().getValue("tcNoCliente.ctransaccion"))==0){
                if(this.detail.getVersion().compareTo(Parameters.getInstance().getValue("tc.versiontransaccion"))==0){
                    table=this.detail.findTableByName("EXCHANGE");
                    String origin=(String)table.findRecordByNumber(0).findFieldByName("ORIGENDESTINO").getValue();
                    // An empty ORIGENDESTINO keeps the FINANCIERO values. D switches to the
                    // official currency and VALORMOVIMIENTO.
                    if(origin.compareTo("")!=0){
                        if(origin.compareTo("D")==0){
                            this.currency = Parameters.getInstance().getValue("currency.official");
                            this.amount = (BigDecimal)BeanManager.convertObject(table.findRecordByNumber(0).findFieldByName("VALORMOVIMIENTO").getValue(),BigDecimal.class);
                        }
                    }
                }
            }
        }
    }
}
