/*
 * JPA entity mapped to table TPERSONA. Its identity is the embedded TpersonKey, and identificacion
 * is its only other column, read and written through plain accessors with no checks.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONA")
public class Tperson {

    /**
     * The id annotation sits on a field, so the provider uses field access: it sets pk and
     * identificacion directly, not through the setters.
     */
    @EmbeddedId
    private TpersonKey pk;
    private String identificacion;

    public Tperson() {
    }

    public TpersonKey getPk() {
        return pk;
    }

    public void setPk(TpersonKey pk) {
        this.pk = pk;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }
}
