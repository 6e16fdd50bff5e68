/*
 * Converts a Detail request/response object into a MensajeXml message by picking a builder from
 * the detail's type code. CON and REP go to transformQuery, MAN to transformMaintenance, SIG to
 * transformSign and FRM to transformForm; any other type keeps a bare MensajeXml(0). Every builder
 * starts from the header vector that getEncabezado produces. The builders then fill resultado or
 * detalle, and convert stamps the response's COD and DSC onto the result. ConsultableField turns
 * field and table names into message codes on the query and maintenance paths.
 */
package com.torravio.uci.core.fml;

import com.TorraVio.xml.Mensaje.Bloque;
import com.TorraVio.xml.Mensaje.Campo;
import com.TorraVio.xml.Mensaje.Compania;
import com.TorraVio.xml.Mensaje.Criterio;
import com.TorraVio.xml.Mensaje.DatoGeneral;
import com.TorraVio.xml.Mensaje.MensajeXml;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.List;
import java.util.Vector;


public class Detail2MensajeXML {

    /**
     * Builds the message for the detail's type, then merges the response code and user message
     * into resultado. A detail of any unmatched type returns the MensajeXml(0) created below, with
     * COD and DSC appended.
     */
    public static MensajeXml convert(Detail p_detail) throws Exception {
        GeneralResponse response;
        DatoGeneral cod;
        DatoGeneral dsc;

        // Default result, replaced only when the type is one of CON, REP, MAN, SIG or FRM.
        MensajeXml mensajexml = new MensajeXml(0);

        boolean hasMorePages = false;
        if ((p_detail.getType().compareTo("CON") == 0)
                || (p_detail.getType().compareTo("REP") == 0)) {
            mensajexml = transformQuery(p_detail);

            // Scans every table; a single table that is neither readonly nor financial and reports
            // hasMorePages "1" is enough to set the flag. For example, a readonly table with "1"
            // alone leaves it false.
            for (Table table : p_detail.getTables()) {
                if (!table.isReadonly() && !table.isFinancial()
                        && table.getHasMorePages().compareTo("1") == 0) {
                    hasMorePages = true;
                }
            }
        } else
        if (p_detail.getType().compareTo("MAN") == 0) {
            mensajexml = transformMaintenance(p_detail);
        } else
        if (p_detail.getType().compareTo("SIG") == 0) {
            mensajexml = transformSign(p_detail);
        } else
        if (p_detail.getType().compareTo("FRM") == 0) {
            mensajexml = transformForm(p_detail);
        }

        // COD and DSC are taken from the response after the builder runs, so they hold the same
        // values whichever builder was chosen.
        response = p_detail.getResponse();
        cod = new DatoGeneral("COD", response.getCode());
        dsc = new DatoGeneral("DSC", response.getUserMessage());

        // Only CON, not REP, gets this override: the real response code survives only when
        // hasMorePages was set, otherwise COD carries the fixed value "111006".
        if (p_detail.getType().compareTo("CON") == 0) {
            cod = new DatoGeneral("COD", (hasMorePages?response.getCode():"111006"));
        }

        // Looks for an existing COD entry among the DatoGeneral items in resultado and skips other
        // item types. transformMaintenance puts COD there first, so on that path only its value is
        // replaced and the DSC it added is left as it was.
        boolean hasCode = false;
        for (Object resultados : mensajexml.resultado) {
            if (!(resultados instanceof DatoGeneral)) {
                continue;
            }
            DatoGeneral aux = (DatoGeneral) resultados;
            if (aux.getNombre().compareTo("COD") == 0) {
                hasCode = true;
                aux.setValor(cod.getValor());
                break;
            }
        }

        // transformQuery adds only ODB/NRO pairs, so on the CON/REP path no COD is found and both
        // COD and DSC are appended after those pairs.
        if (!hasCode) {
            mensajexml.resultado.add(cod);
            mensajexml.resultado.add(dsc);
        }

        return mensajexml;

    }

