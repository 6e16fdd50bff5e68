/*
 * JPA entity for TUSERSESION, keyed by cusuario, fhasta and csesion through TusersesionKey.
 * cterminal is its only other column.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSERSESION")
public class Tusersesion {

    @EmbeddedId
    private TusersesionKey pk;
    /**
     * Stored as given, with no checks; null is persisted as NULL.
     */
    private String cterminal;

    public Tusersesion() {
    }

    public TusersesionKey getPk() {
        return pk;
    }

    public void setPk(TusersesionKey pk) {
        this.pk = pk;
    }

    public String getCterminal() {
        return cterminal;
    }

    public void setCterminal(String cterminal) {
        this.cterminal = cterminal;
    }
}
