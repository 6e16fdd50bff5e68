/*
 * JPA entity mapped to table TBALANCECASHIER. It holds one string column keyed by the seven-part
 * TbalancecashierKey.
 */
package com.torravio.hb.persistence.cash;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBALANCECASHIER")
public class Tbalancecashier {

    /**
     * Identity depends on all seven key fields, so changing any one of them points to another row.
     */
    @EmbeddedId
    private TbalancecashierKey pk;
    private String estatuscuadre;

    public Tbalancecashier() {
    }

    public TbalancecashierKey getPk() {
        return pk;
    }

    public void setPk(TbalancecashierKey pk) {
        this.pk = pk;
    }

    public String getEstatuscuadre() {
        return estatuscuadre;
    }

    public void setEstatuscuadre(String estatuscuadre) {
        this.estatuscuadre = estatuscuadre;
    }
}
