/*
 * JPA entity for TSUBROGATEUSERCOMPANY with no column outside its embedded key. A row is fully
 * defined by its key, so rows are only inserted or removed, never updated.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBROGATEUSERCOMPANY")
public class Tsubrogateusercompany {

    @EmbeddedId
    private TsubrogateusercompanyKey pk;

    public Tsubrogateusercompany() {
    }

    public TsubrogateusercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsubrogateusercompanyKey pk) {
        this.pk = pk;
    }
}
