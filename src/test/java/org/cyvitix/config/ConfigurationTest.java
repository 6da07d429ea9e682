/*
 * Exercises ConfigurationManagerFactory and the SimpleConfigurationManager named 'main' that it
 * builds. It covers building one manager per XML element, refusing incomplete elements,
 * registering configurables under dotted names, and reaching their properties, operations and
 * constructors by those names. setUp gives each test a fresh manager with a Pool registered as
 * 'pool'.
 */
package org.cyvitix.config;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cyvitix.util.Pool;
import org.cyvitix.util.SynchronizedCache;
import org.cyvitix.xml.XMLProxy;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;

public class ConfigurationTest {
    private static final String SIMPLE =
        "<configuration-manager><class>org.cyvitix.config.SimpleConfigurationManager</class>"
        + "<name>main</name></configuration-manager>";

    private ConfigurationManager manager;
    private Pool pool;

    /**
     * Parses the text with the JDK's DOM parser and returns its root element.
     */
    static Node xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
    }

    /**
     * Wraps the given configuration-manager elements in one root, so several managers can be built
     * from one string; the result maps each manager's name to the manager.
     */
    static Map build(String managers) throws Exception {
        return new ConfigurationManagerFactory().build(xml("<config>" + managers + "</config>"));
    }

    @Before
    public void setUp() throws Exception {
        manager = (ConfigurationManager)build(SIMPLE).get("main");
        pool = new Pool("java.lang.StringBuffer");
        manager.register(pool, "pool");
    }

    @Test
    public void buildsOneManagerPerElement() throws Exception {
        // Replacing 'main' in the copy gives a second element named 'other', so two entries are
        // expected.
        Map managers = build(SIMPLE + SIMPLE.replace("main", "other"));
        assertEquals(2, managers.size());
        assertEquals("other", ((ConfigurationManager)managers.get("other")).getName());
        assertTrue(managers.get("main") instanceof SimpleConfigurationManager);
    }

    @Test
    public void buildRefusesAMissingClassOrName() throws Exception {
        // In order: an element with no class, one with no name, and one whose class can't be
        // loaded. Each must throw ConfigurationException.
        String[] bad = {
            "<configuration-manager><name>main</name></configuration-manager>",
            "<configuration-manager><class>org.cyvitix.config.SimpleConfigurationManager</class>"
                + "</configuration-manager>",
            SIMPLE.replace("SimpleConfigurationManager", "NoConfigurationManager") };
        for (int i = 0; i < bad.length; i++) {
            try {
                build(bad[i]);
                fail(bad[i]);
            } catch (ConfigurationException expected) {
            }
        }
    }

    @Test
    public void registersNestedConfigurablesUnderDottedNames() throws Exception {
        manager.register(XMLProxy.getInstance(), "xml");
        // Registering XMLProxy under 'xml' also registers its nested caches, each named by 'xml',
        // a dot and the cache's own name.
        assertTrue(manager.getConfigurableNames().containsAll(java.util.Arrays.asList(
            new String[] { "pool", "xml", "xml.FileCache", "xml.ResourceCache" })));
        assertSame(XMLProxy.getInstance(), manager.getConfigurable("xml"));
        // The nested configurable is the synchronized wrapper, not the cache inside it.
        assertTrue(manager.getConfigurable("xml.FileCache") instanceof SynchronizedCache);
        ConfigurableInfo info = manager.getConfigurableInfo("xml.FileCache");
        assertEquals("xml.FileCache", info.getName());
        // The two operations are purge and clear, the ones LRUCache.register declares, reached
        // through the wrapper.
        assertEquals(2, info.getOperations().length);
        // A property path is the configurable's dotted name followed by a dot and the property
        // name.
        manager.setProperty("xml.FileCache.capacity", Integer.valueOf(5));
        assertEquals(Integer.valueOf(5), manager.getProperty("xml.FileCache.capacity"));
    }

    @Test
    public void readsAndWritesProperties() throws Exception {
        manager.setProperty("pool.capacity", Integer.valueOf(3));
        assertEquals(3, pool.getCapacity());
        assertEquals(Integer.valueOf(3), manager.getProperty("pool.capacity"));
        // The pool has made no resources yet, so size reads 0.
        assertEquals(Integer.valueOf(0), manager.getProperty("pool.size"));
    }

    @Test
    public void refusesReadOnlyAndUnknownProperties() throws Exception {
        try {
            // size has only a getter, so setting it fails, but not with NoSuchPropertyException,
            // because the property does exist.
            manager.setProperty("pool.size", Integer.valueOf(1));
            fail("size is read-only");
        } catch (ConfigurationException expected) {
            assertFalse(expected instanceof NoSuchPropertyException);
        }
        try {
            manager.getProperty("pool.colour");
            fail("no such property");
        } catch (NoSuchPropertyException expected) {
            // The exception message is the full dotted path that was asked for.
            assertEquals("pool.colour", expected.getMessage());
        }
    }

    @Test
    public void invokesOperations() throws Exception {
        // grow takes no arguments, so empty value and type arrays are passed; it adds one resource
        // to the pool.
        manager.invoke("pool.grow", new Object[0], new Class[0]);
        assertEquals(1, pool.size());
        try {
            manager.invoke("pool.shrink", new Object[0], new Class[0]);
            fail("no such operation");
        } catch (NoSuchOperationException expected) {
        }
    }

    @Test
    public void instantiatesRegisteredConstructors() throws Exception {
        manager.register(new Counter(1), "counter");
        // Constructors are registered under the configurable's name plus its class name, here
        // "counter.org.cyvitix.config.ConfigurationTest$Counter".
        String name = "counter." + Counter.class.getName();
        Counter made = (Counter)manager.instantiate(name,
            new Object[] { Integer.valueOf(7) }, new Class[] { Integer.class });
        assertEquals(7, made.start);
        try {
            // Only an Integer constructor was registered, so a String signature finds nothing.
            manager.instantiate(name, new Object[] { "7" }, new Class[] { String.class });
            fail("no such constructor");
        } catch (NoSuchConstructorException expected) {
        }
    }

    /**
     * Registers only a constructor and no properties or operations; the signature it registers
     * matches its public constructor.
     */
    public static class Counter implements Configurable {
        int start;

        public Counter(Integer start) {
            this.start = start.intValue();
        }

        public void register(ConfigurationRegistry registry) {
            registry.register(new ConstructorInfo("a counter from its start",
                new Class[] { Integer.class }));
        }
    }
}
