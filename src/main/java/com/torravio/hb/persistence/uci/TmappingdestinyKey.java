/*
 * Composite primary key embedded in Tmappingdestiny, made of three Strings and two Integers that
 * together identify one row. It is Serializable and defines value-based equals and hashCode over
 * all five parts, as JPA requires of key classes, so the provider and hash-based collections treat
 * keys with equal parts as the same row. The empty constructor leaves every part null for the
 * provider, and the five-argument constructor sets them all at once.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmappingdestinyKey implements Serializable {

    private String cestructura_destino;
    private String cestructura_origen;
    private String cnombre_destino;
    /**
     * The Integer parts compare by value through Integer.equals inside equals, so two distinct
     * Integer objects both holding 300 are equal, although == on them would be false beyond the
     * cached -128 to 127 range.
     */
    private Integer registro_destino;
    private Integer secuencia;

    public TmappingdestinyKey() {
    }

    /**
     * Parameters follow field order: three Strings, then the two Integers; swapping any two of the
     * Strings still compiles but yields a different key.
     */
    public TmappingdestinyKey(String cestructura_destino, String cestructura_origen, String cnombre_destino,
            Integer registro_destino, Integer secuencia) {
        this.cestructura_destino = cestructura_destino;
        this.cestructura_origen = cestructura_origen;
        this.cnombre_destino = cnombre_destino;
        this.registro_destino = registro_destino;
        this.secuencia = secuencia;
    }

    public String getCestructura_destino() {
        return cestructura_destino;
    }

    public void setCestructura_destino(String cestructura_destino) {
        this.cestructura_destino = cestructura_destino;
    }

    public String getCestructura_origen() {
        return cestructura_origen;
    }

    public void setCestructura_origen(String cestructura_origen) {
        this.cestructura_origen = cestructura_origen;
    }

    public String getCnombre_destino() {
        return cnombre_destino;
    }

    public void setCnombre_destino(String cnombre_destino) {
        this.cnombre_destino = cnombre_destino;
    }

    public Integer getRegistro_destino() {
        return registro_destino;
    }

    public void setRegistro_destino(Integer registro_destino) {
        this.registro_destino = registro_destino;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    /**
     * A null argument fails instanceof and returns false, while a subclass instance passes it and
     * is compared on the same five fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TmappingdestinyKey)) {
            return false;
        }
        TmappingdestinyKey other = (TmappingdestinyKey) o;
        // All five parts must match, with two nulls counting as equal, so two keys that differ
        // only in secuencia, for example 1 versus 2, are different keys.
        return Objects.equals(cestructura_destino, other.cestructura_destino) && Objects.equals(cestructura_origen, other.cestructura_origen) && Objects.equals(cnombre_destino, other.cnombre_destino) && Objects.equals(registro_destino, other.registro_destino) && Objects.equals(secuencia, other.secuencia);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, keeping equal keys at equal hashes;
        // altering a part while the key is stored in a HashMap or HashSet leaves it under the old
        // hash.
        return Objects.hash(cestructura_destino, cestructura_origen, cnombre_destino, registro_destino, secuencia);
    }
}
