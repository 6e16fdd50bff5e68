/*
 * Maps rows of the TMESSAGESTRUCTUREFIELDS table to a JPA entity identified by
 * TmessagestructurefieldsKey, which adds cnombre to the cestructura and fhasta pair used by
 * TmessagestructureKey. The columns beside the key are three Integers, orden, longitud and
 * posiciondeinicio, and five Strings. All of them are passed through unchanged by plain getters
 * and setters, and nothing in this class checks that the numbers agree with one another.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMESSAGESTRUCTUREFIELDS")
public class Tmessagestructurefields {

    @EmbeddedId
    private TmessagestructurefieldsKey pk;
    /**
     * orden, longitud and posiciondeinicio are Integer wrappers: each is null when its column is
     * null, and doing arithmetic with one in that state unboxes it and throws
     * NullPointerException.
     */
    private Integer orden;
    private Integer longitud;
    private Integer posiciondeinicio;
    /**
     * caracterrelleno is a String, not a char, so it can hold no characters or several; nothing
     * here limits its length.
     */
    private String caracterrelleno;
    /**
     * rellenoizquierda, tipocampo, valorinicial and tipocabecera are also Strings, returned as
     * stored with no conversion to boolean or enum types.
     */
    private String rellenoizquierda;
    private String tipocampo;
    private String valorinicial;
    private String tipocabecera;

    /**
     * Required by JPA to instantiate the entity when a row is loaded; all fields start null.
     */
    public Tmessagestructurefields() {
    }

    public TmessagestructurefieldsKey getPk() {
        return pk;
    }

    public void setPk(TmessagestructurefieldsKey pk) {
        this.pk = pk;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }

    public Integer getLongitud() {
        return longitud;
    }

    public void setLongitud(Integer longitud) {
        this.longitud = longitud;
    }

    public Integer getPosiciondeinicio() {
        return posiciondeinicio;
    }

    public void setPosiciondeinicio(Integer posiciondeinicio) {
        this.posiciondeinicio = posiciondeinicio;
    }

    public String getCaracterrelleno() {
        return caracterrelleno;
    }

    public void setCaracterrelleno(String caracterrelleno) {
        this.caracterrelleno = caracterrelleno;
    }

    public String getRellenoizquierda() {
        return rellenoizquierda;
    }

    public void setRellenoizquierda(String rellenoizquierda) {
        this.rellenoizquierda = rellenoizquierda;
    }

    public String getTipocampo() {
        return tipocampo;
    }

    public void setTipocampo(String tipocampo) {
        this.tipocampo = tipocampo;
    }

    public String getValorinicial() {
        return valorinicial;
    }

    public void setValorinicial(String valorinicial) {
        this.valorinicial = valorinicial;
    }

    public String getTipocabecera() {
        return tipocabecera;
    }

    public void setTipocabecera(String tipocabecera) {
        this.tipocabecera = tipocabecera;
    }
}
