/*
 * Turns a container tree into a deferred recipe of ObjectActions and later replays that recipe to
 * build a separate copy. The constructor calls read, which picks a class loader, loads the
 * matching schema, and lets copy walk the schema's element occurrences and attributes for each
 * object. For each object, copy records string property values, nested attribute objects, action
 * sub-steps, project animations and scripts, and child containers as steps. create calls process
 * on the root action, which instantiates each class and runs its steps in the order they were
 * recorded. The schema, loader, extension set and accessor cache are filled during read, and copy
 * relies on them.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Tries to get a clone of an {@link MtContainer}.
 *
 */
public class MtXmlCopyMachine {

    /**
     * Adds debug messages for unprocessed or unsupported objects and properties.
     */
    public static boolean PRINT_DEBUG_MESSAGES = Boolean.getBoolean("printCopyMachineDebugMessages");

    /**
     * Set by retrievePluginClassLoader before the schema is looked up, so plugin element classes
     * resolve through the project's loader.
     */
    private ClassLoader pluginClassLoader;
    /**
     * Stays null until read runs; copy, processProjectAttributeObjects and getSchemaElement all
     * dereference it.
     */
    private MtXmlSchema mtXmlSchema = null;
    /**
     * Runtime classes of MtExtension objects already met, so each extension's namespace is added
     * to the schema at most once per copy machine.
     */
    private final HashSet<Class<?>> extensions = new HashSet<Class<?>>();
    /**
     * Cache of attribute-object accessors filled lazily by getAttributeObjectAccessor, keyed by
     * the schema occurrence, so repeated occurrences reuse one reflective accessor.
     */
    private final HashMap<MtXmlSchemaElement, ReflectiveMtAttributeObjectAccessor> accessorsAttributeObject = new HashMap<MtXmlSchemaElement, ReflectiveMtAttributeObjectAccessor>();
    /**
     * Root recipe built once in the constructor; create replays it on every call.
     */
    private final ObjectAction<MtContainer> replayAction;

    /**
     * Creates a new instance, reads the container and stores the actions to replay
     * the generation of the mapped container.
     *
     * @param container represents the container to map.
     */
    public MtXmlCopyMachine(final MtContainer container) {
        // Reading happens eagerly, so a failure surfaces here as a RuntimeException, not later in
        // create.
        this.replayAction = read(container);
    }

