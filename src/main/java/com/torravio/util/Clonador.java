/*
 * Makes a deep copy by writing the object to an in-memory Java serialization stream and reading it
 * back, so the whole object graph must be serializable. A null input gives null back, and a
 * serialization failure comes back as IllegalArgumentException.
 */
package com.torravio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copia profunda de objetos serializables.
 */
public final class Clonador {

    private Clonador() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T clonar(T pObject) {
        if (pObject == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The output stream is closed before its bytes are read, which flushes everything into
            // the buffer.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(pObject);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A field that is not serializable raises NotSerializableException, which is an
            // IOException and so lands here.
            throw new IllegalArgumentException("No se puede clonar " + pObject.getClass().getName(), e);
        }
    }
}
