package org.cyvitix.config;

/**
 * A simple pass through to the ConfigurationManager's registry, which just
 * add the name of the owning Configurable to the name of a registered object.
 * An inner class can be used as the registry (is in ConfigurationHolder).
 *
 */
public interface ConfigurationRegistry {
    /**
     * Returns the full dotted name, owner name plus "." plus localname, under which c is
     * registered.
     */
    public String register(Configurable c, String localname)
    throws ConfigurationException;
    public void register(PropertyInfo info);
    public void register(OperationInfo info);
    public void register(ConstructorInfo info);
}
