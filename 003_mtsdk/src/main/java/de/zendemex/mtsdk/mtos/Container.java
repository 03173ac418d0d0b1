/*
 * Implements a rectangular scene-graph node that owns position, dimension, transform and style
 * attribute objects, fills its own rectangle when drawn, and keeps its children in a list ordered
 * from back to front for focus and painting. Position setters pass through checkRestriction, which
 * clamps the node against its parent and reports each correction as an action message that the
 * project distributes. Visibility is held as a local flag plus a cached effective flag, which is
 * recomputed on attach and on visibility changes and pushed down to visible descendants. Gestures,
 * generic attribute objects and actions are all stored through the base class attribute-object
 * registry. The "extent of" container list is computed lazily from two mtqueries and cached until
 * either query changes.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.animation.MtRunningAnimation;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.query.MtQueryParser;
import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.base.MtContainerBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.mtxml.util.StringUtil;
import de.zendemex.mtsdk.query.QueryParser;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

public class Container extends MtContainerBase
        implements MtContainer, MtIdTranslationAware, MtEffectiveVisibilityAwareObject
{
    /**
     * Used only to report mtquery syntax errors while the extent containers are computed.
     */
    private static final Logger	log	= Logger.getLogger(Container.class.getCanonicalName());

    /**
     * A single parser shared by every container; mtQuery parses the query string on each call and
     * runs the parsed query against the calling container.
     */
    private static final MtQueryParser mtQueryParser = new QueryParser();

    /**
     * The four default attribute objects are registered with the base class in the constructor, so
     * replacing one must go through its setter to keep that registration in step with the field.
     */
    protected Position position = new Position();

    protected Dimension dimension = new Dimension();

    protected Transform transform = new Transform();

    protected ContainerStyle style = new ContainerStyle();

    /**
     * Null until a class is set or added; getClasses reports both null and an empty list as null.
     */
    protected List<String> classesList = null;

    protected String id = null;

    /**
     * When the parent has this flag set, checkRestriction inverts the bounding-box rule for its
     * children: they must cover the parent instead of staying inside it.
     */
    private boolean masking = false;

    /**
     * The local flag only; whether ancestors are visible is tracked separately by the effective
     * visibility logic.
     */
    private boolean visible = true;

    /**
     * visible and all parent chain also visible
     */
    private boolean effectivelyVisible = false;

    // our current running animation (if any)
    private final AtomicReference<MtRunningAnimation> currentRunningAnimation = new AtomicReference<MtRunningAnimation>(
            null);

    // represents the list of children in anti focus order
    private final ArrayListWithAccessibleArray<MtContainer> childrenInAntiFocusOrder = new ArrayListWithAccessibleArray<MtContainer>(
            MtContainer.EMPTY_ARRAY, 0);

    // we ignore calls to giveFocusTo if this value is true
    private boolean childrenFocusFixed;

    // auto generated id counter
    private static int nextId = 0;

    private String name;

    private String description;

    /**
     * Only stored and returned through isLog and setLog here.
     */
    private boolean enableLogging;

    /** mtquery for the "extent of" check, run against the project (see {@link #expand}) */
    private String extent = "";

    /** mtquery to use as "containers subtree" part of "extent of", run against this container (see {@link #expand}) */
    private String extentSubTreeAndMe = "";

    /** desktop-points-value by which containment checks should be stretched. */
    private double expand = 0.0;

    /**
     * if not {@code null} consists of the set of containers this Container should be in "extent of" check along with
     * itself. null means not yet calculated.
     */
    protected List<MtContainer> extentContainers = null;

    /**
     * Only stored and exposed through its accessors here.
     */
    private boolean dontTouchChildren = false;

    /**
     * Ids come from one static counter shared by all containers, so successive default-constructed
     * containers get "auto_generated_id0", "auto_generated_id1" and so on.
     */
    public Container()
    {
        this("auto_generated_id" + Integer.toString(nextId++));
    }

    /**
     * Registers position, dimension, transform and style as attribute objects so the base class
     * knows about them from the start; the id is taken as given, with no uniqueness check here.
     */
    public Container(String id)
    {
        this.id = id;

        addAttributeObject(position);
        addAttributeObject(dimension);
        addAttributeObject(transform);
        addAttributeObject(style);
    }

    /**
     * The base class attach runs first. After it, the namespace is registered and effective
     * visibility is computed, because only now is the parent chain known. setVisible defers this
     * computation until the container is live, so this call is what first sets the cached flag.
     */
    @Override
    protected void onAttach(MtProject mtProject)
    {
        super.onAttach(mtProject);

        // register the namespace of this container with the project
        mtProject.addNamespaceOfContainer(this);

        checkEffectivelyVisibleAndPropagate();
    }

    /**
     * Once the canvas is ready, the current position is clamped against the parent a first time,
     * and then ACTION_INIT is announced.
     */
    @Override
    protected void onInit(MtCanvas mtCanvas)
    {
        super.onInit(mtCanvas);

        checkRestriction();
        sendMessage("ACTION_INIT");
    }

    @Override
    protected void onDestroy(GLPriorityExecutionService glExecutionService)
    {
        super.onDestroy(glExecutionService);
        // Sent after the base class teardown; sendMessage drops it without error if the container
        // no longer has a project.
        sendMessage("ACTION_DESTROY");
    }

    @Override
    protected void onDetach(MtProject mtProject)
    {
        super.onDetach(mtProject);
    }

    /**
     * The mask is the container's own rectangle from the local origin to width and height, so it
     * relies on this container's transform having been applied to the canvas already.
     */
    @Override
    public void drawMask(MtCanvas canvas)
    {
        float width = (float) getWidth();
        float height = (float) getHeight();
        canvas.rect(0, 0, width, height);
    }

    @Override
    public void onDraw(MtCanvas canvas)
    {
        super.onDraw(canvas);

        // Combines the style fill alpha with the inherited effective alpha and rounds to 0..255;
        // for example, fill alpha 1.0 and effective alpha 0.5 give 127.5 + 0.5, which truncates to
        // 128.
        final int alpha = (int) (getFillAlpha() * getEffectiveAlpha() * 255.0 + 0.5);
        // A fully transparent fill is skipped unless masking is active, in which case the
        // rectangle is still drawn.
        if (alpha != 0 || canvas.isMaskingActive()) {
            final int fillColor = getFillColor();
            canvas.fill(fillColor, alpha);
            float width = (float) getWidth();
            float height = (float) getHeight();

            // Blending is switched on only for partial alpha and switched off again right after
            // the rectangle, so it never stays enabled for later drawing.
            boolean needsBlending = alpha != 255;
            if (needsBlending) {
                canvas.setBlendingEnabled(true);
            }

            canvas.rect(0, 0, width, height);

            if (needsBlending) {
                canvas.setBlendingEnabled(false);
            }
        }
    }

    /**
     * The order is fixed: the subclass hook, then the before-listeners, then this container's own
     * transform built from position and size, then the after hook and the after-listeners. Because
     * the method is final, subclasses can change the transform only through the two hooks.
     */
    @Override
    public final void transform(MtCanvas canvas)
    {
        onBeforeTransform(canvas);
        fireListener(MtToBeTransformedBeforeContainer.class, this, canvas);
        transform.transform(canvas, getPosX(), getPosY(), getWidth(), getHeight());
        onAfterTransform(canvas);
        fireListener(MtToBeTransformedAfterContainer.class, this, canvas);
    }

    /**
     * Will be called before any container specific transforms are done. May be overriden in subclasses.
     */
    protected void onBeforeTransform(MtCanvas canvas)
    {
        // do nothing by default
    }

    /**
     * Will be called after any container specific transforms are done. May be overriden in subclasses.
     */
    protected void onAfterTransform(MtCanvas canvas)
    {
        // do nothing by default
    }

    /**
     * Double dispatch: the visitor receives this container and decides itself whether to descend
     * into the children.
     */
    @Override
    public void acceptMtContainerVisitor(MtContainerVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Returns the live list, not a copy. The last element is the front-most child, which is the
     * one that giveFocusTo moves to the end.
     */
    @Override
    public ArrayListWithAccessibleArray<MtContainer> getChildrenInAntiFocusOrder()
    {
        return childrenInAntiFocusOrder;
    }

    /**
     * The base class hook runs before the check, and a project can never become a child. A new
     * child is appended at the end of the list, so it starts out in front of its siblings.
     */
    @Override
    protected void onAddChild(MtContainer mtContainer)
    {
        super.onAddChild(mtContainer);
        if (mtContainer instanceof MtProject) {
            throw new UnsupportedOperationException();
        }

        this.childrenInAntiFocusOrder.add(mtContainer);
    }

    @Override
    protected void onRemoveChild(MtContainer mtContainer)
    {
        super.onRemoveChild(mtContainer);
        // Keeps the focus-order list in step with the base class child registry.
        this.childrenInAntiFocusOrder.remove(mtContainer);
    }

    @Override
    public MtQueryResultSet mtQuery(String query) throws MtQuerySyntaxError
    {
        // The query is parsed again on every call, and a syntax error propagates to the caller as
        // MtQuerySyntaxError.
        return mtQueryParser.parse(query).query(this);
    }

    /**
     * Registered MtIdTranslationAware listeners receive the translator first, and the subclass
     * hook runs after them; the method is final so that this order is kept.
     */
    @Override
    public final void translateIds(MtIdTranslator idTranslator)
    {
        fireEvent(MtIdTranslationAware.class, idTranslator);
        onTranslateIds(idTranslator);
    }

    /**
     * May be overidden in {@link Container} subclasses to get action on {@link #translateIds(MtIdTranslator)}.
     */
    protected void onTranslateIds(MtIdTranslator translator)
    {
        // do nothing by default
    }

    /**
     * The old object is removed from the attribute registry before the new one is added. Null is
     * accepted and leaves no position registered, but getPosX and the other getters read the field
     * directly, so they need a non-null value.
     */
    @Override
    public void setPosition(Position position)
    {
        if (this.position != null) {
            removeAttributeObject(this.position);
        }
        this.position = position;
        if (this.position != null) {
            addAttributeObject(this.position);
        }
    }

    @Override
    public Position getPosition()
    {
        return position;
    }

    /**
     * Same swap as setPosition: the old dimension is removed from the registry and the new one is
     * registered.
     */
    @Override
    public void setDimension(Dimension dimension)
    {
        if (this.dimension != null) {
            removeAttributeObject(this.dimension);
        }
        this.dimension = dimension;
        if (this.dimension != null) {
            addAttributeObject(this.dimension);
        }
    }

    @Override
    public Dimension getDimension()
    {
        return dimension;
    }

    /**
     * Same swap as setPosition, applied to the transform that holds rotation, scale, anchor and
     * restriction flags.
     */
    @Override
    public void setTransform(Transform transform)
    {
        if (this.transform != null) {
            removeAttributeObject(this.transform);
        }
        this.transform = transform;
        if (this.transform != null) {
            addAttributeObject(this.transform);
        }
    }

    @Override
    public Transform getTransform()
    {
        return transform;
    }

    /**
     * Same swap as setPosition, applied to the style that holds fill colour and the alpha values.
     */
    @Override
    public void setContainerStyle(ContainerStyle containerStyle)
    {
        if (this.style != null) {
            removeAttributeObject(this.style);
        }
        this.style = containerStyle;
        if (this.style != null) {
            addAttributeObject(this.style);
        }
    }

    @Override
    public ContainerStyle getContainerStyle()
    {
        return style;
    }

    /**
     * An object cannot be both a gesture and a generic attribute object. Before the new gesture is
     * added, at most one existing gesture whose class is a superclass or subclass of the new one
     * is removed. For example, adding an instance of a subclass of G replaces an installed G.
     * Unrelated gestures are kept.
     */
    @Override
    public void addMtGesture(MtGesture gesture)
    {
        if (gesture instanceof MtGenericAttributeObject) {
            throw new IllegalArgumentException("MtGesture and MtGenericAttributeObject are incompatible");
        }

        for (MtGesture g : getAttributeObjects(MtGesture.class)) {
            if (g.getClass().isAssignableFrom(gesture.getClass()) || gesture.getClass().isAssignableFrom(g.getClass())) {
                removeMtGesture(g);
                // Only the first related gesture found is removed.
                break;
            }
        }

        addAttributeObject(gesture);
    }

    @Override
    public void removeMtGesture(MtGesture gesture)
    {
        removeAttributeObject(gesture);
    }

    /**
     * Returns null when the registry yields no object of cls and the single object when it yields
     * exactly one. When it yields several, an IllegalStateException is thrown.
     */
    @Override
    public <T extends MtGesture> T getMtGesture(Class<T> cls)
    {
        T[] gesture = getAttributeObjects(cls);
        if (gesture.length == 0) {
            return null;
        }
        else if (gesture.length == 1) {
            return gesture[0];
        }
        else {
            // FIXME: Maybe there are many gestures implementing the same
            // MtGesture subclass. How should they be handled?
            throw new IllegalStateException();
        }

    }

    @Override
    public MtGesture[] getMtGestures()
    {
        return getAttributeObjects(MtGesture.class);
    }

    /**
     * Mirrors addMtGesture, but the replacement only applies to unique generic attribute objects.
     * Non-unique ones are simply added, so duplicates of them can coexist.
     */
    @Override
    public void addMtGenericAttributeObject(MtGenericAttributeObject attributeObject)
    {
        if (attributeObject instanceof MtGesture) {
            throw new IllegalArgumentException("MtGesture and MtGenericAttributeObject are incompatible");
        }

        if (attributeObject instanceof MtUniqueGenericAttributeObject) {
            // remove any possibly compatible attributeObject
            Class<? extends MtGenericAttributeObject> attributeClass = (Class<? extends MtGenericAttributeObject>) attributeObject
                    .getClass();
            // Removes only the first unique attribute whose class is related to the new one by
            // inheritance in either direction.
            for (MtUniqueGenericAttributeObject o : getAttributeObjects(MtUniqueGenericAttributeObject.class)) {
                if (o.getClass().isAssignableFrom(attributeClass) || attributeClass.isAssignableFrom(o.getClass())) {
                    removeMtGenericAttributeObject(o);
                    break;
                }
            }
        }

        addAttributeObject(attributeObject);
    }

    @Override
    public void removeMtGenericAttributeObject(MtGenericAttributeObject attributeObject)
    {
        removeAttributeObject(attributeObject);
    }

    /**
     * Returns the first registered object whose class is cls or a subclass of it, or null when
     * there is none.
     */
    @Override
    public <T extends MtUniqueGenericAttributeObject> T getMtUniqueGenericAttributeObject(Class<T> cls)
    {
        for (T attribute : getAttributeObjects(cls)) {
            if (cls.isAssignableFrom(attribute.getClass())) {
                return attribute;
            }
        }

        return null;
    }

    @Override
    public MtGenericAttributeObject[] getMtGenericAttributeObjects()
    {
        return getAttributeObjects(MtGenericAttributeObject.class);
    }

    @Override
    public void addAction(Action action)
    {
        // The target is set before registration, so the action already points at this container
        // when it is added; removeAction clears the target only after unregistering.
        action.setTarget(this);
        addAttributeObject(action);
    }

    @Override
    public void removeAction(Action action)
    {
        removeAttributeObject(action);
        action.setTarget(null);
    }

    @Override
    public Action[] getActions()
    {
        return getAttributeObjects(Action.class);
    }

    @Override
    public String getClasses()
    {
        // Joins the classes with single spaces, for example ["a", "b"] becomes "a b"; no classes
        // gives null rather than an empty string.
        return (classesList == null || classesList.isEmpty()) ? null : StringUtil.join(" ", classesList);
    }

    @Override
    public void setClass(String classList)
    {
        // Replaces the whole list. Splitting on a single space means "a  b" yields "a", "", "b",
        // and "" yields a list with one empty entry, so getClasses then returns "" rather than
        // null.
        classesList = new ArrayList<String>(Arrays.asList(classList.split(" ")));

    }

    @Override
    public boolean hasClass(String classValue)
    {
        // An exact, case-sensitive match against one entry.
        return classesList != null && classesList.contains(classValue);
    }

    @Override
    public void addClass(String classValue)
    {
        // Prevents duplicates and creates the list on first use.
        if (!hasClass(classValue)) {
            if (classesList == null) {
                classesList = new ArrayList<String>();
            }
            classesList.add(classValue);
        }
    }

    @Override
    public void removeClass(String classValue)
    {
        if (classesList != null) {
            // List.remove drops only the first matching entry; with the duplicate check in
            // addClass, that is normally the only one.
            classesList.remove(classValue);
        }
    }

    @Override
    protected String parametersToString()
    {
        return buildParameterString().toString();
    }

    /**
     * Feeds parametersToString. It covers id, parent id, the masking and visible flags, the four
     * default attribute objects, and every registered gesture, action and generic attribute
     * object.
     */
    @Override
    protected ParameterStringBuilder buildParameterString()
    {
        return createParameterStringBuilder().add("id", getId()).add("parentId", getParentId())
                .add("masking", this.masking).add("visible", this.visible)
                .addAll(position, dimension, transform, style, getAttributeObjects(MtGesture.class),
                        getAttributeObjects(Action.class), getAttributeObjects(MtGenericAttributeObject.class));
    }

    @Override
    public double getWidth()
    {
        // Size is stored in the dimension object; the setters and auto flags below all delegate to
        // it.
        return dimension.getWidth();
    }

    @Override
    public void setWidth(double width)
    {
        dimension.setWidth(width);
    }

    @Override
    public double getHeight()
    {
        return dimension.getHeight();
    }

    @Override
    public void setHeight(double height)
    {
        dimension.setHeight(height);
    }

    @Override
    public boolean isWidthAuto()
    {
        return dimension.isWidthAuto();
    }

    @Override
    public void setWidthAuto(boolean autoWidth)
    {
        dimension.setWidthAuto(autoWidth);
    }

    @Override
    public boolean isHeightAuto()
    {
        return dimension.isHeightAuto();
    }

    @Override
    public void setHeightAuto(boolean autoHeight)
    {
        dimension.setHeightAuto(autoHeight);
    }

    @Override
    public double getPosX()
    {
        return position.getX();
    }

    /**
     * Clamping runs after each single coordinate change, so setting X and then Y runs two
     * restriction passes.
     */
    @Override
    public void setPosX(double x)
    {
        this.position.setX(x);
        checkRestriction();
    }

    /**
     * Enforces the transform's restriction flags against the parent and does nothing without a
     * parent. Each correction moves the position by exactly the overshoot and sends an action
     * message with a side hint of left, top, right or bottom. Anchor values and bounding boxes are
     * computed once, before any correction is applied.
     */
    protected void checkRestriction()
    {
        MtContainer parent = this.getParent();
        if (parent == null) {
            return;
        }

        if (this.transform.isRestrictAnchorToParent()) {

            // The anchor point in parent coordinates: with posX 10, anchorX 0.5 and width 40 it
            // lies at 10 + 20 = 30.
            double xAnchorParent = this.getPosX() + this.getAnchorX() * this.getWidth();
            double yAnchorParent = this.getPosY() + this.getAnchorY() * this.getHeight();
            // For example, posX -30 puts the anchor at -10, so posX becomes -30 - (-10) = -20 and
            // the anchor lands on 0.
            if (xAnchorParent < 0) {
                this.position.setX(this.getPosX() - xAnchorParent);
                sendMessageWithHint("ACTION_RESTRICT_ANCHOR_TO_PARENT", "left");
            }
            if (yAnchorParent < 0) {
                this.position.setY(this.getPosY() - yAnchorParent);
                sendMessageWithHint("ACTION_RESTRICT_ANCHOR_TO_PARENT", "top");
            }
            // For example, with parent width 100 and the anchor at 110, posX becomes 100 + posX -
            // 110, which moves the anchor back by 10 onto the parent's right edge.
            if (xAnchorParent > parent.getWidth()) {
                this.position.setX(parent.getWidth() + this.getPosX() - xAnchorParent);
                sendMessageWithHint("ACTION_RESTRICT_ANCHOR_TO_PARENT", "right");
            }
            if (yAnchorParent > parent.getHeight()) {
                this.position.setY(parent.getHeight() + this.getPosY() - yAnchorParent);
                sendMessageWithHint("ACTION_RESTRICT_ANCHOR_TO_PARENT", "bottom");
            }
        }

        // For a non-masking parent, the transformed bounding box of this container is pushed back
        // inside the parent rectangle from 0 to the parent's width and height.
        if (this.transform.isRestrictBBToParent() && parent != null && !parent.isMasking()) {
            Rectangle2D.Double bb = ContainerUtils.calcBoundingBox(this);

            if (bb.x < 0) {
                this.position.setX(this.getPosX() - bb.x);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "left");
            }
            if (bb.y < 0) {
                this.position.setY(this.getPosY() - bb.y);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "top");
            }
            if (bb.x + bb.width > parent.getWidth()) {
                this.position.setX(parent.getWidth() + this.getPosX() - bb.x - bb.width);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "right");
            }
            if (bb.y + bb.height > parent.getHeight()) {
                this.position.setY(parent.getHeight() + this.getPosY() - bb.y - bb.height);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "bottom");
            }
        }

        // For a masking parent the rule is reversed: the bounding box must cover the parent's
        // area. For example, with a box at x = 10 it is moved left by 10, and with a box whose
        // right edge is at 90 in a parent 100 wide it is moved right by 10.
        if (this.transform.isRestrictBBToParent() && parent != null && parent.isMasking()) {
            Rectangle2D.Double bb = ContainerUtils.calcBoundingBox(this);

            if (bb.x > 0) {
                this.position.setX(this.getPosX() - bb.x);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "left");
            }
            if (bb.y > 0) {
                this.position.setY(this.getPosY() - bb.y);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "top");
            }
            if (bb.x + bb.width < parent.getWidth()) {
                this.position.setX(parent.getWidth() + this.getPosX() - bb.x - bb.width);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "right");
            }
            if (bb.y + bb.height < parent.getHeight()) {
                this.position.setY(parent.getHeight() + this.getPosY() - bb.y - bb.height);
                sendMessageWithHint("ACTION_RESTRICT_BB_TO_PARENT", "bottom");
            }
        }
    }

    @Override
    public double getPosY()
    {
        return position.getY();
    }

    /**
     * Clamped in the same way as setPosX.
     */
    @Override
    public void setPosY(double y)
    {
        this.position.setY(y);
        checkRestriction();
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public void setId(String id)
    {
        // Only the field changes; nothing here updates a namespace registration made on attach.
        this.id = id;
    }

    /**
     * A hook that subclasses can override; the base implementation does nothing.
     */
    @Override
    public void childGotCopiedByMarker(MtContainer child, String oldId, String newId)
    {
        // default implementation does nothing
    }

    @Override
    public double getRotation()
    {
        return transform.getRotation();
    }

    @Override
    public void setRotation(double deg)
    {
        transform.setRotation(deg);
    }

    /**
     * Multiplies the scales of all ancestors up to, but not including, the project. For example, a
     * grandparent at 0.5 and a parent at 2 give 1, so an own scale of 3 yields 3.
     */
    @Override
    public double getEffectiveScale()
    {
        double mul = 1;

        MtContainer p = getParent();
        while ((p != null) && !(p instanceof MtProject)) {
            mul *= p.getScale();
            p = p.getParent();
        }

        return mul * getScale();
    }

    @Override
    public double getScale()
    {
        return transform.getScale();
    }

    @Override
    public double getScaleMin()
    {
        // An unset minimum is reported as Double.MIN_VALUE, the smallest positive double, so the
        // result is never negative.
        return transform.isScaleMinSet() ? transform.getScaleMin().doubleValue() : Double.MIN_VALUE;
    }

    @Override
    public void setScaleMin(double scale)
    {
        transform.setScaleMin(scale);
    }

    @Override
    public double getScaleMax()
    {
        // An unset maximum is reported as Double.MAX_VALUE.
        return transform.isScaleMaxSet() ? transform.getScaleMax().doubleValue() : Double.MAX_VALUE;
    }

    @Override
    public void setScaleMax(double scale)
    {
        transform.setScaleMax(scale);
    }

    /**
     * Scale constraints apply in this form.
     */
    @Override
    public void scaleRotateByAbout(double scale, double angle, double x, double y)
    {
        scaleRotateByAbout(scale, angle, x, y, false);
    }
    /**
     * Rotates and scales about the point (x, y) in parent coordinates, keeping that point fixed.
     * The setters may clamp the requested values, so the applied angle and factor are read back
     * before the position correction is computed, and the correction is then based on what
     * actually took effect.
     */
    @Override
    public void scaleRotateByAbout(double scale, double angle, double x, double y, boolean ignoreScaleConstraints)
    {
        double tmpAngle;
        double tmpScale;

        tmpAngle = this.getRotation();
        this.setRotation(tmpAngle + angle);
        // The rotation actually applied, which may differ from the requested delta if setRotation
        // adjusts the value.
        angle = this.getRotation() - tmpAngle;

        tmpScale = this.getScale();
        if (ignoreScaleConstraints) {
            // Writes straight to the transform, which bypasses the min and max clamping in
            // setScale and its ACTION_SCALE messages.
            this.transform.setScale(tmpScale * scale);
        } else {
            // With a current scale of 0 no ratio can be formed, so the scale is set directly and
            // no position correction is made.
            if (0 == tmpScale) {
                this.setScale(scale);
                return;
            }
            this.setScale(tmpScale * scale);
            // The factor that took effect: with current 1, min 0.5 and a requested 0.25, the scale
            // is clamped to 0.5 and the factor becomes 0.5.
            scale = this.getScale() / tmpScale;
        }

        double alpha = angle * Math.PI / 180.0; // Alpha in rad
        double anchorX = this.getPosX() + this.getAnchorX() * this.getWidth();
        double anchorY = this.getPosY() + this.getAnchorY() * this.getHeight();

        // d is the vector from the anchor to the fixed point; the correction is d minus d rotated
        // by alpha and scaled.
        double deltaMidsX = x - anchorX;
        double deltaMidsY = y - anchorY;
        // For example, with scale 2, angle 0, the anchor at (50, 50) and the point at (60, 50), d
        // is (10, 0) and correctionX is 10 - 20 = -10. The anchor moves to 40, and the point, now
        // 20 away, stays in place.
        double correctionX = deltaMidsX - scale
                * (deltaMidsX * Math.cos(alpha) - deltaMidsY * Math.sin(alpha));
        double correctionY = deltaMidsY - scale
                * (deltaMidsX * Math.sin(alpha) + deltaMidsY * Math.cos(alpha));

        // These go through setPosX and setPosY, so the parent restrictions are enforced after the
        // rotation and scaling.
        this.setPosX(this.getPosX() + correctionX);
        this.setPosY(this.getPosY() + correctionY);
    }

    /**
     * Out-of-range values are clamped and announced. For example, with min 0.5 a request of 0.2
     * stores 0.5 and sends ACTION_SCALE_MIN. In-range values are stored as given, with no message.
     */
    @Override
    public void setScale(double scale)
    {
        if (transform.isScaleMinSet() && transform.getScaleMin() > scale) {
            transform.setScale(transform.getScaleMin());
            sendMessage("ACTION_SCALE_MIN");
        }
        else if (transform.isScaleMaxSet() && transform.getScaleMax() < scale) {
            transform.setScale(transform.getScaleMax());
            sendMessage("ACTION_SCALE_MAX");
        }
        else {
            transform.setScale(scale);
        }
    }

    @Override
    public double getAnchorX()
    {
        return transform.getAnchorX();
    }

    @Override
    public void setAnchorX(double anchorX)
    {
        transform.setAnchorX(anchorX);
    }

    /**
     * The string form is handed to the transform to interpret.
     */
    @Override
    public void setAnchorX(String anchorX)
    {
        transform.setAnchorX(anchorX);
    }

    @Override
    public double getAnchorY()
    {
        return transform.getAnchorY();
    }

    @Override
    public void setAnchorY(String anchorY)
    {
        transform.setAnchorY(anchorY);
    }

    @Override
    public void setAnchorY(double anchorY)
    {
        transform.setAnchorY(anchorY);
    }

    @Override
    public boolean isAnchorFlexible()
    {
        // The result is also true whenever a Draggable attribute object is registered, whatever
        // the transform flag says.
        return transform.isAnchorFlexible() || hasAttributeObject(Draggable.class);
    }

    @Override
    public void setAnchorFlexible(boolean anchorFlexible)
    {
        transform.setAnchorFlexible(anchorFlexible);
    }

    @Override
    public boolean isRestrictAnchorToParent()
    {
        return transform.isRestrictAnchorToParent();
    }

    @Override
    public void setRestrictAnchorToParent(boolean restrictAnchorToParent)
    {
        transform.setRestrictAnchorToParent(restrictAnchorToParent);
    }

    @Override
    public boolean isRestrictBBToParent()
    {
        return transform.isRestrictBBToParent();
    }

    @Override
    public void setRestrictBBToParent(boolean restrictBBToParent)
    {
        transform.setRestrictBBToParent(restrictBBToParent);
    }

    /**
     * The flag affects drawMask users and the bounding-box clamping of this container's children;
     * changing it does not re-clamp existing children.
     */
    @Override
    public void setMasking(boolean masking)
    {
        this.masking = masking;
    }

    @Override
    public boolean isMasking()
    {
        return this.masking;
    }

    @Override
    public boolean isVisible()
    {
        return visible;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // An unchanged value returns early, so no duplicate visibility messages are sent.
        if (this.visible == visible) {
            return;
        }

        this.visible = visible;

        // we need to check effective visibility & propagate only after we have
        // been made
        // live otherwise we would check effective visibility of a copied
        // container that is not yet attached to its
        // new parent.
        if (getLifecycleState().level > 0) {
            checkEffectivelyVisibleAndPropagate();
        }

        // Sent even before the container is live, but sendMessage drops it while there is no
        // project.
        this.sendMessage(visible ? "ACTION_VISIBLE" : "ACTION_INVISIBLE");
    }

    /**
     * Compares the freshly computed value with the cached one, and propagates only on a change, so
     * repeated calls are cheap and notify nobody twice.
     */
    private void checkEffectivelyVisibleAndPropagate()
    {
        boolean effectivelyVisible = visible && isParentEffectivelyVisible();
        if (this.effectivelyVisible != effectivelyVisible) {
            this.effectivelyVisible = effectivelyVisible;

            propagateEffectiveVisibiltyAlteration(effectivelyVisible);
        }
    }

    /**
     * Computed from the parent chain on every call, independent of the cached effectivelyVisible
     * field.
     */
    @Override
    public boolean isEffectivelyVisible()
    {
        // if this container is currently invisible then it can't be effectively visible
        if (!isVisible()) {
            return false;
        }

        // otherwise check the parents upwards till the first invisible parent or none (=root)
        MtContainer parent = getParent();
        MtContainer p = parent;
        while (p != null && p.isVisible()) {
            p = p.getParent();
        }
        // if the loop went to the root (no invisible parent) we are effectively visible otherwise not
        return p == null;
    }

    /**
     * Notifies this container, then descends depth-first in focus order into visible children
     * only. An invisible child stops the descent, since its subtree stays effectively invisible
     * either way. The anonymous visitor passes itself to each child, so one instance handles the
     * whole recursion.
     */
    void propagateEffectiveVisibiltyAlteration(final boolean visible)
    {
        notifyEffectiveVisibilityChanged(visible);
        acceptForChildrenInFocusOrder(new MtContainerVisitor() {
            @Override
            public void visit(MtContainer child)
            {
                if(child.isVisible()) {
                    child.notifyEffectiveVisibilityChanged(visible);
                    child.acceptForChildrenInFocusOrder(this);
                }
            }
        });
    }

    /**
     * True when every ancestor up to the root is visible, and also true when there is no parent.
     */
    private boolean isParentEffectivelyVisible()
    {
        MtContainer p = getParent();
        while (p != null && p.isVisible()) {
            p = p.getParent();
        }

        return p == null;
    }

    @Override
    public int getFillColor()
    {
        return style.getFillColor();
    }

    @Override
    public double getFillAlpha()
    {
        return style.getFillAlpha();
    }

    /**
     * A fill colour on a fully transparent style would not show, so alpha is raised to 1; any
     * nonzero alpha already set is kept.
     */
    @Override
    public void setFillColor(int color)
    {
        style.setFillColor(color);
        if (getFillAlpha() == 0) {
            setFillAlpha(1);
        }
    }

    @Override
    public void setFillAlpha(double opacity)
    {
        style.setFillAlpha(opacity);
    }

    /**
     * puts the specified child to the top of the children list, so that it's considered to be in "focus"
     *
     * @param child
     *            a instance of MtContainer to give focus to
     */
    protected void giveFocusTo(@SuppressWarnings("hiding") Container child)
    {
        // When the children's focus is fixed, requests are ignored silently rather than rejected.
        if (childrenFocusFixed) {
            return;
        }

        // The list is locked while the child's index is found and the child is moved, so the
        // lookup and the move happen as one step for code that also synchronizes on the list.
        synchronized (childrenInAntiFocusOrder) {
            // use the last index to find the highest current item in children-z-order
            int i = childrenInAntiFocusOrder.lastIndexOf(child, false);
            // The child must already be in this container's list; a child of another parent
            // triggers an IllegalArgumentException.
            if (i == -1) {
                throw new IllegalArgumentException();
            }
            // Brings the entry at index i to the last slot, which is the front in painting order.
            childrenInAntiFocusOrder.roll(i, childrenInAntiFocusOrder.size() - 1);
        }
    }

    /**
     * requests focus for this MtContainer instance. The effect is that this container is (if not anchored elsewhere) on
     * top of all of its siblings.
     */
    @Override
    public void takeFocus()
    {
        // Ancestors take focus first, from the root downward, so the whole branch ends up in
        // front. A parent that is not a Container causes an IllegalStateException, but only after
        // that parent has already taken focus itself. A root container sends no message.
        MtContainer parent = getParent();
        if (parent != null) {
            parent.takeFocus();
            if (!(parent instanceof Container)) {
                throw new IllegalStateException("don't know how to take focus in parent " + parent);
            }
            ((Container) parent).giveFocusTo(this);
            sendMessage("ACTION_GOT_FOCUS");
        }
    }

    protected void sendMessage(String actionType)
    {
        // The source of the message is this container, with an empty hint.
        sendMessage(actionType, this, "");
    }

    protected void sendMessageWithHint(String actionType, String hint)
    {
        sendMessage(actionType, this, hint);
    }

    public void sendMessage(String actionType, MtContainer sourceContainer)
    {
        sendMessage(actionType, sourceContainer, "");
    }

    public void sendMessage(String actionType, String sourceContainerId)
    {
        sendMessage(actionType, sourceContainerId, "");
    }

    /**
     * Messages are dropped silently while the container has no project, which is the case before
     * attach and after detach.
     */
    public void sendMessage(String actionType, MtContainer sourceContainer, String hint)
    {
        MtProject project = getProject();
        if (project == null) {
            return; // when container has not been added to the scene graph
        }

        project.distributeMessage(new ActionMessage(actionType, sourceContainer, hint));
    }

    /**
     * Identifies the source by id rather than by reference; delivery still goes through this
     * container's project.
     */
    public void sendMessage(String actionType, String sourceContainerId, String hint)
    {
        ActionMessage actionMessage = new ActionMessage(actionType, sourceContainerId, hint);
        sendActionMessage(actionMessage);
    }

    protected void sendActionMessage(ActionMessage actionMessage)
    {
        MtProject project = getProject();
        if (project == null) {
            return;
        }

        project.distributeMessage(actionMessage);
    }

    /**
     * visit all children in anti-focus order.
     * 
     * @see MtContainer#acceptForChildrenInAntiFocusOrder(MtContainerVisitor)
     */
    @Override
    public void acceptForChildrenInAntiFocusOrder(MtContainerVisitor visitor)
    {
        // Iterates the array held by the list, from back to front in painting order.
        for (MtContainer child : childrenInAntiFocusOrder.getArray()) {
            child.acceptMtContainerVisitor(visitor);
        }
    }

    /**
     * visit all children in reverse anti-focus order - (which is in-focus, front to back in painting order).
     * 
     * @see MtContainer#acceptForChildrenInFocusOrder(MtContainerVisitor)
     */
    @Override
    public void acceptForChildrenInFocusOrder(MtContainerVisitor visitor)
    {
        // The array reference is read once, so the loop runs over that array from the last index
        // down to 0, visiting the front-most child first.
        MtContainer[] fixedRefToChildrenInAntiFocusOrder = childrenInAntiFocusOrder.getArray();
        for (int i = fixedRefToChildrenInAntiFocusOrder.length - 1; i >= 0; --i) {
            fixedRefToChildrenInAntiFocusOrder[i].acceptMtContainerVisitor(visitor);
        }
    }

    @Override
    public double getAlpha()
    {
        return style.getAlpha();
    }

    @Override
    public void setAlpha(double alpha)
    {
        style.setAlpha(alpha);
    }

    @Override
    public double getEffectiveAlpha()
    {
        // The result is the product of the own alpha and every ancestor's alpha, the project
        // included. For example, 0.5 under a parent with an effective alpha of 0.8 gives 0.4.
        double effectiveAlpha = style.getAlpha();

        MtContainer parent = getParent();
        if (parent != null) {
            effectiveAlpha *= parent.getEffectiveAlpha();
        }

        return effectiveAlpha;
    }

    @Override
    public boolean tryNewAnimation(MtRunningAnimation newAnimation)
    {
        // The new animation is installed only into an empty slot. While another animation holds
        // it, that animation is asked to abort; a refusal returns false and leaves it running. If
        // the slot is empty between the failed CAS and get, the loop simply retries.
        while (!currentRunningAnimation.compareAndSet(null, newAnimation)) {
            MtRunningAnimation currentAnimation = currentRunningAnimation.get();
            if (currentAnimation != null) {
                if (!currentAnimation.abort()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void removeRunningAnimation(MtRunningAnimation runningAnimation)
    {
        // Clears the slot only if it still holds this animation, so a finished older animation
        // cannot remove a newer one.
        currentRunningAnimation.compareAndSet(runningAnimation, null);
    }

    @Override
    public Point2D globalToLocal(Point2D xy)
    {
        // All coordinate conversions delegate to ContainerUtils; the double-based overloads just
        // wrap the values in a Point2D.Double.
        return ContainerUtils.globalToLocal(this, xy);
    }

    @Override
    public Point2D localToGlobal(Point2D xy)
    {
        return ContainerUtils.localToGlobal(this, xy);
    }

    /**
     * transform a local coordinate point into a coordinate point in relation to the containers parent
     * 
     * @param xy
     *            the local point to be transformed
     * @return the parent relative new point
     */
    @Override
    public Point2D localToParent(Point2D xy)
    {
        return ContainerUtils.containerToParent(this, xy);
    }

    /**
     * transform a parent relative coordinate point into a coordinate point in our local coordinates.
     * 
     * @param xy
     *            the parent relative point to be transformed
     * @return the local new 2D point
     */
    @Override
    public Point2D parentToLocal(Point2D xy)
    {
        return ContainerUtils.parentToContainer(this, xy);
    }

    /**
     * 
     * @see #globalToLocal(Point2D)
     */
    @Override
    public Point2D globalToLocal(double x, double y)
    {
        return ContainerUtils.globalToLocal(this, new Point2D.Double(x, y));
    }

    /**
     * @see #localToGlobal(Point2D)
     */
    @Override
    public Point2D localToGlobal(double x, double y)
    {
        return ContainerUtils.localToGlobal(this, new Point2D.Double(x, y));
    }

    /**
     * @see #localToParent(Point2D)
     */
    @Override
    public Point2D localToParent(double x, double y)
    {
        return ContainerUtils.containerToParent(this, new Point2D.Double(x, y));
    }

    /**
     * @see #parentToLocal(Point2D)
     */
    @Override
    public Point2D parentToLocal(double x, double y)
    {
        return ContainerUtils.parentToContainer(this, new Point2D.Double(x, y));
    }

    @Override
    public Rectangle2D.Double boundingBox()
    {
        // Calculated fresh on every call from the current transform; checkRestriction uses the
        // same calculation.
        return ContainerUtils.calcBoundingBox(this);
    }

    /**
     * if fixed then calls to giveFocusTo are ignored
     * 
     * @param fixed
     */
    @Override
    public void setChildrenFocusFixed(boolean fixed)
    {
        // While set, giveFocusTo ignores calls, so takeFocus on a child leaves the child order
        // unchanged.
        childrenFocusFixed = fixed;
    }

    @Override
    public boolean isChildrenFocusFixed()
    {
        return childrenFocusFixed;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public boolean isLog()
    {
        return enableLogging;
    }

    @Override
    public void setLog(boolean enableLogging)
    {
        this.enableLogging = enableLogging;
    }

    /**
     * @see MtContainer#setExtent
     */
    @Override
    public void setExtent(String extent)
    {
        extentContainers = null; // clears the saved list so it gets recalculated next time
        // Changing either query discards the cached list, so the next getExtentContainers call
        // recomputes it.
        this.extent = extent;
    }

    /**
     * @see MtContainer#getExtent
     */
    @Override
    public String getExtent()
    {
        return extent;
    }

    /**
     * @see MtContainer#setExtentSubTreeAndMe
     */
    @Override
    public void setExtentSubTreeAndMe(String extentSubTreeAndMe)
    {
        extentContainers = null; // clears the saved list so it gets recalculated next time
        this.extentSubTreeAndMe = extentSubTreeAndMe;
    }

    /**
     * @see MtContainer#getExtentSubTreeAndMe
     */
    @Override
    public String getExtentSubTreeAndMe()
    {
        return extentSubTreeAndMe;
    }

    /**
     * The margin by which containsLocal grows the local rectangle on each side.
     */
    public double getExpand()
    {
        return expand;
    }

    public void setExpand(double expand)
    {
        this.expand = expand;
    }

    @Override
    public List<MtContainer> getExtentContainers()
    {
        // Computed on first use and then cached; only setExtent and setExtentSubTreeAndMe clear
        // the cache.
        return extentContainers == null ? calcAndSaveExtentContainers() : extentContainers;
    }

    /**
     * The subtree query runs against this container and the extent query against the project, and
     * their results are concatenated in that order. If neither applies, the list is just this
     * container. This container is included only if one of the queries returns it or the fallback
     * applies.
     */
    protected List<MtContainer> calcAndSaveExtentContainers()
    {
        List<MtContainer> extentContainers = null;
        if (extentSubTreeAndMe != null && !extentSubTreeAndMe.isEmpty()) {
            extentContainers = addMtQyeryContainers(this, extentSubTreeAndMe, extentContainers);
        }
        // Without a project the extent query is skipped, and the cached result is kept after a
        // later attach until one of the setters clears it.
        if (extent != null && !extent.isEmpty() && project != null) {
            extentContainers = addMtQyeryContainers(project, extent, extentContainers);
        }
        return this.extentContainers = nullToSingletonThis(extentContainers);
    }

    /**
     * Appends the query result to containers, or uses the result as is when there is none yet. On
     * a syntax error the error is logged and the previous list is kept, or it becomes the
     * singleton of this container if there was none.
     */
    private List<MtContainer> addMtQyeryContainers(MtContainer root, String mtQuery, List<MtContainer> containers)
    {
        try {
            List<MtContainer> containerList = root.mtQuery(mtQuery).getContainerList();
            if (containers != null) {
                // copy first, the previous list may be immutable (e.g. the singleton fallback)
                List<MtContainer> merged = new ArrayList<MtContainer>(containers);
                merged.addAll(containerList);
                containers = merged;
            } else {
                // The query's list is stored as returned, without a copy.
                containers = containerList;
            }
        } catch (MtQuerySyntaxError e) {
            log.severe("mtQuery(\"" + mtQuery + "\"): " + e);
            containers = nullToSingletonThis(containers);
        }
        return containers;
    }

    private List<MtContainer> nullToSingletonThis(List<MtContainer> extentContainers)
    {
        if (extentContainers == null) {
            // Collections.singletonList is immutable, which is why addMtQyeryContainers copies
            // before appending.
            extentContainers = Collections.singletonList((MtContainer) this);
        }
        return extentContainers;
    }

    /**
     * @see MtContainer#setDontTouchChildren
     */
    @Override
    public void setDontTouchChildren(boolean dontTouchChildren)
    {
        this.dontTouchChildren = dontTouchChildren;
    }

    /**
     * @see MtContainer#isDontTouchChildren
     */
    @Override
    public boolean isDontTouchChildren()
    {
        return dontTouchChildren;
    }

    /**
     * Bounds are inclusive. For example, with width 100 and expand 5, localX is accepted from -5
     * to 105, while a negative expand shrinks the accepted area.
     */
    @Override
    public boolean containsLocal(double localX, double localY)
    {
        // the bounds are stretched by "expand" on every side
        return (0 - expand <= localX && localX <= getWidth() + expand)
                && (0 - expand <= localY && localY <= getHeight() + expand);
    }

    @Override
    public final boolean containsLocal(Point2D localPoint)
    {
        return containsLocal(localPoint.getX(), localPoint.getY());
    }

    @Override
    public final void acceptMediaURIEditor(MtURIEditor mtURIEditor)
    {
        // Registered MtAcceptsUriEditor listeners see the editor before the subclass hook runs;
        // the method is final to keep that order.
        fireEvent(MtAcceptsUriEditor.class, mtURIEditor);
        onAcceptMediaURIEditor(mtURIEditor);
    }

    @SuppressWarnings("unused")
    protected void onAcceptMediaURIEditor(MtURIEditor mtURIEditor)
    {
        // default implementation does nothing to let media container edit their URI's if they have any
    }

    /**
     * Called for this container and its visible descendants during propagation. It updates the
     * cache, fires the listeners, then runs the subclass hook, and it is final so the cache update
     * cannot be skipped.
     */
    @Override
    public final void notifyEffectiveVisibilityChanged(boolean effectivelyVisible)
    {
        this.effectivelyVisible = effectivelyVisible;
        fireListener(MtEffectiveVisibilityAwareObject.class, effectivelyVisible);
        onEffectiveVisibilityChanged(effectivelyVisible);
    }

    protected void onEffectiveVisibilityChanged(@SuppressWarnings("unused") boolean effectivelyVisible)
    {
        // do nothing by default
    }

    public boolean overlaps(MtContainer other)
    {
        // Delegates to ContainerUtils.containerOverlap with this container as the first argument.
        return ContainerUtils.containerOverlap(this, other);
    }
}
