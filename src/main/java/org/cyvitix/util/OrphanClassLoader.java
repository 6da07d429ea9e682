/*
 * The load method skips parent delegation: it reuses a class this loader already defined,
 * otherwise it searches only its own URLs.
 */
package org.cyvitix.util;

import java.net.URL;
import java.net.URLClassLoader;

public class OrphanClassLoader extends URLClassLoader {
  public Class load(String name, boolean resolve) throws ClassNotFoundException {
    Class theClass = findLoadedClass(name);
    if (theClass == null) theClass = findClass(name);
    if (resolve) resolveClass(theClass);
    return theClass;
  }

  public OrphanClassLoader(URL[] urls) {
    super(urls);
  }
}
