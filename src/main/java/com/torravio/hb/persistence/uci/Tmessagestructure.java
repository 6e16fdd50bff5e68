/*
 * Maps rows of the TMESSAGESTRUCTURE table to a JPA entity keyed by TmessagestructureKey, a
 * structure name paired with a Timestamp, and holding an Integer and a String column.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMESSAGESTRUCTURE")
public class Tmessagestructure {

    @EmbeddedId
    private TmessagestructureKey pk;
    /**
     * caracterdefin is stored as an Integer, not a char or a String, so any character handling is
     * done by the calling code, and a null column reads back as null.
     */
    private Integer caracterdefin;
    private String preproceso;

    public Tmessagestructure() {
    }

    public TmessagestructureKey getPk() {
        return pk;
    }

    public void setPk(TmessagestructureKey pk) {
        this.pk = pk;
    }

    public Integer getCaracterdefin() {
        return caracterdefin;
    }

    public void setCaracterdefin(Integer caracterdefin) {
        this.caracterdefin = caracterdefin;
    }

    public String getPreproceso() {
        return preproceso;
    }

    public void setPreproceso(String preproceso) {
        this.preproceso = preproceso;
    }
}
