package org.cyvitix.config;

/**
 * A fat Configurable is one which internally describes the methods it provides,
 * and how to access them.   The <code>ConfigurationManager</code> passes
 * a <code>ConfigurationRegistry</code> when this is called.
 *
 */
public interface Configurable {
    /**
     * Called once by the holder before this configurable is stored, to describe itself.
     */
    public void register(ConfigurationRegistry registry)
    throws ConfigurationException;
}
