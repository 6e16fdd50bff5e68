/*
 * JPA entity for TUSERCOMPANY, keyed by cpersona_compania, cusuario and fhasta through
 * TusercompanyKey. crol is its only other column.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSERCOMPANY")
public class Tusercompany {

    @EmbeddedId
    private TusercompanyKey pk;
    /**
     * Integer, so an unset role stays null and is stored as NULL rather than 0.
     */
    private Integer crol;

    public Tusercompany() {
    }

    public TusercompanyKey getPk() {
        return pk;
    }

    public void setPk(TusercompanyKey pk) {
        this.pk = pk;
    }

    public Integer getCrol() {
        return crol;
    }

    public void setCrol(Integer crol) {
        this.crol = crol;
    }
}
