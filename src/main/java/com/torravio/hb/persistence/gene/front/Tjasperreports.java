/*
 * Maps one row of table TJASPERREPORTS: the primary key is the embedded TjasperreportsKey, and
 * formatoreporte holds the report format as a Blob mapped as a large-object column.
 */
package com.torravio.hb.persistence.gene.front;

import java.sql.Blob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TJASPERREPORTS")
public class Tjasperreports {

    @EmbeddedId
    private TjasperreportsKey pk;
    @Lob
    private Blob formatoreporte;

    public Tjasperreports() {
    }

    public TjasperreportsKey getPk() {
        return pk;
    }

    public void setPk(TjasperreportsKey pk) {
        this.pk = pk;
    }

    public Blob getFormatoreporte() {
        return formatoreporte;
    }

    public void setFormatoreporte(Blob formatoreporte) {
        this.formatoreporte = formatoreporte;
    }
}
