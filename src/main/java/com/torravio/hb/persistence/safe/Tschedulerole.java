/*
 * JPA entity for TSCHEDULEROLE, keyed by a seven-part TscheduleroleKey. It holds horadesde and
 * horahasta as its only non-key columns.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSCHEDULEROLE")
public class Tschedulerole {

    @EmbeddedId
    private TscheduleroleKey pk;
    /**
     * horadesde and horahasta are Strings, so any ordering of them is lexical unless they are
     * parsed first; for example "9:00" sorts after "10:00".
     */
    private String horadesde;
    private String horahasta;

    public Tschedulerole() {
    }

    public TscheduleroleKey getPk() {
        return pk;
    }

    public void setPk(TscheduleroleKey pk) {
        this.pk = pk;
    }

    public String getHoradesde() {
        return horadesde;
    }

    public void setHoradesde(String horadesde) {
        this.horadesde = horadesde;
    }

    public String getHorahasta() {
        return horahasta;
    }

    public void setHorahasta(String horahasta) {
        this.horahasta = horahasta;
    }
}
