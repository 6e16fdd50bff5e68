/*
 * Builds one shared Hibernate SessionFactory on first use and hands out new sessions and raw JDBC
 * connections from it. Startup reads the settings file, overlays system properties and scans the
 * classpath for classes in the entity package. It registers those carrying @Entity before building
 * the factory. The merged settings are kept because getConnection reuses their URL, user and
 * password.
 */
package com.torravio.common.conectivity;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;

/**
 * SessionFactory de la base principal. Toma las claves hibernate.* de uciParameters.properties
 * (una propiedad del sistema con el mismo nombre las reemplaza) y registra las clases @Entity
 * que encuentra en el classpath bajo com.torravio.hb.persistence.
 */
public final class HbSession {

    private static final String SETTINGS_FILE = "uciParameters.properties";

    private static final String ENTITY_PACKAGE = "com.torravio.hb.persistence";

    /**
     * Created lazily under the class lock in getInstance; it stays null if construction fails, so
     * a later call tries again.
     */
    private static HbSession instance;

    private final Properties settings;

    private final SessionFactory sessionFactory;

    private HbSession() throws Exception {
        settings = readSettings();
        MetadataSources sources = new MetadataSources(new StandardServiceRegistryBuilder().applySettings(settings).build());
        ClassLoader loader = HbSession.class.getClassLoader();
        for (String name : findClassNames(loader)) {
            // Loaded without running static initializers; only classes with @Entity are
            // registered, so other classes in the package are skipped.
            Class<?> c = Class.forName(name, false, loader);
            if (c.isAnnotationPresent(Entity.class)) {
                sources.addAnnotatedClass(c);
            }
        }
        sessionFactory = sources.buildMetadata().buildSessionFactory();
    }

    public static synchronized HbSession getInstance() {
        if (instance == null) {
            try {
                instance = new HbSession();
            } catch (Exception e) {
                throw new IllegalStateException("No se pudo iniciar Hibernate", e);
            }
        }
        return instance;
    }

    /** Las entidades se toman siempre del classpath; los nombres no se usan. */
    public static HbSession getInstance(String[] pEntityClassNames) {
        return getInstance();
    }

    /** Una sesion nueva: quien la pide la cierra. */
    public Session getSession() {
        return sessionFactory.openSession();
    }

    /** Conexion JDBC nueva a la misma base, independiente del pool de Hibernate. */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(settings.getProperty("hibernate.connection.url"),
                settings.getProperty("hibernate.connection.username"),
                settings.getProperty("hibernate.connection.password"));
    }

    private static Properties readSettings() throws Exception {
        Properties file = new Properties();
        try (InputStream in = HbSession.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
            if (in == null) {
                throw new IllegalStateException("No se encuentra " + SETTINGS_FILE + " en el classpath");
            }
            file.load(in);
        }
        Properties settings = new Properties();
        // Set before the copy loop, so the file or a system property with this key overrides it.
        settings.setProperty("hibernate.hbm2ddl.import_files_sql_extractor",
                "org.hibernate.tool.hbm2ddl.MultipleLinesSqlCommandExtractor");
        // The file is copied first and system properties second, so a system property wins over a
        // file entry with the same key; keys outside hibernate. are dropped.
        for (Properties source : new Properties[] { file, System.getProperties() }) {
            for (String key : source.stringPropertyNames()) {
                if (key.startsWith("hibernate.")) {
                    settings.setProperty(key, source.getProperty(key));
                }
            }
        }
        return settings;
    }

    /** Nombres de las clases del paquete de entidades, en directorios y en jars del classpath. */
    private static Set<String> findClassNames(ClassLoader pLoader) throws Exception {
        String path = ENTITY_PACKAGE.replace('.', '/');
        // A sorted set removes duplicates when the package appears in several classpath entries
        // and fixes the registration order.
        Set<String> names = new TreeSet<String>();
        for (URL url : Collections.list(pLoader.getResources(path))) {
            // Protocols other than jar and file contribute no classes.
            if ("jar".equals(url.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                // Disables the JAR cache so that closing this JarFile does not close one shared
                // with other class loading.
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    // The prefix test also takes subpackages; entries elsewhere in the jar are
                    // ignored.
                    jar.stream().map(JarEntry::getName)
                            .filter(n -> n.startsWith(path + "/") && n.endsWith(".class"))
                            .forEach(n -> names.add(toClassName(n)));
                }
            } else if ("file".equals(url.getProtocol())) {
                Path root = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    // Paths are rebuilt relative to the package root with '/' separators, and
                    // directories fall out at the .class filter; for example, sub/X.class under
                    // the root becomes com.torravio.hb.persistence.sub.X.
                    files.map(p -> path + "/" + root.relativize(p).toString().replace(File.separatorChar, '/'))
                            .filter(n -> n.endsWith(".class"))
                            .forEach(n -> names.add(toClassName(n)));
                }
            }
        }
        return names;
    }

    private static String toClassName(String pResource) {
        return pResource.substring(0, pResource.length() - ".class".length()).replace('/', '.');
    }
}
