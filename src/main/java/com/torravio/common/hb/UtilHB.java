package com.torravio.common.hb;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

/**
 * Consulta HQL sobre la sesion del hilo (Helper.getSession()) en el momento de ejecutarla.
 * Los parametros se guardan y se enlazan solo los que la sentencia vigente nombra.
 */
public class UtilHB {

    private String sentence;

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    private final Map<String, Type> types = new HashMap<String, Type>();

    public UtilHB() {
    }

    public UtilHB(String pSentence) {
        sentence = pSentence;
    }

    public void setSentence(String pSentence) {
        sentence = pSentence;
    }

    public void setString(String pName, String pValue) {
        setValue(pName, pValue, StandardBasicTypes.STRING);
    }

    public void setInteger(String pName, Integer pValue) {
        setValue(pName, pValue, StandardBasicTypes.INTEGER);
    }

    public void setBigDecimal(String pName, BigDecimal pValue) {
        setValue(pName, pValue, StandardBasicTypes.BIG_DECIMAL);
    }

    public void setDate(String pName, Date pValue) {
        setValue(pName, pValue, StandardBasicTypes.DATE);
    }

    public void setTimestamp(String pName, Date pValue) {
        setValue(pName, pValue, StandardBasicTypes.TIMESTAMP);
    }

    /** Cada valor se enlaza segun su tipo en tiempo de ejecucion. */
    public void setParametersValue(Map<String, ?> pParameters) {
        for (Map.Entry<String, ?> entry : pParameters.entrySet()) {
            setValue(entry.getKey(), entry.getValue(), null);
        }
    }

    /**
     * Sin efecto: los que llaman modifican y graban las entidades leidas, y el modo de solo
     * lectura de Hibernate descartaria esos cambios.
     */
    public void setReadonly(boolean pReadonly) {
    }

    /** Primer resultado, o null si no hay filas. */
    public Object getObject() throws TorravioException {
        try {
            List<?> list = createQuery().setMaxResults(1).list();
            return list.isEmpty() ? null : list.get(0);
        } catch (RuntimeException e) {
            throw queryError(e);
        }
    }

    /** Todos los resultados; lista vacia si no hay filas. El indicador no cambia la consulta. */
    @SuppressWarnings("rawtypes")
    public List getList(boolean pFlag) {
        return createQuery().list();
    }

    @SuppressWarnings("rawtypes")
    public List getList() throws TorravioException {
        try {
            return getList(false);
        } catch (RuntimeException e) {
            throw queryError(e);
        }
    }

    public ScrollableResults getScroll() {
        return createQuery().scroll(ScrollMode.FORWARD_ONLY);
    }

    private TorravioException queryError(RuntimeException e) {
        return new TorravioException("HB001", "ERROR AL CONSULTAR: " + e.getMessage(), e, new Object[0]);
    }

    private void setValue(String pName, Object pValue, Type pType) {
        values.put(pName, pValue);
        types.put(pName, pType);
    }

    private Query<?> createQuery() {
        Query<?> query = Helper.getSession().createQuery(sentence);
        Set<String> names = query.getParameterMetadata().getNamedParameterNames();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (names.contains(entry.getKey())) {
                Type type = types.get(entry.getKey());
                if (type == null) {
                    query.setParameter(entry.getKey(), entry.getValue());
                } else {
                    query.setParameter(entry.getKey(), entry.getValue(), type);
                }
            }
        }
        return query;
    }
}
