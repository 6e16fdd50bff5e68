/*
 * Maps rows of the TCONSULTABLEFIELDID table to an entity with a single Integer key and five plain
 * columns, all read and written through bean accessors.
 */
package com.torravio.hb.persistence.frontend;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TCONSULTABLEFIELDID")
public class Tconsultablefieldid {

    @Id
    private Integer pk;
    private String tablabase;
    private String campobase;
    /**
     * uppercase is a String column, not a boolean, so whatever value the table holds passes
     * through unchanged.
     */
    private String uppercase;
    private Integer clistavalor;
    private String tipodatobase;

    public Tconsultablefieldid() {
    }

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public String getTablabase() {
        return tablabase;
    }

    public void setTablabase(String tablabase) {
        this.tablabase = tablabase;
    }

    public String getCampobase() {
        return campobase;
    }

    public void setCampobase(String campobase) {
        this.campobase = campobase;
    }

    public String getUppercase() {
        return uppercase;
    }

    public void setUppercase(String uppercase) {
        this.uppercase = uppercase;
    }

    public Integer getClistavalor() {
        return clistavalor;
    }

    public void setClistavalor(Integer clistavalor) {
        this.clistavalor = clistavalor;
    }

    public String getTipodatobase() {
        return tipodatobase;
    }

    public void setTipodatobase(String tipodatobase) {
        this.tipodatobase = tipodatobase;
    }
}
