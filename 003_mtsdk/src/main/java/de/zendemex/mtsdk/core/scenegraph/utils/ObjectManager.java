/*
 * Holds a flat list of objects of one base type, plus per-class sublists built on demand, so
 * callers can fetch all objects or only those of a given class as a typed array. A sublist for a
 * class is created on the first getAll(Class) call by filtering the flat list. After that, add and
 * remove keep every cached sublist in step. Sublists exist only for classes that have been
 * queried.
 */
package de.zendemex.mtsdk.core.scenegraph.utils;

import de.zendemex.mtsdk.mtos.util.ReflectionUtils;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ObjectManager<TYPE> {

  private final ArrayListWithAccessibleArray<TYPE> objects;
  /**
   * Cache from a queried class to the objects that are instances of it; entries are created only
   * by getAll(Class).
   */
  private final Map<Class<?>, ArrayListWithAccessibleArray<?>> objectsByClass = new HashMap<Class<?>, ArrayListWithAccessibleArray<?>>();

  @SuppressWarnings("unchecked")
  public ObjectManager(Class<TYPE> typeClass) {
    // The zero-length array created from typeClass carries the runtime element type into the list.
    objects = new ArrayListWithAccessibleArray<TYPE>((TYPE[]) Array.newInstance(typeClass, 0), 0);
  }

  public <T> void add(TYPE obj) {
    // Add object to map
    Set<Class<?>> classes = ReflectionUtils.getClasses(obj.getClass());
    for (Map.Entry<Class<?>, ArrayListWithAccessibleArray<?>> entry : objectsByClass.entrySet()) {
      if (classes.contains(entry.getKey())) {
        @SuppressWarnings("unchecked")
        Class<T> objectClass = (Class<T>) entry.getKey();
        @SuppressWarnings("unchecked")
        ArrayListWithAccessibleArray<T> objectList = (ArrayListWithAccessibleArray<T>) entry.getValue();
        objectList.add(objectClass.cast(obj));
      }
    }

    // Add object to list
    objects.add(obj);
  }

  public void remove(TYPE obj) {
    // Remove from map
    Set<Class<?>> interfaces = ReflectionUtils.getInterfaces(obj.getClass());
    for (Map.Entry<Class<?>, ArrayListWithAccessibleArray<?>> entry : objectsByClass.entrySet()) {
      // Matches either by the interface set or by isInstance, so the object leaves each cached
      // sublist whose class it belongs to.
      if (interfaces.contains(entry.getKey()) || entry.getKey().isInstance(obj)) {
        entry.getValue().remove(obj);
      }
    }

    // Remove from list
    objects.remove(obj);
  }

  public TYPE[] getAll() {
    return objects.getArray();
  }

  @SuppressWarnings("unchecked")
  public <T> T[] getAll(Class<T> cls) {
    // On a miss the sublist is built from the current objects and cached, so later add and remove
    // calls update it.
    ArrayListWithAccessibleArray<T> objects = (ArrayListWithAccessibleArray<T>) objectsByClass.get(cls);
    if (objects == null) {
      objects = generateList(cls);
      objectsByClass.put(cls, objects);
    }
    return objects.getArray();
  }

  @SuppressWarnings("unchecked")
  private <T> ArrayListWithAccessibleArray<T> generateList(Class<T> cls) {
    ArrayListWithAccessibleArray<T> list = new ArrayListWithAccessibleArray<T>((T[]) Array.newInstance(cls, 0), 0);
    for (TYPE obj : objects) {
      if (cls.isInstance(obj)) {
        list.add(cls.cast(obj));
      }
    }
    return list;
  }
}
