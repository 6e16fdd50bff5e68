package com.torravio.common;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Identificadores de mensaje unicos: milisegundos, nodo aleatorio de este proceso y un contador.
 * Solo digitos y '_', menos de 40 caracteres.
 */
public final class MessageIdGenerator {

    private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

    private final String node = String.format("%04d", new SecureRandom().nextInt(10000));

    private final AtomicLong counter = new AtomicLong();

    private MessageIdGenerator() {
    }

    public static MessageIdGenerator getInstance() {
        return INSTANCE;
    }

    /** El canal puede ser null; no forma parte del identificador. */
    public String generateId(String pChannel) {
        return System.currentTimeMillis() + "_" + node + "_" + String.format("%06d", counter.incrementAndGet() % 1000000);
    }
}
