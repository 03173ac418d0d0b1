/*
 * Makes a deep copy of a scene-graph container tree by following the MtXml schema rather than the
 * objects' own copy logic. copyMtXmlContainer picks a plugin class loader from the container's
 * project, loads the schema for that loader and resolves the root schema element. The recursive
 * copy then creates a fresh instance of each object's exact class. It fills that instance with
 * attribute objects, property values and XML attributes through the schema's Java bindings,
 * rebuilds action sub-actions, and for projects and containers copies the children. The loaded
 * schema, the set of registered extension classes and the accessor cache are kept in fields and
 * shared by every copy made with the same instance.
 */
package de.zendemex.mtsdk.plugin.experimental.marker;

import de.zendemex.mtsdk.core.animation.MtAnimation;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtScript;
import de.zendemex.mtsdk.mtos.Action;
import de.zendemex.mtsdk.mtos.Animation;
import de.zendemex.mtsdk.mtos.Script;
import de.zendemex.mtsdk.mtxml.DontGenerateAttributeObject;
import de.zendemex.mtsdk.mtxml.DontGenerateContainer;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlSchema;
import de.zendemex.mtsdk.mtxml.animation.AnimationScriptRef;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ReflectiveMtAttributeObjectAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.ReflectivePropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.bindings.MtXmlNodePropertyBindingFactory;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaAttribute;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementInstance;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementOccurrence;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElementType;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaNode;
import de.zendemex.mtsdk.util.QName;

import java.util.HashMap;
import java.util.HashSet;

public class MtXmlCopyMachineDirect {

    /**
     * Read once when the class loads, from the system property printCopyMachineDebugMessages. When
     * true, skipped objects and unsupported bindings are printed to standard output instead of
     * being dropped silently.
     */
    public static boolean PRINT_DEBUG_MESSAGES = Boolean.getBoolean ("printCopyMachineDebugMessages");

    private ClassLoader pluginClassLoader;

    /**
     * Null until a public copy call sets it, so the private copy methods depend on
     * copyMtXmlContainer having run first.
     */
    private MtXmlSchema mtXmlSchema = null;
    /**
     * Extension classes whose namespace was already added to the schema, so addNamespace runs at
     * most once per class.
     */
    private final HashSet<Class<?>> extensions = new HashSet<Class<?>> ();

    /**
     * Lazily filled cache of reflective accessors per schema occurrence, so each accessor is built
     * once and reused for later objects.
     */
    private final HashMap<MtXmlSchemaElement, ReflectiveMtAttributeObjectAccessor> accessorsAttributeObject = new HashMap<MtXmlSchemaElement, ReflectiveMtAttributeObjectAccessor> ();

    public MtContainer copyMtXmlContainer (MtContainer container) {
        return copyMtXmlContainer (container, true);
    }

    /**
     * The class loader must be chosen before the schema lookup, because the schema instance
     * depends on it. The null parent makes getSchemaElement return the root element for a project,
     * or a global element otherwise. Checked reflection exceptions are rethrown wrapped in
     * RuntimeException.
     */
    public MtContainer copyMtXmlContainer (MtContainer container, boolean copyContainerChildren) {
        retrievePluginClassLoader (container);
        mtXmlSchema = MtXmlSchema.getInstance (pluginClassLoader);

        try {
            return copy (container, getSchemaElement (null, container), copyContainerChildren);
        }
        catch (Exception e) {
            throw new RuntimeException (e);
        }
    }

    /**
     * Always copies children; the only path by which nested containers and project animations or
     * scripts are copied.
     */
    @SuppressWarnings("unchecked")
    private <T extends MtObject> T copy (final T source, final MtXmlSchemaElement element) throws InstantiationException,
                                                                                                  IllegalAccessException {
        return copy (source, element, true);
    }

