/*
 * Maps the THEADLINETRANSACTIONLOTE table to an entity whose only mapped state is its composite
 * key. Since JPA does not allow changing the id of a managed entity, a different row means
 * removing this one and persisting a new one.
 */
package com.torravio.hb.persistence.lote;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "THEADLINETRANSACTIONLOTE")
public class Theadlinetransactionlote {

    @EmbeddedId
    private TheadlinetransactionloteKey pk;

    public Theadlinetransactionlote() {
    }

    public TheadlinetransactionloteKey getPk() {
        return pk;
    }

    public void setPk(TheadlinetransactionloteKey pk) {
        this.pk = pk;
    }
}
