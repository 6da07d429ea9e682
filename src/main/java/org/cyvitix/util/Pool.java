package org.cyvitix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cyvitix.config.Configurable;
import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationRegistry;
import org.cyvitix.config.OperationInfo;
import org.cyvitix.config.PropertyInfo;

/**
 * A pool is a list of resources.
 * To create a resource pool, you must first determine a way to create these 
 * resources. This can be done by specifying a class name, a Method object or
 * a Constructor object. A resource pool will then, if necessary, create new
 * objects of which the resources consist.
 *
 * The class has built in functions to get resources from the pool and to give
 * them back when done.
 *
 * Finally, a resource pool is created with a specific capacity and it will not
 * grow beyond this capacity. However, resources can be removed with the 
 * "remove" method
 */
public class Pool implements Configurable
{
  /**
   * Get the names of the arguments
   */
  private final String getArgs() {
    // Class names of the arguments, joined by commas. Null or empty args gives "".
    if (args != null && args.length >= 1) {
      StringBuffer ret = new StringBuffer(args[0].getClass().getName());
      for (int i = 1; i < args.length; i++)
	ret.append(',').append(args[i].getClass().getName());
      return ret.toString();
    }
    return "";
  }

  

  /**
   * Gets the name of the method to grow the pool
   */
  private final String getGrowMethod() {
    // NONE, or any other unknown value, falls through to "static".
    switch (growMethod) {
    case CLASSNAME: return new StringBuffer("class: ").append(resourceClass.getName()).toString();
    case FACTORY_METHOD: {
      StringBuffer ret = new StringBuffer("method: ");
      if (object == null)
	ret.append(method.getDeclaringClass().getName());
      else
	ret.append(object.getClass().getName());
      ret.append('.').append(method.getName()).append('(').append(getArgs()).append(')');
      return ret.toString();
    }
    case CONSTRUCTOR:{
      StringBuffer ret = new StringBuffer("constructor: ");
      ret.append(ctor.getName()).append('(').append(getArgs()).append(')');
      return ret.toString();
    }
    }
    return "static";
  }
	
  /** Get the number of resources in the pool */
  public int size() { return resources.size(); };
    
  /** Get the number of free resources in the pool */
  public int free() {
    // taken only ever holds pool members, since remove() and clear() empty both collections
    // together.
    return resources.size() - taken.size();
  }
    
  /** Basic system information */
  public String toString() 
  { 
    StringBuffer msg = new StringBuffer(getClass().getName());
    msg.append(' ').append(getGrowMethod()).
	append(" size: ").
	append(size()).
	append(" free: ").
	append(free());

    return msg.toString();
  }
       
  /**
   * Grow the pool. Will attempt to add a new resource
   */
  public void grow() {
    // The three reflective failures below are logged and rethrown as PoolException. For
    // InvocationTargetException the message carries the exception thrown by the factory or
    // constructor itself.
    if (resources.size() >= capacity)
      throw new PoolException("maximum capacity reached");

    Object resource = null;
	
    try {
      switch (growMethod) {
      case CLASSNAME:
	// Class.newInstance needs an accessible no-argument constructor.
	resource = resourceClass.newInstance();
	break;
			
      case FACTORY_METHOD:
	resource = method.invoke(object, args);
	break;
			
      case CONSTRUCTOR:
	resource = ctor.newInstance(args);
	break;
			
      default:
	// Obviously, this will only get called when an inheriting class
	// does not implement the grow method
	throw new PoolException("no more resources in pool - not growable");
      }
    } catch (java.lang.InstantiationException e) {
      Log.exception(e, "failed to grow pool");
      throw new PoolException(new StringBuffer("failed to grow pool: ").
			      append(e).toString());
    } catch (java.lang.IllegalAccessException e) {
      Log.exception(e,  "failed to grow pool");
      throw new PoolException(new StringBuffer("failed to grow pool: ").
			      append(e).toString());
    } catch (java.lang.reflect.InvocationTargetException e) {
      Log.exception(e,  "failed to grow pool");
      Log.exception(e.getTargetException(), "nested exception");
      throw new PoolException(new StringBuffer("failed to grow pool: ").
			      append(e.getTargetException()).toString());
    }
    resources.add(resource);
  }
    
  /** add several resources in one step. The same as calling grow() several times */
  public void grow(int num)
  {
    // Stops at the first failing grow(); resources added before it stay in the pool.
    for (int i = 0; i < num; i++)
      grow();
  }

  /**
   * Round-robin cursor. It wraps to 0 when pos has run past the end, which also happens after
   * removals shrink the list.
   */
  protected synchronized int nextIndex() {
    if (pos >= resources.size())
      pos = 0;
    return pos++;            
  }
    
  /**
   * True when an untaken resource exists, or when one more could be created. A failed grow() is
   * logged rather than thrown, so the caller just sees false.
   */
  protected boolean resourceAvailable() {
    if (taken.size() < resources.size())
      return true;

    if (resources.size() >= capacity)
      return false;
    
    try {
      grow();
      return true;
    }
    catch(Exception e) {
      Log.exception(e);
      Log.error("Pool::resourceAvailable()", e.toString());
      return false;
    }	
  }
    
