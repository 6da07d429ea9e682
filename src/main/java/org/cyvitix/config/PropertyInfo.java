/*
 * Describes a property by its type and by the names of its getter and optional setter methods,
 * which the manager calls by reflection.
 */
package org.cyvitix.config;

public class PropertyInfo extends Info {
    private Class type;
    private String getter;
    private String setter;
    
    public Class getType() {
        return type;
    }

    /**
     * The four-argument constructor leaves the setter null, which makes the property read-only.
     */
    public boolean writeable() {
        return setter != null;
    }
    
    public String getter() {
        return getter;
    }

    public String setter() {
        return setter;
    }
    
    public String toString() {
        return super.toString() + '[' + type + ','
            + getter + ',' + setter + ']';
    }

    public PropertyInfo(
        String name, String description, Class type, String getter)
    {
        super(name,description);
        this.type = type;
        this.getter = getter;
    }

    /**
     * The setter must take one parameter of exactly this type for setProperty to find it.
     */
    public PropertyInfo(
        String name, String description, Class type,
        String getter, String setter)
    {
        super(name,description);
        this.type = type;
        this.getter = getter;
        this.setter = setter;
    }

}
