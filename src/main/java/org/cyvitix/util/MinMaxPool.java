package org.cyvitix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationRegistry;
import org.cyvitix.config.PropertyInfo;

/**
 * A pool that keeps the number of free resources between a minimum and
 * a maximum. A background daemon thread periodically grows the pool while
 * too few resources are free and removes resources while too many are free.
 */
public class MinMaxPool extends Pool 
{
  private int min,max;
  private long sleepMillis;

  /**
   * Resource release. Ensure that the number of resources is
   * in the optimal range
   */
  public void release(Object resource) 
  {
    // The released resource is still in taken here, so freeing it would raise free() by one; once
    // max are already free it is dropped from the pool instead.
    if (free() >= max)
      remove(resource);
    else
      super.release(resource);
  }

  /**
   * Called by the grower thread, which catches the PoolException that grow() throws once the pool
   * holds capacity resources.
   */
  protected void adjustSize() 
  {
    while (free() < min)
      grow();

    // get() hands out a free resource and remove() then drops it from both lists, lowering free()
    // by one.
    while (free() > max)
      remove(get());
  }

  //
  // Setters and getters
  //
  public int getMinimumFree() 
  {
    return min;
  }

  public int getMaximumFree() {
    return max;
  }
  
  /**
   * Each setter checks only against the current value of the other bound. With the defaults 0 and
   * 100, minimumFree 150 is refused until maximumFree is raised first.
   */
  public void setMinimumFree(int minimum) 
  {
    if (minimum > max)
      throw new RuntimeException("minimumFree cannot be larger than maximumFree");

    min = minimum;
  }
    
  public void setMaximumFree(int maximum) 
  {
    if (min > maximum)
      throw new RuntimeException("minimumFree cannot be larger than maximumFree");

    max = maximum;
  }

  public long getSleep() 
  {
    return sleepMillis;
  }

  public void setSleep(long millis) 
  {
    sleepMillis = millis;
  }

  public void register(ConfigurationRegistry cr) throws ConfigurationException {
    super.register(cr);

    cr.register(new PropertyInfo("minimumFree",
				 "the lower threshold of free resources in the pool",
				 int.class,
				 "getMinimumFree",
				 "setMinimumFree"));

    cr.register(new PropertyInfo("maximumFree",
				 "the higher threshold of free resources in the pool",
				 int.class,
				 "getMaximumFree",
				 "setMaximumFree"));

    cr.register(new PropertyInfo("sleep",
				 "the number of milliseconds that the grower thread sleeps",
				 long.class,
				 "getSleep",
				 "setSleep"));
  }

  /** Give information about this pool. Overrides Object.toString() */
  public String toString() 
  {
    StringBuffer ret = new StringBuffer(super.toString());
    ret.append(" min: ").append(min).append(" max: ").append(max);
    return ret.toString();
  }

  /**
   * A daemon at minimum priority, so it never keeps the JVM alive.
   */
  private static class Grower extends Thread 
  {
    final MinMaxPool pool;

    public void run() {
      while (true) 
      {
	try 
	{
	  // An interrupt only cuts the sleep short; the size is adjusted anyway.
	  sleep(pool.sleepMillis);
	}
        catch (InterruptedException ie)
        {}
	    
	try
	{
	  pool.adjustSize();
	}
	catch (PoolException pe)
	{
	  // A full pool or a failed grow is tried again on the next round.
	}
      }
    }
	
    public Grower(MinMaxPool pool) 
    {
      this.pool = pool;
      setDaemon(true);
      setPriority(Thread.MIN_PRIORITY);
      start();
    }
  }

  //
  // constructors and initialization
  //
  private final void init() 
  {
    min = 0;
    max = 100;
    sleepMillis = 2000;
  }

  public MinMaxPool(String clazz) throws java.lang.ClassNotFoundException 
  {
    super(clazz);
    init();
    // init() must run first, because the started thread reads sleepMillis, min and max.
    grower = new Grower(this);
  }
    
  public MinMaxPool(Constructor c, Object[] args) 
  {
    super(c, args);
    init();
    grower = new Grower(this);
  }
    
  public MinMaxPool(Object o, Method m, Object[] args) 
  {
    super(o, m, args);
    init();
    grower = new Grower(this);
  }
    
  private Grower grower;
}
