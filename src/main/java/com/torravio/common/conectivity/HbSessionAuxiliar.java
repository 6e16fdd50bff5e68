package com.torravio.common.conectivity;

import java.util.Objects;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;

import com.torravio.uci.common.Parameters;

/**
 * SessionFactory de la base auxiliar del AS/400 (SIAF), sin entidades: solo consultas nativas.
 * Su URL es el parametro siaf.as400.url (H2 en MODE=DB2 hace las veces de DB2/400).
 */
public final class HbSessionAuxiliar {

    private static HbSessionAuxiliar instance;

    private final SessionFactory sessionFactory;

    private HbSessionAuxiliar() {
        Parameters param = Parameters.getInstance();
        Properties settings = new Properties();
        settings.setProperty("hibernate.connection.driver_class", param.getValue("hibernate.connection.driver_class"));
        settings.setProperty("hibernate.connection.url", param.getValue("siaf.as400.url"));
        settings.setProperty("hibernate.connection.username", param.getValue("hibernate.connection.username"));
        settings.setProperty("hibernate.connection.password", Objects.toString(param.getValue("hibernate.connection.password"), ""));
        settings.setProperty("hibernate.connection.pool_size", "2");
        settings.setProperty("hibernate.dialect", "org.hibernate.dialect.DB2Dialect");
        // la fabrica se crea aunque el AS/400 no responda; el error sale al consultar
        settings.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
        sessionFactory = new MetadataSources(new StandardServiceRegistryBuilder().applySettings(settings).build())
                .buildMetadata().buildSessionFactory();
    }

    public static synchronized HbSessionAuxiliar getInstance() {
        if (instance == null) {
            instance = new HbSessionAuxiliar();
        }
        return instance;
    }

    /** Una sesion nueva: quien la pide la cierra. */
    public Session getSession() {
        return sessionFactory.openSession();
    }
}
