/*
 * Tests LRUCache and FileCache, each wrapped in a SynchronizedCache: eviction by recent use, and
 * entries that go stale when their file changes.
 */
package org.cyvitix.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class CacheTest
{
  @Test
  public void lruCacheDropsTheLeastRecentlyUsed()
  {
    Cache cache = new SynchronizedCache(new LRUCache());
    cache.setCapacity(2);
    cache.put("a", "1");
    cache.put("b", "2");
    // Reading 'a' leaves 'b' as the least recently used, so putting 'c' evicts 'b'.
    cache.get("a");
    cache.put("c", "3");
    assertEquals(2, cache.size());
    assertFalse(cache.containsKey("b"));
    assertEquals("1", cache.get("a"));
    // Lowering the capacity purges at once; 'a' was read after 'c' was put, so 'c' is dropped and
    // 'a' stays.
    cache.setCapacity(1);
    assertEquals(1, cache.size());
    assertTrue(cache.containsKey("a"));
  }

  @Test
  public void fileCacheEntryGoesStaleWhenItsFileChanges() throws Exception
  {
    File file = File.createTempFile("cache", ".txt");
    file.deleteOnExit();
    write(file, "one");
    Cache cache = new SynchronizedCache(new FileCache());
    String url = file.toURI().toURL().toString();
    cache.put(url, "one");
    // The same file under a path key and under a file: URL key gives two separate entries.
    cache.put(file.getPath(), "one");
    assertEquals("one", cache.get(url));

    write(file, "two");
    // The timestamp is moved back so it differs from the one recorded at put, even where file
    // times are coarse.
    file.setLastModified(file.lastModified() - 5000);
    assertNull(cache.get(url));
    // get removed only the URL entry; the path entry is stale too, but it stays until purge.
    assertEquals(1, cache.size());
    cache.purge();
    assertTrue(cache.isEmpty());
  }

  static void write(File file, String text) throws Exception
  {
    FileWriter out = new FileWriter(file);
    out.write(text);
    out.close();
  }
}
