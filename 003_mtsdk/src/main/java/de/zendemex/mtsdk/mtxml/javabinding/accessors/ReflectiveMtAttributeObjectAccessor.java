/*
 * Reads and writes the attribute objects an MtAttributeObjectCarrier holds by calling its getter
 * and its setter or add method through reflection. The factory createFromElement derives the
 * attribute class and carrier class from an MtXml schema element and builds an accessor. The
 * constructor then resolves the methods once for the declared carrier class. At use time the
 * cached methods serve that exact class, a subclass gets a fresh lookup, and the getter result is
 * normalized into an Iterable. Reflective failures are rethrown wrapped in a RuntimeException.
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlMtAttributeObjectAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementInstance;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementOccurrence;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementType;
import de.zendemex.mtsdk.mtxml.util.AttributeObjectAccessMethods;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class ReflectiveMtAttributeObjectAccessor implements MtXmlMtAttributeObjectAccessor {
  /**
   * Shared by every accessor and returned whenever a getter yields null.
   */
  private static final ArrayList<MtAttributeObject> EMPTY_LIST = new ArrayList<MtAttributeObject>(0);

  final Method getter, setter;

  /**
   * Derived from the getter of the declared carrier class only, yet they also steer results from
   * getters looked up for subclasses.
   */
  private final boolean isArray, isIterable, isMultiValued;

  Class<? extends MtAttributeObjectCarrier> carrierClass;

  /**
   * argumentClass is the parameter type used to find the setter or add method; attributeClass is
   * what createMtObjectInstance instantiates.
   */
  Class<? extends MtAttributeObject> argumentClass, attributeClass;

  private final String methodName;

  public ReflectiveMtAttributeObjectAccessor(final Class<? extends MtAttributeObjectCarrier> carrierClass,
    final Class<? extends MtAttributeObject> argumentClass, final Class<? extends MtAttributeObject> attributeClass,
    final String name, final boolean isMultiValued) throws SecurityException, NoSuchMethodException {
    super();
    getter = AttributeObjectAccessMethods.getGetterMethod(carrierClass, isMultiValued, name);
    // A multi-valued property is filled one object at a time through an add method, a single one
    // through a setter; lookup failures propagate as the declared exceptions.
    setter = isMultiValued ? AttributeObjectAccessMethods.getAddMethod(carrierClass, argumentClass, name)
      : AttributeObjectAccessMethods.getSetterMethod(carrierClass, argumentClass, name);
    final Class<?> returnType = getter.getReturnType();
    isArray = returnType.isArray();
    isIterable = Iterable.class.isAssignableFrom(returnType);
    this.isMultiValued = isMultiValued;
    methodName = name;
    this.carrierClass = carrierClass;
    this.argumentClass = argumentClass;
    this.attributeClass = attributeClass;
  }

  @Override
  public Class<? extends MtAttributeObject> getMtObjectClass() {
    return attributeClass;
  }

  @Override
  public MtAttributeObject createMtObjectInstance() {
    try {
      // Class.newInstance needs an accessible no-argument constructor; any failure is wrapped in a
      // RuntimeException.
      return attributeClass.newInstance();
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
  }

  private Method getSetterMethod(final Class<? extends MtAttributeObjectCarrier> carrierClass) throws SecurityException,
    NoSuchMethodException {
    // The identity check returns the method cached in the constructor; a subclass of the carrier
    // class gets a fresh lookup on every call, and an unrelated class is rejected.
    if (this.carrierClass == carrierClass) {
      return setter;
    }
    if (this.carrierClass.isAssignableFrom(carrierClass)) {
      if (isMultiValued) {
        return AttributeObjectAccessMethods.getAddMethod(carrierClass, argumentClass, methodName);
      }
      return AttributeObjectAccessMethods.getSetterMethod(carrierClass, argumentClass, methodName);
    }
    throw new IllegalArgumentException("Parent class is incompatible with expected carrier class");
  }

  private Method getGetterMethod(final Class<? extends MtAttributeObjectCarrier> carrierClass) throws SecurityException,
    NoSuchMethodException {
    if (this.carrierClass == carrierClass) {
      return getter;
    }
    if (this.carrierClass.isAssignableFrom(carrierClass)) {
      return AttributeObjectAccessMethods.getGetterMethod(carrierClass, isMultiValued, methodName);
    }
    throw new IllegalArgumentException("Parent class is incompatible with expected carrier class");
  }

  @Override
  public void setMtAttributeObject(final MtAttributeObjectCarrier parent, final MtAttributeObject attributeObject) {
    try {
      getSetterMethod(parent.getClass()).invoke(parent, attributeObject);
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public Iterable<? extends MtAttributeObject> getMtAttributeObjects(final MtAttributeObjectCarrier parent) {
    try {
      final Object gotten = getGetterMethod(parent.getClass()).invoke(parent);
      // The raw result becomes an Iterable: null gives the empty list, an array a fixed-size
      // Arrays.asList view, an Iterable is returned as is, and any other object a one-element
      // list.
      if (null == gotten) {
        return EMPTY_LIST;
      }
      if (isArray) {
        return Arrays.asList((MtAttributeObject[]) gotten);
      }
      if (isIterable) {
        return (Iterable<MtAttributeObject>) gotten;
      }
      return Collections.singletonList((MtAttributeObject) gotten);
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public static ReflectiveMtAttributeObjectAccessor createFromElement(final MtXmlSchemaElement node) {
    try {
      final MtXmlSchemaElementType owningType = node.getOwningType();
      // The attribute class always comes from the original node, even when a later affiliate
      // instance supplies the method names.
      final Class<? extends MtAttributeObject> elementClass = findClass(node);
      final Class<? extends MtAttributeObjectCarrier> carrierClass = MtXml.getMtOClassBySchemaElementTypeIgnoringExistingBinding(MtAttributeObjectCarrier.class, owningType, node.getSchema().getPluginClassLoader());
      MtXmlSchemaElementInstance instance = node.getElementInstance();
      // try each affiliate element in turn until an accessor can be created
      while (instance.hasAffiliateElement()) {
        try {
          return createFromElementInstance(instance, elementClass, carrierClass, owningType);
        } catch (final Exception e) {
          instance = instance.getAffiliateElement();
        }
      }
      // The last instance in the chain has no affiliate and is tried outside the loop, so its
      // failure is rethrown wrapped rather than swallowed.
      return createFromElementInstance(instance, elementClass, carrierClass, owningType);
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static ReflectiveMtAttributeObjectAccessor createFromElementInstance(
    final MtXmlSchemaElementInstance instance, final Class<? extends MtAttributeObject> elementClass,
    final Class<? extends MtAttributeObjectCarrier> carrierClass, final MtXmlSchemaElementType owningType)
    throws NoSuchMethodException {
    // Whether this instance's qualified name occurs as multi-valued in the owning type decides
    // between an add method and a setter.
    final MtXmlSchemaElementOccurrence occurence = owningType.getElement(instance.getQName());
    final MtXmlSchemaElement element = instance;
    final Class<? extends MtAttributeObject> objectClass = findClass(instance);
    // The instance's own class becomes argumentClass and the node's class attributeClass.
    return new ReflectiveMtAttributeObjectAccessor(carrierClass, objectClass, elementClass, element.getName(),
      occurence.isMultiValued());
  }

  private static Class<? extends MtAttributeObject> findClass(final MtXmlSchemaElement schemaElement) {
    final MtXmlSchemaElementType type = schemaElement.getType();
    Class<? extends MtAttributeObject> baseTypeClass = MtAttributeObject.class;
    // The base type's class, or MtAttributeObject when there is no base type or its lookup throws
    // ClassNotFoundException, is the first argument of the element lookup, whose failure is fatal.
    if (type.hasBaseType()) {
      final MtXmlSchemaElementType baseType = type.getBaseType();
      try {
        baseTypeClass = MtXml.getMtOClassBySchemaElementTypeIgnoringExistingBinding(MtAttributeObject.class, baseType, baseType.getSchema().getPluginClassLoader());
      } catch (ClassNotFoundException e) {
        // No class returned for base type
      }
    }
    try {
      return MtXml.getMtOClassBySchemaElement(baseTypeClass, schemaElement, schemaElement.getSchema().getPluginClassLoader());
    } catch (final ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }
}
