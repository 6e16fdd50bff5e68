/*
 * JPA entity for TAUTHORIZATIONRULESTRANSACTION. Its five-part embedded key ties
 * creglaautorizacion to csubsistema, ctransaccion, versiontransaccion and fhasta, and
 * creglaautorizacion_previa is its only non-key column.
 */
package com.torravio.hb.persistence.rule;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTHORIZATIONRULESTRANSACTION")
public class Tauthorizationrulestransaction {

    /**
     * All five key parts must be filled before the entity is persisted, because equality and the
     * row identity use every one of them.
     */
    @EmbeddedId
    private TauthorizationrulestransactionKey pk;
    private String creglaautorizacion_previa;

    public Tauthorizationrulestransaction() {
    }

    public TauthorizationrulestransactionKey getPk() {
        return pk;
    }

    public void setPk(TauthorizationrulestransactionKey pk) {
        this.pk = pk;
    }

    public String getCreglaautorizacion_previa() {
        return creglaautorizacion_previa;
    }

    public void setCreglaautorizacion_previa(String creglaautorizacion_previa) {
        this.creglaautorizacion_previa = creglaautorizacion_previa;
    }
}
