/*
 * Maps rows of the TFITDEVICE table to a JPA entity identified by the composite TfitdeviceKey in
 * pk, with two String columns and an Integer peso. The getters and setters pass values through
 * unchanged.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TFITDEVICE")
public class Tfitdevice {

    @EmbeddedId
    private TfitdeviceKey pk;
    private String disponible;
    private String cservidoraplicacion;
    /**
     * Integer rather than int, so a null peso column maps to null; unboxing it without a null
     * check throws NullPointerException.
     */
    private Integer peso;

    public Tfitdevice() {
    }

    public TfitdeviceKey getPk() {
        return pk;
    }

    public void setPk(TfitdeviceKey pk) {
        this.pk = pk;
    }

    public String getDisponible() {
        return disponible;
    }

    public void setDisponible(String disponible) {
        this.disponible = disponible;
    }

    public String getCservidoraplicacion() {
        return cservidoraplicacion;
    }

    public void setCservidoraplicacion(String cservidoraplicacion) {
        this.cservidoraplicacion = cservidoraplicacion;
    }

    public Integer getPeso() {
        return peso;
    }

    public void setPeso(Integer peso) {
        this.peso = peso;
    }
}
