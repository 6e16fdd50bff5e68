/*
 * JPA entity mapped to table TAUTHORIZES. Its identity is a TauthorizesKey of cusuario and fhasta,
 * and it stores two string columns.
 */
package com.torravio.hb.persistence.authorization;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTHORIZES")
public class Tauthorizes {

    /**
     * Identity comes from the key's equals and hashCode over cusuario and fhasta.
     */
    @EmbeddedId
    private TauthorizesKey pk;
    private String autorizacionfinal;
    private String negacionfinal;

    public Tauthorizes() {
    }

    public TauthorizesKey getPk() {
        return pk;
    }

    public void setPk(TauthorizesKey pk) {
        this.pk = pk;
    }

    public String getAutorizacionfinal() {
        return autorizacionfinal;
    }

    public void setAutorizacionfinal(String autorizacionfinal) {
        this.autorizacionfinal = autorizacionfinal;
    }

    public String getNegacionfinal() {
        return negacionfinal;
    }

    public void setNegacionfinal(String negacionfinal) {
        this.negacionfinal = negacionfinal;
    }
}
