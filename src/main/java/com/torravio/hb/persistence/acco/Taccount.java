/*
 * JPA entity mapped to table TCUENTA. Its identity is the embedded composite key TaccountKey, and
 * its three string fields map to columns under default naming.
 */
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTA")
public class Taccount {

    /**
     * Persistence identity comes from the equals and hashCode of the key object, not from this
     * entity.
     */
    @EmbeddedId
    private TaccountKey pk;
    private String cestatuscuenta;
    private String ccondicionoperativa;
    private String csubsistema;

    public Taccount() {
    }

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pk) {
        this.pk = pk;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }

    public String getCcondicionoperativa() {
        return ccondicionoperativa;
    }

    public void setCcondicionoperativa(String ccondicionoperativa) {
        this.ccondicionoperativa = ccondicionoperativa;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }
}
