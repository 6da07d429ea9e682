/*
 * Holds what a manager records of one registered configurable: the dotted name given at
 * construction and three lists that addProperty, addOperation and addConstructor fill in call
 * order. getProperties and getOperations copy their lists into new arrays, so callers can't change
 * the lists. Subclasses supply the configurable itself.
 */
package org.cyvitix.config;

import java.util.ArrayList;
import java.util.List;

/**
 * What a manager knows of one registered configurable: its full dotted name
 * and the properties, operations and constructors it registered.
 *
 */
public abstract class ConfigurableInfo {
    private String name;
    private List properties;
    private List operations;
    private List constructors;

    public String getName() {
        return name;
    }

    public abstract Configurable getConfigurable();

    public void addProperty(PropertyInfo info) {
        properties.add(info);
    }

    public void addOperation(OperationInfo info) {
        operations.add(info);
    }

    public void addConstructor(ConstructorInfo info) {
        constructors.add(info);
    }

    public PropertyInfo[] getProperties() {
        return (PropertyInfo[])properties.toArray(new PropertyInfo[0]);
    }

    public OperationInfo[] getOperations() {
        return (OperationInfo[])operations.toArray(new OperationInfo[0]);
    }

    public ConfigurableInfo(String name) {
        this.name = name;
        // The lists start empty, so the getters return zero-length arrays until something is
        // added.
        properties = new ArrayList();
        operations = new ArrayList();
        constructors = new ArrayList();
    }
}
