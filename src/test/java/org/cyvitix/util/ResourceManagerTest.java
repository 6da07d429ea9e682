/*
 * Tests the ResourceManager singleton's lookup of resources by name and by type. It also checks
 * that an OrphanClassLoader loads classes only from its own URLs, apart from the application's
 * loader.
 */
package org.cyvitix.util;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

public class ResourceManagerTest
{
  @Test
  public void looksUpResourcesByNameAndType() throws Exception
  {
    ResourceManager manager = ResourceManager.getInstance();
    Object pool = new Pool();
    // One resource is listed under two type names.
    manager.setResource("test.pool", pool, new String[] { "test.pools", "test.configurables" });
    assertSame(pool, manager.getResource("test.pool"));
    assertTrue(manager.getResourceNames().contains("test.pool"));
    assertTrue(manager.getResourcesByType("test.configurables").contains(pool));
    // An unknown type gives an empty collection, not null.
    assertTrue(manager.getResourcesByType("test.unknown").isEmpty());
    assertSame(Pool.class, ResourceManager.getClassForName("org.cyvitix.util.Pool"));
  }

  @Test
  public void orphanClassLoaderLoadsFromItsOwnUrls() throws Exception
  {
    // The location of the compiled main classes, so the orphan loader can find Pool there.
    URL classes = Pool.class.getProtectionDomain().getCodeSource().getLocation();
    OrphanClassLoader loader = new OrphanClassLoader(new URL[] { classes });
    Class pool = loader.load("org.cyvitix.util.Pool", true);
    assertSame(loader, pool.getClassLoader());
    // Loaded by its own loader, Pool is a different Class from the one the test sees.
    assertNotSame(Pool.class, pool);
    // A second load returns the class already defined, not a new one.
    assertSame(pool, loader.load("org.cyvitix.util.Pool", false));
    try {
      // java.lang.String is not among its URLs, and the loader does not fall back to another
      // loader for it.
      loader.load("java.lang.String", false);
      fail("not among its own URLs");
    } catch (ClassNotFoundException expected) {
    }
  }
}
