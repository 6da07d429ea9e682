/*
 * Wraps a Cache so that each Cache and Map call runs under this wrapper's monitor and is passed on
 * to the wrapped cache one call at a time. entrySet, keySet and values hand back the inner cache's
 * own collections, so only the call that fetches them is locked, not later use of them.
 */
package org.cyvitix.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationRegistry;

/**
 * Just sync all the methods on a Cache.
 */
public class SynchronizedCache implements Cache
{
  //
  // Implements Cache
  //
  public synchronized void setCapacity(int i) {
    cache.setCapacity(i);
  }
		

  public synchronized int getCapacity() {
    return cache.getCapacity();
  }

  public synchronized void purge() {
    cache.purge();
  }


  public synchronized void clear() {
    cache.clear();
  }
	

  public synchronized boolean containsKey(Object key) {
    return cache.containsKey(key);
  }


  public synchronized boolean containsValue(Object value) {
    return cache.containsValue(value);
  }


  public synchronized Set entrySet() {
    return cache.entrySet();
  }


  public synchronized Object get(Object o) {
    return cache.get(o);
  }


  public synchronized boolean isEmpty() {
    return cache.isEmpty();
  }


  public synchronized Set keySet() {
    return cache.keySet();
  }
	

  public synchronized Object put(Object key, Object value) {
    return cache.put(key, value);
  }
	

  public synchronized void putAll(Map map) {
    cache.putAll(map);
  }


  public synchronized Object remove(Object key) {
    return cache.remove(key);
  }

	
  public synchronized int size() {
    return cache.size();
  }


  public synchronized Collection values() {
    return cache.values();
  }

  /**
   * Not synchronized: registration goes straight to the wrapped cache.
   */
  public void register(ConfigurationRegistry cr) throws ConfigurationException {
    cache.register(cr);
  }

  private Cache cache;
  
  private final void init() {
    cache = null;
  }

  public SynchronizedCache(Cache cache) {
    init();
    // The given cache is stored as it is; with null, every delegating call throws
    // NullPointerException.
    this.cache = cache;
  }
}
