/*
 * Implements the manager side of configuration. init reads a required name from XML, and register
 * hands each configurable to a ConfigurationHolder, which collects its metadata and then passes
 * the resulting ConfigurableInfo to the subclass's register hook. Property reads and writes,
 * operation calls and construction all look up metadata in the holder by a dotted name, cut off
 * the last part to find the owning configurable, and call the matching public method or
 * constructor by reflection. A missing metadata entry raises the matching NoSuch exception, and
 * reflection failures are wrapped in ConfigurationException.
 */
package org.cyvitix.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import org.cyvitix.util.Log;
import org.cyvitix.xml.NodeFinder;
import org.w3c.dom.Node;

/**
 * Base implementation of the <code>ConfigurationManager</code> interface.
 * Reads the manager name from XML and keeps track of configurables and
 * their metadata.
 *
 */
public abstract class AbstractConfigurationManager
    implements ConfigurationManager
{
    private String name;
    /**
     * The holder is given this manager so that nested configurables, registered from inside a
     * configurable's own register call, come back through register(Configurable,String) and reach
     * the subclass hook too.
     */
    protected ConfigurationHolder holder = new ConfigurationHolder(this);
    
    /**
     * Must run before getName or toString can give a non-null name; a node without a name element
     * fails here.
     */
    public void init(Node cfg) throws ConfigurationException {
        NodeFinder finder = new NodeFinder(null);
        name = finder.getElementValue(cfg,"name");
        if (name == null) {
            throw new ConfigurationException(
                "ConfigurationManager missing required element 'name'");
        }
    }

    public String getName() { return name; }

    public void register(Configurable c, String name)
    throws ConfigurationException
    {
        // Nested configurables registered during holder.register reach the subclass hook before
        // their parent, since the parent's info is passed on only after that call returns.
        ConfigurableInfo info = holder.register(c,name);
        register(info);
    }

    public abstract void register(ConfigurableInfo info)
    throws ConfigurationException;

    public Configurable getConfigurable(String name) {
        return holder.getConfigurable(name);
    }
    
    public ConfigurableInfo getConfigurableInfo(String configurableName)
    {
        return holder.getConfigurableInfo(configurableName);
    }

    public Object getProperty(String name) throws ConfigurationException {
        PropertyInfo info = holder.getPropertyInfo(name);
        if (info == null) {
            throw new NoSuchPropertyException(name);
        }
        // The property key is "<configurable>.<property>", so for "main.db.url" the owner is
        // "main.db".
        String cname = name.substring(0,name.lastIndexOf("."));
        Configurable configurable = holder.getConfigurable(cname);
        try {
            Method method = configurable.getClass().getMethod(
                info.getter(),(Class[])null);
            // The getter is called with no arguments; an exception it throws arrives as
            // InvocationTargetException and is wrapped.
            return method.invoke(configurable,(Object[])null);
        } catch (IllegalAccessException exc) {
            throw new ConfigurationException(exc);
        } catch (InvocationTargetException exc) {
            throw new ConfigurationException(exc);
        } catch (NoSuchMethodException exc) {
            throw new ConfigurationException(exc);
        }
    }

    public void setProperty(String name, Object value)
    throws ConfigurationException
    {
        PropertyInfo info = holder.getPropertyInfo(name);
        if (info == null) {
            throw new NoSuchPropertyException(name);
        }
        // Checked before any reflection; properties built with the four-argument PropertyInfo
        // constructor have no setter and always fail here.
        if (!info.writeable()) {
            throw new ConfigurationException(
                new IllegalAccessException(name + " not writeable"));
        }
        String cname = name.substring(0,name.lastIndexOf("."));
        Configurable configurable = holder.getConfigurable(cname);
        try {
            // The setter must take exactly the declared property type as its single parameter; a
            // value of another type makes invoke throw IllegalArgumentException, which is not
            // wrapped.
            Method method = configurable.getClass().getMethod(
                info.setter(),info.getType());
            method.invoke(configurable,new Object[]{value});
        } catch (IllegalAccessException exc) {
            throw new ConfigurationException(exc);
        } catch (InvocationTargetException exc) {
            throw new ConfigurationException(exc);
        } catch (NoSuchMethodException exc) {
            throw new ConfigurationException(exc);
        }
    }

    public Object invoke(String name, Object[] args, Class[] signature)
    throws ConfigurationException
    {
        Log.trace("invoke: " + name + " sig:" + signature);
        // The key is the name plus each parameter class name, so the signature must list the same
        // classes in the same order as at registration.
        OperationInfo info = holder.getOperationInfo(name,signature);
        if (info == null) {
            throw new NoSuchOperationException(name);
        }
        String cname = name.substring(0,name.lastIndexOf("."));
        // For "main.db.reset" this gives owner "main.db" and method "reset".
        String mname = name.substring(name.lastIndexOf(".") + 1);
        Configurable configurable = getConfigurable(cname);
        try {
            Method method = configurable.getClass().getMethod(
                mname,info.getSignature());
            return method.invoke(configurable,args);
        } catch (IllegalAccessException exc) {
            throw new ConfigurationException(exc);
        } catch (InvocationTargetException exc) {
            throw new ConfigurationException(exc);
        } catch (NoSuchMethodException exc) {
            throw new ConfigurationException(exc);
        }
    }

    public Configurable instantiate(String name, Object[] args,
        Class[] signature)
    throws ConfigurationException
    {
        Log.trace("instantiate: " + name + " sig:" +signature);
        ConstructorInfo info = holder.getConstructorInfo(name,signature);
        if (info == null) {
            throw new NoSuchConstructorException(name);
        }
        // The key ends in the registering class's name, which is the constructor's name.
        String cname = name.substring(0,name.length() - info.getName().length() - 1);
        // For key "main.db.pkg.Pool" with constructor name "pkg.Pool" (8 characters), 8 + 1
        // characters are cut, leaving "main.db".
        Configurable configurable = getConfigurable(cname);
        try {
            Constructor ctor = configurable.getClass().getConstructor(
                info.getSignature());
            // The new object has the registered instance's class but is not itself registered with
            // the holder.
            return (Configurable)ctor.newInstance(args);
        } catch (InstantiationException exc) {
            throw new ConfigurationException(exc);
        } catch (IllegalAccessException exc) {
            throw new ConfigurationException(exc);
        } catch (InvocationTargetException exc) {
            throw new ConfigurationException(exc);
        } catch (NoSuchMethodException exc) {
            throw new ConfigurationException(exc);
        }
    }

    /**
     * This is the holder's key set view, so it reflects later registrations.
     */
    public Collection getConfigurableNames() {
        return holder.getConfigurableNames();
    }

    /**
     * Gives, for example, "org.cyvitix.config.SimpleConfigurationManager[main]".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(getClass().getName());
        buf.append('[');
        buf.append(name);
        buf.append(']');
        return buf.toString();
    }

    protected AbstractConfigurationManager() {
    }
}
