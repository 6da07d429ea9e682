package org.cyvitix.util;

import java.util.Map;

import org.cyvitix.config.Configurable;

/**
 * A configurable map that holds at most its capacity of entries.
 */
public interface Cache extends Map, Configurable
{
  public void setCapacity(int capacity);

  public int getCapacity();

  /** Drop the entries this cache no longer wants to hold */
  public void purge();
}
