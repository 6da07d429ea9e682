package org.cyvitix.config;

/**
 * Base of the metadata that a configurable registers: a name and a
 * description.
 *
 */
public class Info {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Gives, for example, "org.cyvitix.config.PropertyInfo[size,the size]".
     */
    public String toString() {
        StringBuffer msg = new StringBuffer(getClass().getName());
        msg.append('[').append(name).append(',').append(description);
        msg.append(']');
        return msg.toString();
    }

    public Info(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