  /**
   * Add a resource object to the pool.
   * If the pool exceeds its capacity, a PoolException is thrown
   */
  public void add(Object resource) {
    if (size() >= capacity) 
      throw new PoolException("exceeded maximum capacity!");

    resources.add(resource);
  }
    
  /**
   * Get an available resource.
   * An add attempt is made before getting, so the attempt to get a resource
   * may actually result in the pool being grown
   *
   * @return <code>Object</code> a resource that is available to this pool
   * @throws <code>PoolException</code> if no resource is currently available
   */
  public synchronized Object get() throws PoolException {

    int retries = 0;
    
    // Gives up with PoolException on the (retry+1)th failed check. The defaults of 8 and 1000 ms
    // mean about 8 seconds of waiting. An interrupt only logs and keeps waiting.
    while (!resourceAvailable()) {
      Log.warning("Pool::get()", "no free resources...");
      if (++retries > retry)
	throw new PoolException(new StringBuffer("resource unavailable, tried ").
				append(retry).append(" times").toString());
      try {
	Thread.currentThread().sleep(sleep);
      }
      catch(InterruptedException ie) {
	Log.warning("Pool::get", ie.toString());
      }
    }
        
    // Scanning continues where the previous get() stopped, so resources are handed out in
    // rotation.
    Object o = resources.get(nextIndex());
    while(taken.contains(o)) o = resources.get(nextIndex());
    taken.add(o);
    return o;
  }
    
  /** Give a resource back to the pool */
  public void release(Object o) 
  {
    // Releasing an object that is not taken has no effect.
    taken.remove(o);
  }
    
  /** Remove the resource from this pool */
  public synchronized void remove(Object o) 
  {
    resources.remove(o);
    taken.remove(o);
  }
    
  /** Clear this pool completely */
  public synchronized void clear() 
  {
    resources.clear();
    taken.clear();
  }

  //
  // Accessor functions
  //
  public int getCapacity()
  {
    return capacity;
  }

  public void setCapacity(int num)
  {
    // Does not touch existing resources; only later grow() and add() calls compare against it.
    capacity = num;
  }

  public int getRetry()
  { 
    return retry;
  }

  public void setRetry(int num)
  {
    retry = num;
  }

  public long getWait()
  {
    return sleep;
  }

  public void setWait(long millis)
  {
    sleep = millis;
  }

  public void register(ConfigurationRegistry cr) throws ConfigurationException {
    // size and free have a getter only, so they are read-only properties.
    cr.register(new PropertyInfo("size",
				 "the total number of resources currently in the pool",
				 int.class,
				 "size"));
    cr.register(new PropertyInfo("free",
				 "the number of free resources currently in the pool",
				 int.class,
				 "free"));
    cr.register(new PropertyInfo("capacity",
				 "the maximum capacity of the pool",
				 int.class,
				 "getCapacity", 
				 "setCapacity"));
    cr.register(new PropertyInfo("retry",
				 "the number of retries before giving up on creating a resource",
				 int.class,
				 "getRetry", 
				 "setRetry"));
    cr.register(new PropertyInfo("wait",
				 "the number of milliseconds to wait after failing to create a resource",
				 long.class,
				 "getWait", 
				 "setWait"));
    

    cr.register(new OperationInfo("clear",
				  "clear all resources from the pool",
				  null, 
				  null));

    cr.register(new OperationInfo("grow",
				  "increase the number of resources in the pool by one",
				  null, 
				  null));
  }

  //
  // Members
  //
  protected List resources;
  protected Set taken;
  protected int pos, growMethod, capacity;
  private int retry;
  
  private long sleep;
  
  //
  // Fields that describe the growth method
  //

  // Static growth. No method to try to create new objects and add them.
  protected static final int NONE = 0;

  //Class name specified
  protected static final int CLASSNAME = 1;

  // Factory method specified
  protected static final int FACTORY_METHOD = 2;

  // Constructor specified
  protected static final int CONSTRUCTOR = 3;

  protected Class resourceClass;
  protected Method method;
  protected Object object;
  protected Object[] args;
  protected Constructor ctor;

  //
  // Constructors and initialization
  //
  private final void init() {
    retry = 8;
    sleep = 1000;
    capacity = 100; //default capacity is 100 resources
  }

  public Pool() 
  {
    init();
    // Each single call on these wrappers is atomic; sequences of calls are not.
    resources = Collections.synchronizedList(new ArrayList());
    taken = Collections.synchronizedSet(new HashSet());
    pos = 0;
  }
    
  /** Use java.lang.Class.forName() to create resources */
  public Pool(String clazz) throws java.lang.ClassNotFoundException 
  {
    // this() sets up the collections and defaults before the growth method is recorded.
    this();
    growMethod = CLASSNAME;
    resourceClass = Class.forName(clazz);
  }

  public Pool(Constructor c, Object[] args) 
  {
    this();
    this.ctor = c;
    this.args = args;
    this.growMethod = CONSTRUCTOR;
  }

   /**
    * Specify a method of constructing Resource objects.
    * @param factoryMethod		The factory method that generates resource objects
    * @param owner		The object on which the method is invoked
    * @param methodArgs	The arguments passed to this method
    */
	public Pool(Object owner, Method factoryMethod, Object[] methodArgs) {
		this();
		this.method = factoryMethod;
		object = owner;
		args = methodArgs;
		growMethod = FACTORY_METHOD;
	}
}