    /**
     * Returns the header as name/value DatoGeneral pairs in a fixed order read from the request
     * part of the detail. Each null getter becomes the empty string, and non-string values are
     * turned into text by concatenation. FCN and FTR both carry the accounting date. CID and CIO
     * both carry the company.
     */
    public static Vector getEncabezado(Detail p_detail) throws Exception {
        // The detail is read through its GeneralRequest type, so the header comes from the request
        // fields alone.
        GeneralRequest gr = p_detail;
        Vector encabezado = new Vector();
        DatoGeneral dg = new DatoGeneral();
        dg = new DatoGeneral("USR", gr.getUser()==null?"":gr.getUser());
        encabezado.add(dg);
        dg = new DatoGeneral("PWD", gr.getPassword()==null?"":gr.getPassword());
        encabezado.add(dg);
        dg = new DatoGeneral("TIP", gr.getType()==null?"":gr.getType());
        encabezado.add(dg);
        dg = new DatoGeneral("IPA", gr.getIpaddress()==null?"":gr.getIpaddress());
        encabezado.add(dg);
        dg = new DatoGeneral("MAC", gr.getMacaddress()==null?"":gr.getMacaddress());
        encabezado.add(dg);
        dg = new DatoGeneral("MSG", gr.getMessageid()==null?"":gr.getMessageid());
        encabezado.add(dg);
        dg = new DatoGeneral("SID", gr.getSessionid()==null?"":gr.getSessionid());
        encabezado.add(dg);
        dg = new DatoGeneral("IDM", gr.getLanguage()==null?"":gr.getLanguage());
        encabezado.add(dg);
        dg = new DatoGeneral("SUB", gr.getSubsystem()==null?"":gr.getSubsystem());
        encabezado.add(dg);
        dg = new DatoGeneral("TRN", gr.getTransaction()==null?"":gr.getTransaction());
        encabezado.add(dg);
        dg = new DatoGeneral("VER", gr.getVersion()==null?"":gr.getVersion());
        encabezado.add(dg);
        dg = new DatoGeneral("TER", gr.getTerminal()==null?"":gr.getTerminal());
        encabezado.add(dg);
        dg = new DatoGeneral("CAN", gr.getChannel()==null?"":gr.getChannel());
        encabezado.add(dg);
        dg = new DatoGeneral("ROL", gr.getRole()==null?"":""+gr.getRole());
        encabezado.add(dg);
        dg = new DatoGeneral("CID", gr.getCompany()==null?"":""+gr.getCompany());
        encabezado.add(dg);
        dg = new DatoGeneral("FCN", gr.getAccountingdate()==null?"":""+gr.getAccountingdate());
        encabezado.add(dg);
        dg = new DatoGeneral("FTR", gr.getAccountingdate()==null?"":""+gr.getAccountingdate());
        encabezado.add(dg);
        dg = new DatoGeneral("SUC", gr.getOriginbranch()==null?"":""+gr.getOriginbranch());
        encabezado.add(dg);
        dg = new DatoGeneral("OFC", gr.getOriginoffice()==null?"":""+gr.getOriginoffice());
        encabezado.add(dg);
        dg = new DatoGeneral("NVS", gr.getSecuritylevel()==null?"":""+gr.getSecuritylevel());
        encabezado.add(dg);
        dg = new DatoGeneral("CIO", gr.getCompany()==null?"":""+gr.getCompany());
        encabezado.add(dg);
        dg = new DatoGeneral("NPW", gr.getNewpassword()==null?"":""+gr.getNewpassword());
        encabezado.add(dg);
        dg = new DatoGeneral("RTN", gr.getRealtransaction()==null?"":""+gr.getRealtransaction());
        encabezado.add(dg);

        // Only IMG and ESC requests get ten extra header entries (NUM through NOI). These are read
        // from detail fields by name through findFieldByNameCreate, whose result is dereferenced
        // without a null check. Each field is looked up twice, once for the null test and once for
        // the value.
        if ((p_detail.getType() != null ) &&
                ((p_detail.getType().compareTo("IMG") == 0) || (p_detail.getType().compareTo("ESC") == 0))) {
            dg = new DatoGeneral("NUM", p_detail.findFieldByNameCreate("NUM").getValue()==null?"":""+p_detail.findFieldByNameCreate("NUM").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("SEC", p_detail.findFieldByNameCreate("SEC").getValue()==null?"":""+p_detail.findFieldByNameCreate("SEC").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("TOPX", p_detail.findFieldByNameCreate("TOPX").getValue()==null?"":""+p_detail.findFieldByNameCreate("TOPX").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("TOPY", p_detail.findFieldByNameCreate("TOPY").getValue()==null?"":""+p_detail.findFieldByNameCreate("TOPY").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("RES", p_detail.findFieldByNameCreate("RES").getValue()==null?"":""+p_detail.findFieldByNameCreate("RES").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("WID", p_detail.findFieldByNameCreate("WID").getValue()==null?"":""+p_detail.findFieldByNameCreate("WID").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("HEI", p_detail.findFieldByNameCreate("HEI").getValue()==null?"":""+p_detail.findFieldByNameCreate("HEI").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("UNID", p_detail.findFieldByNameCreate("UNID").getValue()==null?"":""+p_detail.findFieldByNameCreate("UNID").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("GUI", p_detail.findFieldByNameCreate("GUI").getValue()==null?"":""+p_detail.findFieldByNameCreate("GUI").getValue());
            encabezado.add(dg);
            dg = new DatoGeneral("NOI", p_detail.findFieldByNameCreate("NOI").getValue()==null?"":""+p_detail.findFieldByNameCreate("NOI").getValue());
            encabezado.add(dg);
        }
        return encabezado;
    }

    /**
     * FRM messages carry only the header; resultado and detalle stay as MensajeXml(1) creates
     * them.
     */
    public static MensajeXml transformForm(Detail p_detail) throws Exception {
        MensajeXml mensajexml = new MensajeXml(1);
        mensajexml.encabezado = getEncabezado(p_detail);
        return mensajexml;
    }
    /**
     * Produces the header, then COD and DSC from the response, then one ODB/NRO pair per detail
     * field in field order. ODB holds the name mapped by getTablaCampo and NRO holds the value as
     * text, or null when the field has no value. For example, a field with value 42 yields
     * ODB=mapped name, NRO="42".
     */
    public static MensajeXml transformMaintenance(Detail p_detail)
            throws Exception {
        ConsultableField cc = new ConsultableField();
        MensajeXml mensajexml = new MensajeXml(1);
        mensajexml.encabezado = getEncabezado(p_detail);

        GeneralResponse response = p_detail.getResponse();
        // COD is added here first, which is why convert later overwrites its value instead of
        // appending a second COD.
        DatoGeneral cod = new DatoGeneral("COD", response.getCode());
        DatoGeneral dsc = new DatoGeneral("DSC", response.getUserMessage());
        mensajexml.resultado.add(cod);
        mensajexml.resultado.add(dsc);

        for (Field ctl : p_detail.getFields()) {
            String nombre = cc.getTablaCampo(ctl.getName());
            String valor = null;
            if (ctl.getValue() != null) {
                valor = String.valueOf(ctl.getValue());
            }
            DatoGeneral odb = new DatoGeneral("ODB", nombre);
            DatoGeneral nro = new DatoGeneral("NRO", valor);
            mensajexml.resultado.add(odb);
            mensajexml.resultado.add(nro);
        }

        return mensajexml;
    }
    /**
     * Turns each table into one Bloque in the first detail vector, holding control fields,
     * criteria and record fields in that order. Then it adds a control block if no table used
     * index 0, and appends one ODB/NRO pair per detail field to resultado.
     */
    public static MensajeXml transformQuery(Detail p_detail) throws Exception {
        ConsultableField cc = new ConsultableField();
        MensajeXml mensajexml = new MensajeXml(1);
        mensajexml.encabezado = getEncabezado(p_detail);

        // All blocks built below are added to this first detail vector of the message.
        Vector detalle = mensajexml.detalle[0];


        Bloque bloque;
        int ibloque;
        int recCount;
        int pageNumber;
        int numbloque = 0;
        boolean camposcontrol = false;

        for (Table table : p_detail.getTables()) {
            ibloque = table.getIBloque();
            recCount = table.getRecordCount();
            // A table with no page number is sent as page 1.
            pageNumber =  (table.getPageNumber()==null?1:table.getPageNumber());
            bloque = new Bloque(ibloque, recCount, pageNumber);

            // The detail-level fields go into whichever table has block index 0, named through
            // that table's consultable-field mapping. If several tables have index 0, each
            // receives its own copy of these fields.
            if (ibloque == 0) {
                camposcontrol = true;
                for (Field field : p_detail.getFields()) {
                    String nombre = cc.getConsultableField(table.getName(), field.getName());

                    String valor = null;
                    if (field.getValue() != null) {
                        valor = String.valueOf(field.getValue());

                    }
                    String nuevoValor = null;
                    boolean modificable = false;

                    // A mapped name equal to the text "null" is left out of the block.
                    if (nombre.compareTo("null") != 0) {
                        Campo campo = new Campo(nombre, valor, nuevoValor,
                                                modificable);
                        bloque.add(campo);
                    }
                }
            }


            List<Criterion> criterios = table.getCriteria();
            for (Criterion criterion : criterios) {
                String codigo = cc.getConsultableField(table.getName(),
                                                       criterion.getName());
                String valor = null;
                if (criterion.getValue() != null) {
                    valor = String.valueOf(criterion.getValue());
                }
                String orden = null;
                // An order of null or 0 is sent as a null orden; any other number becomes its
                // text. For example, order 2 gives "2".
                if (criterion.getOrder() != null && criterion.getOrder().compareTo(0) != 0) {
                    orden = String.valueOf(criterion.getOrder());
                }
                Criterio criterio = new Criterio(codigo, valor, orden);
                bloque.add(criterio);
            }


            // Fields of all records are added to the same block one after another, with no marker
            // between records. The block's record count comes from getRecordCount, not from
            // counting records here.
            Iterable<Record> records = table.getRecords();
            for (Record record : records) {
                for (Field field : record.getFields()) {
                    String nombre = cc.getConsultableField(table.getName(),
                                                           field.getName());

                    // Special tables keep the raw field name and skip the consultable-field
                    // mapping. The "null" check below then tests the raw name.
                    if(table.isSpecial()){
                        nombre = field.getName();
                    }

                    String valor = null;
                    if (field.getValue() != null) {
                        valor = String.valueOf(field.getValue());
                    }

                    String nuevoValor = null;
                    boolean modificable = false;
                    if (nombre.compareTo("null") != 0) {
                        Campo campo = new Campo(nombre, valor, nuevoValor,
                                                modificable);
                        bloque.add(campo);
                    }
                }
            }
            detalle.add(bloque);
            numbloque++;
        }

        // When no table had block index 0, the detail fields still get sent, in a control block
        // numbered 0 with one record on page 1. Here they use their raw names instead of mapped
        // ones.
        if (!camposcontrol) {
            Bloque bloquecontrol = new Bloque(0, 1, 1);
            camposcontrol = true;
            for (Field field : p_detail.getFields()) {
                String nombre = field.getName();
                String valor = null;
                if (field.getValue() != null) {
                    valor = String.valueOf(field.getValue());
                }
                String nuevoValor = null;
                boolean modificable = false;
                if (nombre.compareTo("null") != 0) {
                    Campo campo = new Campo(nombre, valor, nuevoValor,
                                            modificable);
                    bloquecontrol.add(campo);
                }
            }
            detalle.add(bloquecontrol);
        }


        // Same ODB/NRO pairing as transformMaintenance, so query results also list every detail
        // field by its mapped table-field name.
        for (Field ctl : p_detail.getFields()) {
            String nombre = cc.getTablaCampo(ctl.getName());
            String valor = null;
            if (ctl.getValue() != null) {
                valor = String.valueOf(ctl.getValue());
            }
            DatoGeneral odb = new DatoGeneral("ODB", nombre);
            DatoGeneral nro = new DatoGeneral("NRO", valor);
            mensajexml.resultado.add(odb);
            mensajexml.resultado.add(nro);
        }
        return mensajexml;
    }
    /**
     * Builds the header, then copies optional sign-on fields into the message through setValor
     * with 1 for each field-derived value and 0 for the area code. A value is set only when
     * findFieldByName returned a field, and each field value is turned into text with toString.
     */
    public static MensajeXml transformSign(Detail p_detail) throws Exception {
        MensajeXml mensajexml = new MensajeXml(1);
        mensajexml.encabezado = getEncabezado(p_detail);
        // The company number is joined to the text for Compania below, so a null company is sent
        // as the text "null".
        Integer code = p_detail.getCompany();

        Field user = p_detail.findFieldByName("USR");
        Field cia = p_detail.findFieldByName("CIA");
        Field mnu = p_detail.findFieldByName("MENU");
        Field submenu = p_detail.findFieldByName("SUBMENU");
        Field branchName = p_detail.findFieldByName("_BranchName");
        Field roleName = p_detail.findFieldByName("_RoleName");
        Field officeName = p_detail.findFieldByName("_OfficeName");
        Field areaName = p_detail.findFieldByName("_AreaName");
        String areaCode = p_detail.getArea();

        if (mnu != null) {
            DatoGeneral mn = new DatoGeneral("MENU", mnu.getValue().toString());
            mensajexml.setValor(mn, 1);
        }
        if (user != null) {
            DatoGeneral dg = new DatoGeneral("USR", user.getValue().toString());
            mensajexml.setValor(dg, 1);
        }
        // CIA pairs the CIA field's value with the company number taken from the request, not from
        // a field.
        if (cia != null) {
            Compania compania = new Compania(cia.getValue().toString(),
                                             "" + code);
            mensajexml.setValor(compania, 1);
        }
        if (submenu != null) {
            DatoGeneral sbmn = new DatoGeneral("SUBMENU",
                                               submenu.getValue().toString());
            mensajexml.setValor(sbmn, 1);
        }
        if (branchName != null) {
            DatoGeneral datoGeneral = new DatoGeneral("_BranchName",
                                                      branchName.getValue().
                                                      toString());
            mensajexml.setValor(datoGeneral, 1);
        }
        if (roleName != null) {
            DatoGeneral datoGeneral = new DatoGeneral("_RoleName",
                                                      roleName.getValue().
                                                      toString());
            mensajexml.setValor(datoGeneral, 1);
        }
        if (officeName != null) {
            DatoGeneral datoGeneral = new DatoGeneral("_OfficeName",
                                                      officeName.getValue().
                                                      toString());
            mensajexml.setValor(datoGeneral, 1);
        }
        if(areaName != null) {

            DatoGeneral datoGeneral = new DatoGeneral("_AreaName",
                    areaName.getValue().
                    toString());
            mensajexml.setValor(datoGeneral, 1);

        }
        // The area code comes from the request's area property rather than a detail field, and is
        // the only value set with 0.
        if(areaCode != null) {
            DatoGeneral datoGeneral = new DatoGeneral("ARE",
                    areaCode);
            mensajexml.setValor(datoGeneral, 0);
        }
        return mensajexml;
    }
}
