/*
 * Maps rows of the TDEVICE table to a JPA entity identified by the composite TdeviceKey held in
 * pk. Besides the key it carries six String columns, which are returned exactly as stored, through
 * plain getters and setters with no conversion or checks. Two of those columns, exclusiva and
 * modoexclusivo, are separate fields, and nothing in this class keeps them in step with each
 * other.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDEVICE")
public class Tdevice {

    @EmbeddedId
    private TdeviceKey pk;
    /**
     * Every non-key column is a String, so values such as enlinea come back as the stored text;
     * any comparison against particular values happens in the calling code.
     */
    private String unidadlogica;
    private String tipodispositivo;
    private String enlinea;
    private String exclusiva;
    /**
     * cservidoraplicacion also appears as a String column in Tfitdevice; the two entities declare
     * no mapped relationship between them.
     */
    private String cservidoraplicacion;
    private String modoexclusivo;

    /**
     * Required by JPA to instantiate the entity on load; pk and all six columns start null.
     */
    public Tdevice() {
    }

    public TdeviceKey getPk() {
        return pk;
    }

    public void setPk(TdeviceKey pk) {
        this.pk = pk;
    }

    public String getUnidadlogica() {
        return unidadlogica;
    }

    public void setUnidadlogica(String unidadlogica) {
        this.unidadlogica = unidadlogica;
    }

    public String getTipodispositivo() {
        return tipodispositivo;
    }

    public void setTipodispositivo(String tipodispositivo) {
        this.tipodispositivo = tipodispositivo;
    }

    public String getEnlinea() {
        return enlinea;
    }

    public void setEnlinea(String enlinea) {
        this.enlinea = enlinea;
    }

    public String getExclusiva() {
        return exclusiva;
    }

    public void setExclusiva(String exclusiva) {
        this.exclusiva = exclusiva;
    }

    public String getCservidoraplicacion() {
        return cservidoraplicacion;
    }

    public void setCservidoraplicacion(String cservidoraplicacion) {
        this.cservidoraplicacion = cservidoraplicacion;
    }

    public String getModoexclusivo() {
        return modoexclusivo;
    }

    public void setModoexclusivo(String modoexclusivo) {
        this.modoexclusivo = modoexclusivo;
    }
}
