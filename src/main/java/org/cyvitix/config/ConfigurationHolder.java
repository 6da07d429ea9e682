/*
 * Keeps registered configurables and their metadata in four maps keyed by dotted names. register
 * wraps a configurable in an InfoManager, lets the configurable describe itself by calling back
 * into that registry, and then files it under its name. The InfoManager adds each property,
 * operation and constructor both to its own ConfigurableInfo and to the shared maps under
 * "<configurable>.<member>", with parameter class names appended for operations and constructors.
 * Nested configurables are sent back through the manager, so the manager sees every registration.
 */
package org.cyvitix.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds configurables and informational metadata, and has a helper class to
 * do much of the work (deriving information from a configurable when asked).
 *
 */
public class ConfigurationHolder {
    private static final String NAME_SEPARATOR = ".";

    private Map configurables;
    private Map properties;
    private Map operations;
    private Map constructors;
    /**
     * Used only to route nested registrations back through the manager.
     */
    private ConfigurationManager manager;
    
    public ConfigurableInfo register (
        Configurable c, String name)
        throws ConfigurationException
    {
        InfoManager info = new InfoManager(c,name);
        c.register(info);
        // Stored only after the callback, so getConfigurable(name) returns null while c is
        // registering; a repeated name replaces the earlier entry.
        configurables.put(info.getName(),info);
        return info;
    }

    public Configurable getConfigurable(String name) {
        InfoManager info = (InfoManager)configurables.get(name);
        return (info==null ? null : info.getConfigurable());
    }
    
    public ConfigurableInfo getConfigurableInfo(String name) {
        return (ConfigurableInfo)configurables.get(name);
    }

    public Collection getConfigurableNames() {
        return configurables.keySet();
    }
    
    public PropertyInfo getPropertyInfo(String name) {
        return (PropertyInfo)properties.get(name);
    }
    
    public OperationInfo getOperationInfo(
        String name, Class[] signature)
    {
        name = sigName(name,signature);
        return (OperationInfo)operations.get(name);
    }

    public ConstructorInfo getConstructorInfo(String name,
        Class[] signature)
    {
        name = sigName(name,signature);
        return (ConstructorInfo)constructors.get(name);
    }

    /**
     * Builds the signature key: ("reset", {int.class, String.class}) gives
     * "resetintjava.lang.String", while a null signature appends "void".
     */
    protected String sigName(String name, Class[] sig) {
        if (sig == null) {
            sig = new Class[] { void.class };
        }
        StringBuffer fq = new StringBuffer(name);
        for (int i = 0; i < sig.length; i++) {
            fq.append(sig[i].getName());
        }
        return fq.toString();
    }
    
    public ConfigurationHolder(ConfigurationManager manager) {
        this.manager = manager;
        configurables = new HashMap();
        properties = new HashMap();
        operations = new HashMap();
        constructors = new HashMap();
    }
    
    /**
     * Helper class which handles registrations for a Configurable.
     */
    private class InfoManager
        extends ConfigurableInfo
        implements ConfigurationRegistry
    {
        private Configurable c;
        
        public String register(Configurable c, String localname)
            throws ConfigurationException
        {
            // For owner "main" and local name "pool" the child is registered as "main.pool".
            String fqname = getName() + NAME_SEPARATOR + localname;
            manager.register(c,fqname);
            return fqname;
        }
        
        public void register(PropertyInfo info) {
            addProperty(info);
            // A second property with the same name under one owner overwrites the earlier map
            // entry.
            properties.put(getName() + NAME_SEPARATOR + info.getName(),info);
        }
        
        public void register(OperationInfo info) {
            addOperation(info);
            String name = getName() + NAME_SEPARATOR
                + sigName(info.getName(),info.getSignature());
            operations.put(name,info);
        }

        public void register(ConstructorInfo info) {
            // The constructor's name becomes the owner's class name; instantiate relies on this to
            // recover the owner's name from the key.
            info.setName(c.getClass().getName());
            addConstructor(info);
            String name = getName() + NAME_SEPARATOR
                + sigName(info.getName(),info.getSignature());
            constructors.put(name,info);
        }
        
        public Configurable getConfigurable() { return c; }

        public InfoManager(Configurable c, String name) {
            super(name);
            this.c = c;
        }
    }
}
