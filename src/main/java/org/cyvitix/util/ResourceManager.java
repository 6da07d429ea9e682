/*
 * Keeps one process-wide registry that maps names to resource objects, plus a list of objects for
 * each type name so they can be looked up by type. The setResource overloads that take types add
 * the object to each type's list first, then store it by name. Both maps are synchronized
 * wrappers, so single get and put calls need no outside lock.
 */
package org.cyvitix.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceManager
{
  /* The singleton pattern: */
  public static synchronized ResourceManager getInstance()
  {
    // Lazy creation: the method is synchronized, so two first callers cannot build two instances.
    if (me == null)
      me = new ResourceManager();
    
    return me;
  }
    
  /**
   * Get a resource
   */
  public Object getResource(String name)
  {
    return resources.get(name);
  }
    
  /**
   * Get all resource names
   */
  public Collection getResourceNames()
  {
    // Callers get a read-only view of the live key set, not a copy.
    return Collections.unmodifiableSet(resources.keySet());
  }

  /**
   * Get all resources of a given type
   */
  public Collection getResourcesByType(String name)
  {
    // Only types passed to setResource have a list; any other name gives an empty one.
    List list = (List)resourcesByType.get(name);
    return list == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(list);
  }
    
  /**
   * Put a resource in the resource registry
   */
  public Object setResource(String name, Object resource)
  {
    // Returns the resource previously stored under this name, or null if there was none.
    return resources.put(name, resource);
  }
    
  public Object setResource(String name, Object resource, String type)
  {
    addType(resource, type);
    return setResource(name, resource);
  }
    
  public Object setResource(String name, Object resource, String[] types)
  {
    // A type repeated in the array puts the resource into that type's list once for each repeat.
    for(int i = 0; i < types.length; i++)
      addType(resource, types[i]);
      
    return setResource(name, resource);
  }

  public Object setResource(String name, Object resource, Collection types)
  {
    Iterator it = types.iterator();
    while (it.hasNext()) addType(resource, (String)it.next());
    return setResource(name, resource);
  }
    
  // Maintain lookups by type
  protected synchronized void addType(Object resource, String type)
  {
    // A type's list is created the first time the type is used. The method is synchronized so that
    // two callers adding a new type cannot each create a list and lose one.
    List list = (List)resourcesByType.get(type);
    if (list == null) {
      list = Collections.synchronizedList(new LinkedList());
      resourcesByType.put(type, list);
    }
    list.add(resource);
  }
    
  /* Just a proxy to a loadClass */
  public static Class getClassForName(String className)
    throws ClassNotFoundException
  {
    try {
      // Any exception here, including a missing context class loader, is logged and then answered
      // by Class.forName, which uses this class's own loader.
      return Thread.currentThread().getContextClassLoader().loadClass(className);
    }
    catch(Exception exc) {
      Log.exception(exc, new StringBuffer("loading class: ").append(className).toString());
      return Class.forName(className);
    }
  }

  private static ResourceManager me = null;
  private Map resources;
  private Map resourcesByType;

  private ResourceManager()
  {
    resources = Collections.synchronizedMap(new HashMap());
    resourcesByType = Collections.synchronizedMap(new HashMap());
  }
}
