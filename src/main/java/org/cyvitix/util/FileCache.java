package org.cyvitix.util;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A cache for what is read from files, keyed by the file's location: a path
 * or a file: URL. An entry goes stale once its file changes on disk after the
 * entry was put, and get no longer returns it.
 */
public class FileCache extends LRUCache
{
  /** When each entry's file was last modified at the time it was put */
  private Map times;

  public Object put(Object key, Object value)
  {
    times.put(key, Long.valueOf(lastModified(key)));
    return super.put(key, value);
  }

  public Object get(Object key)
  {
    if (stale(key)) {
      remove(key);
      return null;
    }
    return super.get(key);
  }

  /** Drop the stale entries, then those beyond the capacity */
  public void purge()
  {
    Iterator it = keySet().iterator();
    while (it.hasNext())
      if (stale(it.next()))
	it.remove();
    times.keySet().retainAll(keySet());
    super.purge();
  }

  protected boolean stale(Object key)
  {
    Long time = (Long)times.get(key);
    return time != null && time.longValue() != lastModified(key);
  }

  /** 0 when the file does not exist */
  protected long lastModified(Object key)
  {
    String location = key.toString();
    File file;
    if (location.startsWith("file:"))
      file = new File(URI.create(location));
    else
      file = new File(location);
    return file.lastModified();
  }

  public FileCache()
  {
    times = new HashMap();
  }
}
