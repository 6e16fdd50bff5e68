/*
 * Looks up the person whose identification equals the RUC field, then the office banking user
 * matching the detail's company, that person and the detail's user as emboss. Both lookups only
 * match rows whose fhasta equals the default expiry timestamp. When that user's card number starts
 * with the configured card.prefix, SEND_STR is cleared and the card is put in TARJETA. A missing
 * RUC or no matching user leaves the detail unchanged. Exceptions are only printed, so process
 * returns true in every case.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.safe.Tuseribanking;
import com.torravio.uci.common.Parameters;

/**
 * Puts the card of the office banking user into the request when it carries
 * the configured card prefix
 * 
 */
public class RouteToFitLogin extends DetailProcess {

    /**
     * Do work.
     * 
     * @return Execution result
     */
    @Override
    public boolean process() {
        try {
            Integer compania = detail.getCompany();
            String emboss = detail.getUser();
            String ruc = (String) detail.findFieldByNameCreate("RUC").getValue();
            // Without a RUC there is nothing to look up, so the detail is left as it is.
            if (ruc == null) {
                return true;
            }
            Integer cpersona = getPersonByIdentification(ruc);
            Tuseribanking useribanking = getOfficeBankingUser(compania, cpersona, emboss);
            // With no office banking user found, no field is changed.
            if (useribanking == null) {
                return true;
            }
            String card_prefix = Parameters.getInstance().getValue("card.prefix");
            String card = useribanking.getPk().getNumerotarjeta();
            // Only the first four characters are compared with the prefix, by compareTo equality,
            // e.g. card 4567123412341234 matches prefix 4567.
            if (card != null && card.substring(0, 4).compareTo(card_prefix) == 0) {
                detail.findFieldByNameCreate("SEND_STR").setValue(null);
                detail.findFieldByNameCreate("TARJETA").setValue(card);
            }
        } catch (Exception ex) {
            // No response is set here, unlike the sibling routing processes, and the method still
            // returns true.
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * The person's identification and an fhasta equal to the default expiry timestamp select the
     * row, and only its cpersona is returned.
     */
    private static final String HQL_PERSON_IDENTIFICATION = "SELECT o.pk.cpersona " 
                                                            + "FROM com.torravio.hb.persistence.person.Tperson o "
                                                            + "WHERE  o.pk.fhasta = :fhasta " 
                                                            + "AND    o.identificacion = :identificacion ";

    /**
     * Binds both named parameters and casts the single result of getObject to Integer.
     */
    private Integer getPersonByIdentification(String identificacion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(RouteToFitLogin.HQL_PERSON_IDENTIFICATION);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setString("identificacion", identificacion);
        return (Integer) utilHB.getObject();
    }

    /**
     * All four conditions must hold at once, so a user registered under another company or emboss
     * is not found.
     */
    private static final String HQL_OFFICEBANKING_USER = "SELECT o " 
                                                         + "FROM com.torravio.hb.persistence.safe.Tuseribanking o "
                                                         + "WHERE  o.pk.cpersona_compania = :cpersona_compania " 
                                                         + "AND    o.pk.cpersona = :cpersona "
                                                         + "AND    o.pk.fhasta = :fhasta " 
                                                         + "AND    o.emboss = :emboss ";

    /**
     * The detail's company is bound as cpersona_compania, and the result of getObject is cast to
     * Tuseribanking.
     */
    private Tuseribanking getOfficeBankingUser(Integer cpersona_compania, Integer cpersona, String emboss) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(RouteToFitLogin.HQL_OFFICEBANKING_USER);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setString("emboss", emboss);
        return (Tuseribanking) utilHB.getObject();
    }
}
