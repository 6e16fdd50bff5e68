/*
 * Converts values between Java types and reads or writes bean properties by name through
 * reflection. convertObject is the core: it unwraps JDBC LOBs into text or bytes, then dispatches
 * on the target type to the numeric, date or boolean helpers. setBeanAttributeValue picks a setter
 * and passes the value through convertObject, so text or a LOB can be set into a numeric or date
 * property. The getter and setter lookups match the property name ignoring case.
 */
package com.torravio.common;

import java.io.Reader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.engine.jdbc.NonContextualLobCreator;

/**
 * Conversion de valores entre tipos y acceso a propiedades de beans por nombre
 * (sin distinguir mayusculas y minusculas).
 */
public final class BeanManager {

    private BeanManager() {
    }

    /** Convierte el valor al tipo pedido; null da null y un valor que ya es del tipo se devuelve igual. */
    public static Object convertObject(Object pValue, Class<?> pType) throws Exception {
        // Primitive targets are boxed first, because isInstance is false for any value against
        // int.class and the like; int.class becomes Integer.class.
        Class<?> type = pType == null ? null : wrap(pType);
        if (pValue == null || type == null || type.isInstance(pValue)) {
            return pValue;
        }
        Object value = pValue;
        if (value instanceof Clob) {
            value = readClob((Clob) value);
        } else if (value instanceof Blob) {
            Blob blob = (Blob) value;
            // Blob positions start at 1, so this reads the whole content; the length is narrowed
            // to int.
            value = blob.getBytes(1, (int) blob.length());
        }
        // A Clob read for a String target, or Blob bytes for a byte[] target, is now returned as
        // is.
        if (type.isInstance(value)) {
            return value;
        }
        if (type == Clob.class) {
            return NonContextualLobCreator.INSTANCE.createClob(value.toString());
        }
        if (type == Blob.class && value instanceof byte[]) {
            return NonContextualLobCreator.INSTANCE.createBlob((byte[]) value);
        }
        if (type == String.class) {
            // toPlainString keeps a BigDecimal such as 1E+3 as 1000 instead of scientific
            // notation.
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        if (Number.class.isAssignableFrom(type)) {
            return toNumber(value, type);
        }
        if (Date.class.isAssignableFrom(type)) {
            return toDate(value, type);
        }
        if (type == Boolean.class) {
            String text = value.toString().trim();
            // Only "1" or "true" in any case gives true; any other text, including "0" or "yes",
            // gives false.
            return Boolean.valueOf("1".equals(text) || Boolean.parseBoolean(text));
        }
        throw new IllegalArgumentException("No se puede convertir " + value.getClass().getName() + " a " + type.getName());
    }

    public static Object getBeanAttributeValue(Object pBean, String pProperty) throws Exception {
        return getBeanGetterMethod(pBean, pProperty).invoke(pBean);
    }

    /** Getter (get o is) de la propiedad. */
    public static Method getBeanGetterMethod(Object pBean, String pProperty) {
        for (Method method : pBean.getClass().getMethods()) {
            String name = method.getName();
            // Any public no-argument method returning a value qualifies, including inherited ones;
            // for property "name" both getName and isName match, and the first one listed wins.
            if (method.getParameterCount() == 0 && method.getReturnType() != void.class
                    && (name.equalsIgnoreCase("get" + pProperty) || name.equalsIgnoreCase("is" + pProperty))) {
                return method;
            }
        }
        throw new IllegalArgumentException("La propiedad " + pProperty + " no existe en " + pBean.getClass().getName());
    }

    /** Prefiere el setter cuyo parametro admite el valor; si no hay, convierte el valor. */
    public static void setBeanAttributeValue(Object pBean, String pProperty, Object pValue) throws Exception {
        Method setter = null;
        for (Method method : pBean.getClass().getMethods()) {
            // The first setter with the name is kept as a fallback and replaced by one whose boxed
            // parameter type accepts the value; a null value is accepted by no type, so the first
            // setter stays.
            if (method.getParameterCount() == 1 && method.getName().equalsIgnoreCase("set" + pProperty)
                    && (setter == null || wrap(method.getParameterTypes()[0]).isInstance(pValue))) {
                setter = method;
            }
        }
        if (setter == null) {
            throw new IllegalArgumentException("La propiedad " + pProperty + " no existe en " + pBean.getClass().getName());
        }
        setter.invoke(pBean, convertObject(pValue, setter.getParameterTypes()[0]));
    }

    private static Class<?> wrap(Class<?> pType) {
        return pType.isPrimitive() ? MethodType.methodType(pType).wrap().returnType() : pType;
    }

    private static Object toNumber(Object pValue, Class<?> pType) {
        String text = pValue.toString().trim();
        // Blank text maps to null instead of a parse error.
        if (text.isEmpty()) {
            return null;
        }
        // Every number goes through BigDecimal, so narrowing drops the fraction: "12.9" converted
        // to Integer gives 12.
        BigDecimal number = pValue instanceof BigDecimal ? (BigDecimal) pValue : new BigDecimal(text);
        if (pType == BigDecimal.class) {
            return number;
        }
        if (pType == Integer.class) {
            return number.intValue();
        }
        if (pType == Long.class) {
            return number.longValue();
        }
        if (pType == BigInteger.class) {
            return number.toBigInteger();
        }
        if (pType == Short.class) {
            return number.shortValue();
        }
        if (pType == Double.class) {
            return number.doubleValue();
        }
        if (pType == Float.class) {
            return number.floatValue();
        }
        throw new IllegalArgumentException("Tipo numerico no soportado " + pType.getName());
    }

    /** Acepta fechas y textos yyyy-MM-dd o yyyy-MM-dd HH:mm:ss[.f]. */
    private static Object toDate(Object pValue, Class<?> pType) {
        long millis;
        if (pValue instanceof Date) {
            millis = ((Date) pValue).getTime();
        } else if (pValue instanceof Number) {
            // A number is taken as milliseconds since the epoch.
            millis = ((Number) pValue).longValue();
        } else {
            // An ISO 'T' separator becomes a space, so yyyy-MM-ddTHH:mm:ss parses like yyyy-MM-dd
            // HH:mm:ss; a colon selects the timestamp form, otherwise the text must be a plain
            // date.
            String text = pValue.toString().trim().replace('T', ' ');
            if (text.isEmpty()) {
                return null;
            }
            millis = text.indexOf(':') > 0 ? Timestamp.valueOf(text).getTime()
                    : java.sql.Date.valueOf(text).getTime();
        }
        if (pType == java.sql.Date.class) {
            return new java.sql.Date(millis);
        }
        if (pType == Timestamp.class) {
            return new Timestamp(millis);
        }
        if (pType == java.sql.Time.class) {
            return new java.sql.Time(millis);
        }
        // Any other Date target receives a plain java.util.Date.
        return new Date(millis);
    }

    private static String readClob(Clob pClob) throws Exception {
        StringBuilder text = new StringBuilder();
        try (Reader reader = pClob.getCharacterStream()) {
            char[] buffer = new char[4096];
            // Reads in 4096-character chunks until the reader reports end of stream.
            for (int n = reader.read(buffer); n > 0; n = reader.read(buffer)) {
                text.append(buffer, 0, n);
            }
        }
        return text.toString();
    }
}
