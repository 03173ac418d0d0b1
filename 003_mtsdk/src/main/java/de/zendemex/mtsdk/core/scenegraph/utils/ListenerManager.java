/*
 * Keeps listeners in an ObjectManager and, on each run, hands every registered listener to a
 * caller-supplied ListenerHandler, which decides what call the listener receives.
 */
package de.zendemex.mtsdk.core.scenegraph.utils;

public class ListenerManager<TYPE> {

  public interface ListenerHandler<TYPE> {
    void call(TYPE listener, Object...args);
  }
  
  private final ObjectManager<TYPE> objectManager;
  private final ListenerHandler<TYPE> listenerHandler;

  public ListenerManager(Class<TYPE> cls, ListenerHandler<TYPE> listenerHandler) {
    this.objectManager = new ObjectManager<TYPE>(cls);
    this.listenerHandler = listenerHandler;
  }
  
  // Add listener
  public <T> void register(TYPE l) {
    objectManager.add(l);
  }

  // Remove listener
  public void unregister(TYPE l) {
    objectManager.remove(l);
  }
  
  // Process listeners
  public void run(Object...args) {
  	// Every listener gets the same varargs array unchanged, so they all see identical arguments.
  	for(TYPE obj : objectManager.getAll()) {
  		listenerHandler.call(obj,args);
  	}
  }
}
