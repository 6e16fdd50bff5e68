/*
 * Maps the TCHANNELSID table to an entity keyed by the String ccanal, with one further String
 * column, validasesion.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TCHANNELSID")
public class Tchannelsid {

    /**
     * The id is assigned by the application: nothing generates ccanal, so set it before persist.
     */
    @Id
    private String ccanal;
    private String validasesion;

    public Tchannelsid() {
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public String getValidasesion() {
        return validasesion;
    }

    public void setValidasesion(String validasesion) {
        this.validasesion = validasesion;
    }
}
