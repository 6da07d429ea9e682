package org.cyvitix.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationRegistry;
import org.cyvitix.config.OperationInfo;
import org.cyvitix.config.PropertyInfo;

/**
 * A cache that holds at most its capacity of entries and drops the least
 * recently used entry first.
 */
public class LRUCache extends LinkedHashMap implements Cache
{
  private int capacity;

  /**
   * Called by put; the map is kept in access order, so the eldest entry is
   * the least recently used one.
   */
  protected boolean removeEldestEntry(Map.Entry eldest)
  {
    return size() > capacity;
  }

  public void setCapacity(int num)
  {
    capacity = num;
    purge();
  }

  public int getCapacity()
  {
    return capacity;
  }

  /** Drop the least recently used entries beyond the capacity */
  public void purge()
  {
    Iterator it = keySet().iterator();
    while (size() > capacity) {
      it.next();
      it.remove();
    }
  }

  /**
   * A SynchronizedCache hands its registry on to the cache it wraps, so only
   * members that every Cache has are registered here.
   */
  public void register(ConfigurationRegistry cr) throws ConfigurationException {
    cr.register(new PropertyInfo("size",
				 "the number of entries in the cache",
				 int.class,
				 "size"));
    cr.register(new PropertyInfo("capacity",
				 "the maximum number of entries in the cache",
				 int.class,
				 "getCapacity",
				 "setCapacity"));

    cr.register(new OperationInfo("purge",
				  "drop the entries the cache no longer holds",
				  null,
				  null));

    cr.register(new OperationInfo("clear",
				  "drop all entries from the cache",
				  null,
				  null));
  }

  public LRUCache()
  {
    super(16, 0.75f, true);
    capacity = 100; //default capacity is 100 entries
  }
}
