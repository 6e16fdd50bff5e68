/*
 * Maps rows of the TRANSACTION table to a JPA entity whose identity is the composite
 * TransactionKey held in pk; the only other persistent field, descripcion, is a plain column read
 * and written through its getter and setter.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRANSACTION")
public class Transaction {

    @EmbeddedId
    private TransactionKey pk;
    private String descripcion;

    /**
     * JPA needs this no-argument constructor to create the entity when it loads a row; pk and
     * descripcion start null until the provider or a setter fills them.
     */
    public Transaction() {
    }

    public TransactionKey getPk() {
        return pk;
    }

    public void setPk(TransactionKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
