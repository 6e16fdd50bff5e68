/*
 * JPA entity for TUSER, identified by an embedded TuserKey of cusuario and fhasta. cestatususuario
 * is its only other column.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSER")
public class Tuser {

    @EmbeddedId
    private TuserKey pk;
    /**
     * Plain String with no checks, so any value, including null, is stored as given.
     */
    private String cestatususuario;

    public Tuser() {
    }

    public TuserKey getPk() {
        return pk;
    }

    public void setPk(TuserKey pk) {
        this.pk = pk;
    }

    public String getCestatususuario() {
        return cestatususuario;
    }

    public void setCestatususuario(String cestatususuario) {
        this.cestatususuario = cestatususuario;
    }
}
