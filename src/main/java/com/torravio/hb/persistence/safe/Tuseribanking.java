/*
 * JPA entity for TUSERIBANKING, keyed by a four-part TuseribankingKey. emboss is its only non-key
 * column.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSERIBANKING")
public class Tuseribanking {

    @EmbeddedId
    private TuseribankingKey pk;
    /**
     * Plain String column with no format or length check in this class.
     */
    private String emboss;

    public Tuseribanking() {
    }

    public TuseribankingKey getPk() {
        return pk;
    }

    public void setPk(TuseribankingKey pk) {
        this.pk = pk;
    }

    public String getEmboss() {
        return emboss;
    }

    public void setEmboss(String emboss) {
        this.emboss = emboss;
    }
}