    /**
     * Creates the mapped {@link MtContainer}.
     *
     * @return the {@link MtContainer} which was built, or <code>null</code> if replaying failed.
     * @see #MtXmlCopyMachine(MtContainer)
     */
    public MtContainer create() {
        // Any exception thrown while instantiating or applying a step is printed and turned into a
        // null return.
        try {
            return this.replayAction.process();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the container and transforms it to a tree of {@link ObjectAction}s.
     */
    public ObjectAction<MtContainer> read(final MtContainer container) {
        // Must run before the schema lookup, because MtXmlSchema.getInstance is keyed by the
        // loader chosen here.
        retrievePluginClassLoader(container);
        this.mtXmlSchema = MtXmlSchema.getInstance(this.pluginClassLoader);
        try {
            // A null parent makes getSchemaElement use the schema root for a project or the global
            // element for anything else; checked exceptions are wrapped so the constructor fails
            // unchecked.
            return copy(container, getSchemaElement(null, container));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One deferred step applied to an object that its ObjectAction has just instantiated.
     */
    public static abstract class ObjectSubAction<T extends MtObject> {
        public abstract void process(T object) throws Exception;
    }

    /**
     * A recipe for one object: the class to instantiate plus its steps, which may themselves
     * process nested recipes.
     */
    public static class ObjectAction<T extends MtObject> {
        Class<?> cls;
        ArrayList<ObjectSubAction<T>> subactions = new ArrayList<ObjectSubAction<T>>();

        public ObjectAction(final Class<?> cls) {
            this.cls = cls;
        }

        @SuppressWarnings("unchecked")
        public T process() throws Exception {
            // Requires an accessible no-argument constructor; each call makes a fresh instance, so
            // nested recipes also build new objects on every replay.
            final T obj = (T) cls.newInstance();
            // Steps run in insertion order, which follows copy's order: attribute objects, element
            // properties, attributes, action sub-steps, then children, then anything onFinishCopy
            // added.
            for (final ObjectSubAction<T> subaction : subactions) {
                subaction.process(obj);
            }
            return obj;
        }

        /**
         * Returns this so steps can be chained.
         */
        public ObjectAction<T> addSubAction(final ObjectSubAction<T> subaction) {
            this.subactions.add(subaction);
            return this;
        }
    }

    /**
     * Step that builds a nested attribute object from its own recipe and attaches it through the
     * accessor.
     */
    public static class MtAttributeSubAction<T extends MtObject>
            extends ObjectSubAction<T>
    {
        ObjectAction<?> subaction;
        ReflectiveMtAttributeObjectAccessor accessor;

        public MtAttributeSubAction(
                final ObjectAction<?> subaction, final ReflectiveMtAttributeObjectAccessor accessor)
        {
            this.subaction = subaction;
            this.accessor = accessor;
        }

        @Override
        public void process(final T object) throws Exception {
            // The casts hold because copy only creates this step inside its
            // MtAttributeObjectCarrier branch, with a recipe for an attribute object.
            this.accessor.setMtAttributeObject((MtAttributeObjectCarrier) object,
                (MtAttributeObject) this.subaction.process());
        }
    }

    /**
     * Holds a property value in the string form captured at read time.
     */
    private static class PropertySubAction<T extends MtObject> extends ObjectSubAction<T> {
        String value;
        PropertyAccessor accessor;

        public PropertySubAction(final String value, final PropertyAccessor accessor) {
            this.value = value;
            this.accessor = accessor;
        }

        @Override
        public void process(final T object) throws Exception {
            // Re-applies the captured value by handing the string back to the same accessor that
            // produced it.
            this.accessor.setValueByString(object, this.value);
        }
    }

    /**
     * Copies the object as a tree of ObjectActions.
     *
     * @param c        represents the {@link MtObject} to copy.
     * @param element  represents the instance of {@link MtXmlSchemaElement} defining the schema for the element.
     * @return the resulting {@link ObjectAction}.
     * @throws InstantiationException if creation of a mapped object fails.
     * @throws IllegalAccessException if class access fails.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T extends MtObject> ObjectAction<T> copy(final T c, final MtXmlSchemaElement element)
            throws InstantiationException, IllegalAccessException
    {
        // The runtime class is what replay instantiates and what the reflective fallback accessors
        // inspect.
        final Class<?> cls = c.getClass();

        // Marked objects produce no recipe; callers treat null as "skip" and log it when debug
        // messages are on.
        if (isDontGenerate(c)) {
            return null;
        }
        // Registers the extension's namespace the first time its class is seen.
        if (c instanceof MtExtension && !this.extensions.contains(cls)) {
            this.mtXmlSchema.addNamespace(MtXml.getMtNamespaceUriFromMtExtension((MtExtension)c));
            this.extensions.add(cls);
        }

        // Classification uses the root of the substitution chain, so an element whose affiliate
        // chain ends at an element named Container counts as a container even if its own name
        // differs.
        final boolean isProject = "MTProject".equals(getRootSubstituitionGroup(element.getElementInstance()).getName());
        final boolean isContainer = "Container".equals(getRootSubstituitionGroup(element.getElementInstance()).getName());
        final ObjectAction<T> objectAction = new ObjectAction<T>(cls);

        if (c instanceof MtAttributeObjectCarrier) {
            final MtAttributeObjectCarrier carrierSrc = (MtAttributeObjectCarrier) c;

            for (MtXmlSchemaElementOccurrence occurance : element.getElements()) {
                // process dedicated Project AttributeObjects (<Animation/> etc.)
                if (isProject && processProjectAttributeObjects(occurance, (MtProject) c, (ObjectAction) objectAction)) {
                    // Occurrences named Container also return true, so a project's children are
                    // copied by the child loop at the end, not as attribute objects.
                    continue;
                }

                // else process regular AttributeObjects
                if (!MtXml.isAttributeObjectName(occurance.getName())) continue;

                // The owning type is used below to find the occurrence that matches each actual
                // attribute object's element name.
                final MtXmlSchemaElementType owningType = occurance.getOwningType();
                final ReflectiveMtAttributeObjectAccessor accessor = getAttributeObjectAccessor(occurance);

                // The accessor returns the attribute objects the source currently holds for this
                // occurrence; marked ones are skipped.
                for (final MtAttributeObject attributeObject : accessor.getMtAttributeObjects(carrierSrc)) {
                    if (isDontGenerate(attributeObject)) continue;

                    // Recurses with the schema element resolved under the current element, falling
                    // back to the global definition.
                    final ObjectAction<?> oa = copy(attributeObject, getSchemaElement(element, attributeObject));

                    if (oa != null) {
                        final MtXmlSchemaElementOccurrence schemaElement = owningType.getElement(MtXml.getElementQNameByMtObject(attributeObject));
                        // An attribute object is kept if its element has an affiliate, if it is
                        // required, or if its recipe records at least one step. An optional,
                        // non-substitutable one with nothing to set is dropped.
                        if (schemaElement.getElementInstance().hasAffiliateElement() || schemaElement.isRequiredValue() || oa.subactions.size() > 0) {
                            objectAction.addSubAction(new MtAttributeSubAction<T>(oa, accessor));
                        }
                    } else if (PRINT_DEBUG_MESSAGES) {
                        System.out.println("Attribute object was not cloned: " + attributeObject);
                    }
                }
            }
        }

        // process Element properties

        for (MtXmlSchemaElementOccurrence occurance : element.getElements()) {
            // The occurrence type selects the fallback accessors used when no node binding exists.
            MtXmlSchemaElementType occuranceType = occurance.getType();

            if (MtXml.isPropertyName(occurance.getName())) {

                MtXmlJavaBinding binding = occurance.getMtXmlJavaBinding();
                PropertyAccessor accessor = null;

                // Normal path: the schema's property binding supplies the accessor directly.
                if (binding instanceof MtXmlNodePropertyBindingFactory.Binding) {

                    accessor = ((MtXmlNodePropertyBindingFactory.Binding)binding).getAccessor();

                } else if("rotation".equals(occurance.getName()) && "rotationType".equals(occuranceType.getName())) {

                    // Fallback for a rotation property of rotationType: a reflective accessor on
                    // the path "rotation".
                    try {
                        accessor = ReflectivePropertyAccessor.createInstance(cls, occuranceType, new String[]{ "rotation" });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if("scale".equals(occurance.getName()) && "doubleMinMaxType".equals(occuranceType.getName())) {

                    try {
                        // For a scale of doubleMinMaxType, the nested min and max paths are
                        // recorded as separate steps next to the scale accessor itself. If
                        // creation fails, accessor may remain null and only a debug message
                        // follows.
                        accessor = ReflectivePropertyAccessor.createInstance(cls, occuranceType, new String[]{ "scale" });
                        copyProperty(c, objectAction, occurance,
                                ReflectivePropertyAccessor.createInstance(cls, occuranceType, new String[]{ "scale", "min" }));
                        copyProperty(c, objectAction, occurance,
                                ReflectivePropertyAccessor.createInstance(cls, occuranceType, new String[]{ "scale", "max" }));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Runs for every property occurrence; with a null accessor it records nothing and
                // only logs.
                copyProperty(c, objectAction, occurance, accessor);

            }
        }


        // process Element attributes

        for (MtXmlSchemaAttribute attr : element.getAttributes()) {
            // Attributes use only the node binding; there are no reflective fallbacks for them.
            MtXmlJavaBinding binding = attr.getMtXmlJavaBinding();
            PropertyAccessor accessor = null;

            if (binding instanceof MtXmlNodePropertyBindingFactory.Binding) {

                accessor = ((MtXmlNodePropertyBindingFactory.Binding)binding).getAccessor();

            }

            copyProperty(c, objectAction, attr, accessor);
        }

        // Action sub-steps are captured now as plain values, so replay adds them in source order
        // without reading the source again.
        if (c instanceof Action) {
            final Action actionSrc = (Action) c;
            for (final Action.SubAction subAction : actionSrc.getSubActions()) {
                final String href = subAction.getHref();
                if (subAction instanceof Action.Animation) {
                    final Action.Animation animation = (Action.Animation)subAction;
                    final boolean nonInterruptible = animation.isNonInterruptible();
                    final boolean isDurationSet = animation.isDurationSet();
                    // Copied into final locals at read time; later changes to the source action do
                    // not affect the copy.
                    final int duration = animation.getDuration();

                    objectAction.addSubAction(new ObjectSubAction<T>() {
                        @Override
                        public void process(final T object) throws Exception {
                            // Chooses the overload by whether a duration was set; for example, a
                            // set duration of 500 replays as addAnimation(href, nonInterruptible,
                            // 500), and an unset one omits the duration.
                            if (isDurationSet) {
                                ((Action) object).addAnimation(href, nonInterruptible, duration);
                            } else {
                                ((Action) object).addAnimation(href, nonInterruptible);
                            }
                        }
                    });
                    // Skips the script check for animations; sub-actions that are neither
                    // animation nor script are not recorded.
                    continue;
                }
                if (subAction instanceof Action.Script) {
                    objectAction.addSubAction(new ObjectSubAction<T>() {
                        @Override
                        public void process(final T object) throws Exception {
                            ((Action) object).addScript(href);
                        }
                    });
                }
            }
        }

        // Children are walked only for project or container elements; the cast relies on such
        // objects being MtContainer.
        if (isProject || isContainer) {
            final MtContainer containerSrc = (MtContainer) c;

            // Each child gets its own recipe now; it is processed only when the parent's step
            // runs, after the parent's earlier steps.
            for (final MtContainer child: containerSrc.getChildrenArray()) {
                final ObjectAction<MtContainer> childDst =
                        copy(child, getSchemaElement(element, child));
                if (childDst != null) {
                    // Each replay builds a new child instance and attaches it with addChild in
                    // source order.
                    objectAction.addSubAction(new ObjectSubAction<T>() {
                        @Override
                        public void process(final T object) throws Exception {
                            ((MtContainer) object).addChild(childDst.process());
                        }
                    });
                } else if (PRINT_DEBUG_MESSAGES) {
                    System.out.println("Container was not cloned: " + child);
                }
            }
        }
        // Runs once per copied object, nested ones included, after all built-in steps are
        // recorded, so steps added here run last.
        onFinishCopy(objectAction, c);
        return objectAction;
    }

    /**
     * Hook that does nothing by default; overriders can append steps to objectAction.
     */
    protected <T extends MtObject> void onFinishCopy(final ObjectAction<T> objectAction, final T c) {
    }

    /**
     * Objects implementing either marker interface are never copied.
     */
    private <T extends MtObject> boolean isDontGenerate(final T c) {
        return ((c instanceof DontGenerateAttributeObject) ||
                (c instanceof DontGenerateContainer));
    }

    private ReflectiveMtAttributeObjectAccessor getAttributeObjectAccessor(
            final MtXmlSchemaElementOccurrence occurance)
    {
        // Looks up the cached accessor and creates and stores one on the first miss.
        ReflectiveMtAttributeObjectAccessor accessor =
                this.accessorsAttributeObject.get(occurance);
        if (accessor == null) {
            accessor = ReflectiveMtAttributeObjectAccessor.createFromElement(occurance);
            this.accessorsAttributeObject.put(occurance, accessor);
        }

        return accessor;
    }

    /**
     * Returns true when the occurrence is fully handled here, so copy's loop skips its generic
     * attribute-object handling. Container, Animation and Script return true; any other name
     * returns false.
     */
    private <T extends MtObject> boolean processProjectAttributeObjects(
            final MtXmlSchemaElementOccurrence occurance, final MtProject c, final ObjectAction<MtProject> objectAction)
            throws InstantiationException,
            IllegalAccessException {
        if ("Container".equals(occurance.getName())) {
            return true;
        } else if ("Animation".equals(occurance.getName())) {
            // Each project animation is cast to Animation and copied with the Animation occurrence
            // as its schema element.
            for (final MtAnimation mtAnimation : c.getAnimations()) {
                final Animation animationSrc = (Animation)mtAnimation;
                final ObjectAction<Animation> animationOA = copy(animationSrc, occurance);

                if (animationOA != null) {
                    // Only script-reference sub-animations get an extra step here; it adds a new
                    // AnimationScriptRef built from the captured init, anim and finish references.
                    for (final Animation.MtSubAnimation subAnimation : animationSrc.getSubAnimationes()) {
                        if (subAnimation instanceof Animation.MtAnimationScriptRef) {
                            final Animation.MtAnimationScriptRef animationScriptRef =
                                    (Animation.MtAnimationScriptRef)subAnimation;
                            animationOA.addSubAction(new ObjectSubAction<Animation>() {
                                @Override
                                public void process(final Animation object) throws Exception {
                                    object.addSubAnimation(new AnimationScriptRef(
                                            animationScriptRef.getInitRef(), animationScriptRef.getAnimRef(), animationScriptRef.getFinishRef()));
                                }
                            });
                        }
                    }

                    objectAction.addSubAction(new ObjectSubAction<MtProject>() {
                        @Override
                        public void process(final MtProject object) throws Exception {
                            // The animation recipe runs only when the project's step runs, so each
                            // replay adds a freshly built animation.
                            object.addAnimation(animationOA.process());
                        }
                    });
                }
            }
            return true;
        } else if ("Script".equals(occurance.getName())) {
            for (final MtScript script : c.getScripts()) {
                final Script scriptSrc = (Script)script;
                // Script text is captured at read time and set on the copy by an extra step after
                // its other recorded steps.
                final String scriptText = scriptSrc.getScriptText();
                final ObjectAction<Script> scriptOA = copy(scriptSrc, occurance);
                // Marked scripts yield a null recipe and are skipped.
                if (scriptOA == null) continue;
                scriptOA.addSubAction(new ObjectSubAction<Script>() {
                    @Override
                    public void process(final Script object) throws Exception {
                        object.setScriptText(scriptText);
                    }
                });
                objectAction.addSubAction(new ObjectSubAction<MtProject>() {
                    @Override
                    public void process(final MtProject object) throws Exception {
                        object.addScript(scriptOA.process());
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the root of the substituition group of
     * a {@link MtXmlSchemaElementInstance}.
     *
     * @param instance the {@link MtXmlSchemaElementInstance} to find the root of.
     * @return the root of the substituition group as a {@link MtXmlSchemaElementInstance}.
     */
    private MtXmlSchemaElementInstance getRootSubstituitionGroup(MtXmlSchemaElementInstance instance) {

        while (instance.hasAffiliateElement()) instance = instance.getAffiliateElement();
        // Follows affiliate links to the end of the chain; for A to B to C it returns C, and an
        // instance without an affiliate returns itself.
        return instance;
    }

    /**
     * Gets the {@link MtXmlSchemaElementInstance} of a child.
     *
     * @param parent represents the parent {@link MtXmlSchemaElement}.
     * @param child  represents the {@link MtObject} to find the instance for.
     */
    private MtXmlSchemaElementInstance getSchemaElement(final MtXmlSchemaElement parent, final MtObject child) {

        // A project always maps to the schema root, whatever the parent.
        if (child instanceof MtProject) {
            return this.mtXmlSchema.getRootElement();
        }

        final QName qName = MtXml.getElementQNameByMtObject(child);
        MtXmlSchemaElementInstance instance = null;

        // The parent's local occurrence is tried first, then the global element; a null parent
        // goes straight to the global lookup, and null comes back if neither has the name.
        if (parent != null) {
            final MtXmlSchemaElementOccurrence occurance = parent.getElement(qName);
            if (occurance != null) {
                instance = occurance.getElementInstance();
            }
        }
        if (instance == null) {
            instance = this.mtXmlSchema.getGlobalElement(qName);
        }
        return instance;

    }

    /**
     * Records the value of a property read by a {@link PropertyAccessor}
     * unless it is default or not set.
     *
     * @param c         the {@link MtObject} to read the property from.
     * @param oa        the {@link ObjectAction} for processing.
     * @param node      the {@link MtXmlSchemaNode} representing the property
     * @param accessor  the {@link PropertyAccessor} of the property, or <code>null</code> if unsupported.
     */
    private <T extends MtObject> void copyProperty(
            final T c, final ObjectAction<T> oa, final MtXmlSchemaNode<?> node,
            final PropertyAccessor accessor)
    {

        // A null accessor means no step is recorded, only an optional debug line.
        if (accessor != null) {
            // Default or unset values record no step, so the new object keeps the default it got
            // from its constructor.
            final String value = accessor.getValueStringOrNullIfDefaultOrNotSet(c);
            if (value != null) {
                oa.addSubAction(new PropertySubAction<T>(value, accessor));
            }
        } else if (PRINT_DEBUG_MESSAGES) {
            System.out.println("Unsupported property binding: " + node);
        }
    }

    /**
     * Retrieves the plugin classloader based on a container's associated
     * {@link MtProject}.
     *
     * @param container the {@link MtContainer} to retrieve the classloader from.
     */
    private void retrievePluginClassLoader(final MtContainer container) {

        // A container attached to a project uses that project's plugin loader; a detached one uses
        // the default loader.
        final MtProject project = container.getProject();

        if (project != null) {
            this.pluginClassLoader = project.getPluginClassLoader();
        } else {
            this.pluginClassLoader = MtXml.DEFAULT_PLUGIN_LOADER;
        }
    }

    /**
     * Declares a processing unit of the copy machine.
     */
    private interface CopyMachineElement {

        /**
         * Copies <code>src</code> element instance to an
         * equivalent element instance as <code>dst</code> and
         * returns the modified element instance.
         * @param src         the element to copy.
         * @param dst         the target to copy into.
         * @param instance    the schema element describing the current context.
         */
        <T extends MtObject> T copy(final T src, final T dst, final MtXmlSchemaElement instance);

    }
}
