/*
 * Maps the TSUCURSALFECHACONTABLE table, whose name differs from the class name, to an entity
 * keyed by TaccountingdatebranchKey. It holds a java.sql.Date fcontable and a Timestamp fdesde.
 */
package com.torravio.hb.persistence.loc;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUCURSALFECHACONTABLE")
public class Taccountingdatebranch {

    @EmbeddedId
    private TaccountingdatebranchKey pk;
    /**
     * fcontable maps to a SQL DATE and fdesde to a TIMESTAMP, so only fdesde carries a time of
     * day.
     */
    private Date fcontable;
    private Timestamp fdesde;

    public Taccountingdatebranch() {
    }

    public TaccountingdatebranchKey getPk() {
        return pk;
    }

    public void setPk(TaccountingdatebranchKey pk) {
        this.pk = pk;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }
}
