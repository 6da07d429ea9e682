/*
 * Contract for a named manager, initialized from an XML node, that keeps configurables under
 * dotted names and reads properties, writes them, calls operations and builds new instances
 * through them.
 */
package org.cyvitix.config;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Retrieves configuration from some source (i.e. XML) and keeps track of the
 * Configurable objects.
 *
 */
public interface ConfigurationManager {
    public void init(Node cfg)
    throws ConfigurationException;

    public String getName();

    public Configurable getConfigurable(String name);
    public Collection getConfigurableNames();

    public ConfigurableInfo getConfigurableInfo(String name);
    
    public void register(Configurable c, String name)
    throws ConfigurationException;
    
    public Object getProperty(String name)
    throws ConfigurationException;
    public void setProperty(String name, Object value)
    throws ConfigurationException;

    /**
     * The signature must match the parameter classes given when the operation was registered.
     */
    public Object invoke(String name, Object[] args, Class[] signature)
    throws ConfigurationException;
    
    public Configurable instantiate(
        String name, Object[] args, Class[] signature)
    throws ConfigurationException;
}
