/*
 * Maps rows of the TMAPPINGDESTINY table to a JPA entity identified by the five-part
 * TmappingdestinyKey in pk, which combines destination and origin structure names, a destination
 * name, a destination register number and a sequence number. The six String columns beside the key
 * are returned exactly as stored, through plain getters and setters.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMAPPINGDESTINY")
public class Tmappingdestiny {

    @EmbeddedId
    private TmappingdestinyKey pk;
    /**
     * tabla, campo and detalle reappear as columns in Tmappingoriginfield, but neither entity
     * declares a mapped relationship to the other.
     */
    private String tabla;
    private String campo;
    private String detalle;
    /**
     * Every non-key column is a String, so text in valorconstante, clase or operacion is returned
     * unconverted.
     */
    private String valorconstante;
    private String clase;
    private String operacion;

    /**
     * Required by JPA to instantiate the entity on load; pk and the six columns start null.
     */
    public Tmappingdestiny() {
    }

    public TmappingdestinyKey getPk() {
        return pk;
    }

    public void setPk(TmappingdestinyKey pk) {
        this.pk = pk;
    }

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    public String getCampo() {
        return campo;
    }

    public void setCampo(String campo) {
        this.campo = campo;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getValorconstante() {
        return valorconstante;
    }

    public void setValorconstante(String valorconstante) {
        this.valorconstante = valorconstante;
    }

    public String getClase() {
        return clase;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getOperacion() {
        return operacion;
    }

    public void setOperacion(String operacion) {
        this.operacion = operacion;
    }
}