    /**
     * Works in a fixed order: attribute objects, properties, XML attributes, action sub-actions,
     * then children. Returns null for objects marked as not to be generated, and callers treat
     * null as "skip this one".
     */
    @SuppressWarnings("unchecked")
    private <T extends MtObject> T copy (final T source, final MtXmlSchemaElement element, boolean copyContainerChildren) throws InstantiationException,
                                                                                                                                 IllegalAccessException {
        final Class<?> cls = source.getClass();

        if (isDontGenerate (source)) {
            return null;
        }

        // The extension's namespace must be known to the schema before its elements are resolved
        // further down this call.
        if (source instanceof MtExtension) {
            if (!extensions.contains (cls)) {
                mtXmlSchema.addNamespace (MtXml.getMtNamespaceUriFromMtExtension ((de.zendemex.mtsdk.core.scenegraph.model.MtExtension)source));
                extensions.add (cls);
            }
        }

        // Follows the substitution group chain to its head, so any element that substitutes,
        // directly or through others, for MTProject or Container counts as a project or container
        // here.
        final boolean isProject = "MTProject".equals (getRootSubstituitionGroup (element.getElementInstance ()).getName ());
        final boolean isContainer = "Container".equals (getRootSubstituitionGroup (element.getElementInstance ()).getName ());

        // Needs an accessible no-argument constructor. Failures surface as InstantiationException
        // or IllegalAccessException and end up in the RuntimeException of copyMtXmlContainer.
        final T target = (T)cls.newInstance();

        if (source instanceof MtAttributeObjectCarrier) {
            final MtAttributeObjectCarrier carrierSrc = (MtAttributeObjectCarrier)source;
            final MtAttributeObjectCarrier carrierDst = (MtAttributeObjectCarrier)target;

            // First pass handles only attribute objects. For projects, the Container, Animation
            // and Script occurrences are consumed by processProjectAttributeObjects and skipped
            // here.
            for (MtXmlSchemaElementOccurrence occurance : element.getElements()) {
                if (isProject && processProjectAttributeObjects (occurance, (MtProject)source, (MtProject)target)) {
                    continue;
                }

                if (MtXml.isAttributeObjectName (occurance.getName())) {
                    final ReflectiveMtAttributeObjectAccessor accessor = getAttributeObjectAccessor (occurance);
                    for (MtAttributeObject attributeObject : accessor.getMtAttributeObjects (carrierSrc)) {
                        if (isDontGenerate (attributeObject)) {
                            continue;
                        }

                        // Each attribute object is copied recursively, with its schema element
                        // looked up under the current element. A null copy is not set on the
                        // target.
                        MtAttributeObject attributeObjectDst = copy (attributeObject, getSchemaElement (element, attributeObject), true);
                        if (attributeObjectDst != null) {
                            accessor.setMtAttributeObject (carrierDst, attributeObjectDst);
                        }
                        else {
                            if (PRINT_DEBUG_MESSAGES) {
                                System.out.println ("Attribute object was not cloned: " + attributeObject);
                            }
                        }
                    }
                }
            }
        }

        // Second pass handles properties. The accessor comes from a node property binding,
        // otherwise from the rotation or scale special cases. When it stays null, copyProperty
        // only reports the property.
        for (MtXmlSchemaElementOccurrence occurance : element.getElements ()) {
            final MtXmlSchemaElementType occuranceType = occurance.getType ();

            if (MtXml.isPropertyName (occurance.getName())) {
                final MtXmlJavaBinding binding = occurance.getMtXmlJavaBinding ();
                PropertyAccessor accessor = null;
                if (binding instanceof MtXmlNodePropertyBindingFactory.Binding) {
                    accessor = ((MtXmlNodePropertyBindingFactory.Binding)binding).getAccessor ();
                }
                else if ("rotation".equals (occurance.getName()) && "rotationType".equals (occuranceType.getName())) {
                    try {
                        String[] path = new String[] {"rotation"};
                        accessor = ReflectivePropertyAccessor.createInstance (cls, occuranceType, path);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if ("scale".equals (occurance.getName()) && "doubleMinMaxType".equals (occuranceType.getName())) {
                    try {
                        {
                            String[] path = new String[] {"scale"};
                            accessor = ReflectivePropertyAccessor.createInstance (cls, occuranceType, path);
                        }
                        {
                            String[] path = new String[] {"scale", "min"};
                            copyProperty (source, target, occurance, ReflectivePropertyAccessor.createInstance (cls, occuranceType, path));
                        }
                        {
                            String[] path = new String[] {"scale", "max"};
                            copyProperty (source, target, occurance, ReflectivePropertyAccessor.createInstance (cls, occuranceType, path));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                copyProperty (source, target, occurance, accessor);
            }
        }

        // XML attributes are copied only when they use a node property binding; every other
        // binding is reported as unsupported.
        for (MtXmlSchemaAttribute attr : element.getAttributes ()) {
            final MtXmlJavaBinding binding = attr.getMtXmlJavaBinding ();
            PropertyAccessor accessor = null;
            if (binding instanceof MtXmlNodePropertyBindingFactory.Binding) {
                accessor = ((MtXmlNodePropertyBindingFactory.Binding)binding).getAccessor ();
            }

            copyProperty (source, target, attr, accessor);
        }

        // Rebuilds sub-actions on the target instead of sharing them. Animations keep their href
        // and non-interruptible flag, and keep their duration only when one was set. Sub-actions
        // that are neither animations nor scripts are not carried over.
        if (source instanceof Action) {
            Action actionSrc = (Action)source;
            Action actionDst = (Action)target;

            for (Action.SubAction subAction : actionSrc.getSubActions ()) {
                if (subAction instanceof Action.Animation) {
                    Action.Animation animation = (Action.Animation)subAction;
                    if (animation.isDurationSet ()) {
                        actionDst.addAnimation (animation.getHref (), animation.isNonInterruptible (), animation.getDuration ());
                    }
                    else {
                        actionDst.addAnimation (animation.getHref (), animation.isNonInterruptible ());
                    }
                }
                else if (subAction instanceof Action.Script) {
                    actionDst.addScript (subAction.getHref ());
                }
            }
        }

        // The flag stops the copy only at the top level. Nested children go through the
        // two-argument copy, which always passes true.
        if (copyContainerChildren && (isProject || isContainer)) {
            final MtContainer containerSrc = (MtContainer)source;
            final MtContainer containerDst = (MtContainer)target;

            for (MtContainer child : containerSrc.getChildrenArray ()) {
                final MtContainer childDst = copy (child, getSchemaElement (element, child));
                if (childDst != null) {
                    containerDst.addChild (childDst);
                }
                else {
                    if (PRINT_DEBUG_MESSAGES) {
                        System.out.println ("Container was not cloned: " + child);
                    }
                }
            }
        }

        return target;
    }

    /**
     * Both marker interfaces exclude an object from copying.
     */
    private <T extends MtObject> boolean isDontGenerate (T object) {
        return (object instanceof DontGenerateAttributeObject) || (object instanceof DontGenerateContainer);
    }
    
    /**
     * The cache is keyed by occurrence; a miss builds the accessor from the occurrence and stores
     * it.
     */
    private ReflectiveMtAttributeObjectAccessor getAttributeObjectAccessor (final MtXmlSchemaElementOccurrence occurance) {
        ReflectiveMtAttributeObjectAccessor accessor = accessorsAttributeObject.get (occurance);
        if (accessor == null) {
            accessor = ReflectiveMtAttributeObjectAccessor.createFromElement (occurance);
            accessorsAttributeObject.put (occurance, accessor);
        }

        return accessor;
    }
    
    /**
     * Returns true when the occurrence was handled here, so the caller skips its generic
     * attribute-object handling. Container returns true without copying anything, because children
     * are copied at the end of copy.
     */
    private boolean processProjectAttributeObjects (final MtXmlSchemaElementOccurrence occurance, final MtProject source, final MtProject target) throws InstantiationException, IllegalAccessException {
        if ("Container".equals (occurance.getName ())) {
            return true;
        }
        else if ("Animation".equals (occurance.getName ())) {
            for (MtAnimation mtAnimation : source.getAnimations()) {
                Animation animationSrc = (Animation) mtAnimation;
                // Every project animation must be an Animation instance, or this cast throws
                // ClassCastException.
                Animation animationDst = copy (animationSrc, occurance);
                if (animationDst == null) {
                    continue;
                }

                // Only script-reference sub-animations are carried over, each rebuilt as a new
                // AnimationScriptRef with the same init, anim and finish refs.
                for (Animation.MtSubAnimation subAnimation : animationSrc.getSubAnimationes()) {
                    if (subAnimation instanceof Animation.MtAnimationScriptRef) {
                        Animation.MtAnimationScriptRef animationScriptRef = (Animation.MtAnimationScriptRef) subAnimation;
                        animationDst.addSubAnimation (new AnimationScriptRef (animationScriptRef.getInitRef (), animationScriptRef.getAnimRef (), animationScriptRef.getFinishRef ()));
                    }
                }
                target.addAnimation (animationDst);
            }
            return true;
        }
        else if ("Script".equals (occurance.getName ())) {
            for (MtScript mtScript : source.getScripts()) {
                Script scriptSrc = (Script) mtScript;
                Script scriptDst = copy (scriptSrc, occurance);
                if (scriptDst == null) {
                    continue;
                }
                // The script text is set explicitly after the schema-driven copy.
                scriptDst.setScriptText (scriptSrc.getScriptText());
                target.addScript (scriptDst);
            }
            
            return true;
        }
        
        return false;
    }

    /**
     * Walks the affiliate links up to the head of the substitution group. An element without an
     * affiliate is its own root.
     */
    private MtXmlSchemaElementInstance getRootSubstituitionGroup (final MtXmlSchemaElementInstance instance) {
        MtXmlSchemaElementInstance rootInstance = instance;

        while (rootInstance.hasAffiliateElement ()) {
            rootInstance = rootInstance.getAffiliateElement ();
        }

        return rootInstance;
    }

    /**
     * Projects always map to the schema root. Other objects are looked up by type QName, first
     * among the parent's child elements and then among the global elements. The result is null if
     * neither has the name.
     */
    private MtXmlSchemaElementInstance getSchemaElement (final MtXmlSchemaElement parent, final MtObject child) {
        if (child instanceof MtProject) {
            return mtXmlSchema.getRootElement ();
        }

        QName qName = MtXml.getTypeQNameByMtObject (child);

        MtXmlSchemaElementInstance instance = null;

        if (parent != null) {
            MtXmlSchemaElementOccurrence occurance = parent.getElement (qName);

            if (occurance != null) {
                instance = occurance.getElementInstance ();
            }
        }

        if (instance == null) {
            instance = mtXmlSchema.getGlobalElement (qName);
        }

        return instance;
    }

    /**
     * A container that is not attached to a project falls back to the default plugin loader.
     */
    private void retrievePluginClassLoader (final MtContainer container) {
        MtProject project = container.getProject ();

        if (project != null) {
            pluginClassLoader = project.getPluginClassLoader ();
        }
        else {
            pluginClassLoader = MtXml.DEFAULT_PLUGIN_LOADER;
        }
    }

    /**
     * Values are carried as strings. Null means default or not set, and then the target keeps
     * whatever its constructor gave it.
     */
    private <T extends MtObject> void copyProperty (T source, T target, MtXmlSchemaNode<?> node, PropertyAccessor accessor) {
        if (accessor != null) {
            String value = accessor.getValueStringOrNullIfDefaultOrNotSet (source);

            if (value != null) {
                accessor.setValueByString (target, value);
            }
        }
        else if (PRINT_DEBUG_MESSAGES) {
            System.out.println ("Unsupported property binding: " + node);
        }
    }

    private interface CopyMachineElement {
        public <T extends MtObject> T copy (T sr, T target, final MtXmlSchemaElement element);
    }

}
