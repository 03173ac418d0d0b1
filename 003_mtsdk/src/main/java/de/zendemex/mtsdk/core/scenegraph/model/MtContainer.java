package de.zendemex.mtsdk.core.scenegraph.model;

import de.zendemex.mtsdk.core.animation.MtRunningAnimation;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;
import de.zendemex.mtsdk.mtos.Action;
import de.zendemex.mtsdk.mtos.ContainerStyle;
import de.zendemex.mtsdk.mtos.Dimension;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.MtGesture;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;
import de.zendemex.mtsdk.mtos.Position;
import de.zendemex.mtsdk.mtos.Transform;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A node of the scene graph; MtProject is the root. Lifecycle steps follow MtLifecycleState:
 * attach and detach link a node to the project, init and destroy prepare and release its
 * resources, and an initialized node must pass through destroy before it may be detached. Drawing
 * hooks run in two coordinate systems: drawBeforeContainer, transform and drawAfterContainer in
 * the parent system, while draw, drawMask and drawBeforeChildren run in the local system after
 * transform has been applied. Attribute objects implementing the MtToBeDrawn* and
 * MtToBeTransformed* interfaces hook into the same steps in the same systems. The container also
 * extends MtEffectiveVisibilityAwareObject, so it is itself notified when its effective visibility
 * changes, which depends on its own visible flag and on those of all its ancestors.
 */
public interface MtContainer
        extends MtAttributeObjectCarrier, MtAcceptsUriEditor, MtIdTranslationAware, MtEffectiveVisibilityAwareObject {
    /**
     * Zero-length, so sharing one instance cannot leak changes between callers. Usable as the
     * empty result of getChildrenArray and as the argument when copying getChildren with toArray,
     * which the getChildren contract asks for before iterating; toArray then allocates an array of
     * the right size.
     */
    public static final MtContainer[] EMPTY_ARRAY = new MtContainer[0];

    /**
     * Sets up the node and all of its children if memory consuming resources should only be prepared
     * when the node is to be displayed for the first time. Be aware that you might get callbacks for
     * attached children, before their parents are initialized.
     * <p>
     * You should not call this, if you have set lazy init to true.
     * <p>
     * When the node is initialized its opacity should be zero.
     */
    public abstract void init(MtCanvas canvas);

    /**
     * Cleanup this node and all of its children.
     */
    public abstract void destroy(GLPriorityExecutionService glExecutionService);

    /**
     * Called when this node gets attached to the project node.
     *
     * @param project the project the node is being attached to
     */
    public abstract void attach(MtProject project);

    /**
     * Called when this node gets detached from the project node.
     *
     * @param project the project the node is being detached from
     */
    public abstract void detach(MtProject project);

    /**
     * Gets called before the container and its children is drawn. It is called in the global / parent
     * coordinate system. You can make an additional transform of the node.
     * <p>
     * The canvas contains the transform of all ancestors of this node.
     * 
     * @see #transform(MtCanvas)
     */
    public abstract void drawBeforeContainer(MtCanvas canvas);

    /**
     * Gets called after the container and its children is drawn. It is called in the global / parent
     * coordinate system. You can make an additional transform of the node.
     * <p>
     * The canvas contains the transform of all ancestors of this node.
     */
    public abstract void drawAfterContainer(MtCanvas canvas);

    /**
     * Will be called when the container is drawn. It is called in the local coordinate system of the
     * container. Containers which draw content should override this method.
     * <p>
     * The canvas contains the transform of all ancestors of this node including this node itself.
     *
     * @see #drawBeforeChildren(MtCanvas)
     * @see #drawAfterChildren(MtCanvas)
     */
    public abstract void draw(MtCanvas canvas);

    /**
     * If this container is masking all other containers than this node are invisible masked into this
     * shape. Containers which needs to render a mask should override this method. The masking is done
     * before any other attributes are applied.
     * <p>
     * The canvas contains the transform of all ancestors of this node including this node itself.
     * 
     * @see #drawBeforeContainer(MtCanvas)
     * @see #draw(MtCanvas)
     */
    public abstract void drawMask(MtCanvas canvas);

    /**
     * Will be called when after the container is drawn but before the children are rendered. The
     * drawing is done in the local coordinate system (after call of {@link #transform(MtCanvas)}),
     * attributes and transformation-specific clipping area are applied.
     * <p>
     * The canvas contains the transform of all ancestors of this node.
     */
    public abstract void drawBeforeChildren(MtCanvas canvas);

    /**
     * Will be called when the children are rendered. The drawing is done in the parent coordinate
     * system of the local coordinate system but behind all attributes are applied.
     * <p>
     * The canvas contains the transform of all ancestors of this node.
     */
    public abstract void drawAfterChildren(MtCanvas canvas);

    /**
     * Will be called when this node is drawn after masking. It is called in the global / parent
     * coordinate system. You can make an additional transform of the node.
     * <p>
     * The canvas contains the transform of all ancestors of this node.
     * 
     * @see #drawBeforeContainer(MtCanvas)
     */
    public abstract void transform(MtCanvas canvas);

    /**
     * Sets this node to be lazily initialized meaning that the node will be initialized when it would
     * be rendered the first time.
     */
    public abstract void setLazyInit(boolean lazyInit);

    /**
     * Mirrors setLazyInit. When true, init runs when the node would first be rendered, so callers
     * must not call init themselves. Either way a freshly initialized node should start at zero
     * opacity.
     */
    public abstract boolean isLazyInit();

    /**
     * Method which is called when a node gets the focus because a marker controls it's input
     * queue.
     */
    public abstract void takeFocus();

    /**
     * Flag concerning the children's focus order, read back through isChildrenFocusFixed. Focus
     * order is the order walked by acceptForChildrenInFocusOrder and, reversed, by
     * acceptForChildrenInAntiFocusOrder and getChildrenInAntiFocusOrder.
     */
    public abstract void setChildrenFocusFixed(boolean childrenFocusFixed);

    public abstract boolean isChildrenFocusFixed();

    /**
     * Passes each child visitor on creation of the iterator for the children of this node. The
     * children are ordered by their focus. For each child and transitively for each transitive child
     * of these children (in focus order) the visitor will be called and then passed to that
     * (non-transitive) child. The idea is that the visitor can reorder the children
     * during the visit call.
     * 
     * @param visitor the visitor that can decide if the children should be visited
     */
    public abstract void acceptForChildrenInFocusOrder(MtContainerVisitor visitor);

    /**
     * Passes each child visitor on creation of the iterator for the children of this node. The
     * children are ordered by their focus in reverse/anti focus order. For each child and transitively
     * for each transitive child of these children (anti focus order) the visitor will be called and
     * then passed to that (non-transitive) child. The idea is that the visitor can reorder the
     * children during the visit call.
     * 
     * @param visitor the visitor that can decide if the children should be visited
     */
    public abstract void acceptForChildrenInAntiFocusOrder(MtContainerVisitor visitor);

    /**
     * Visits without a stated child order, unlike the two focus-order variants. A visitor
     * implementing MtContainerVisitorAsync runs on the rendering thread and must return quickly;
     * for slow implementations such as video it may even be invoked concurrently from different
     * rendering threads, so its state has to tolerate that.
     */
    public abstract void acceptMtContainerVisitor(MtContainerVisitor visitor);

    /**
     * Adds a new {@link MtContainer} as child to this node. A node can only have one parent, i.e.
     * adding a node as child to a new node removes it from its old parent and triggers also a remove
     * callback.
     * <p>
     * Attribute objects implementing {@code MtContainerChildrenAwareObject} will be called after the
     * child got removed from the old and added to the new node.
     * 
     * @see #addChild(MtContainer, int)
     */
    public abstract void addChild(MtContainer child);

    /**
     * Adds a new {@link MtContainer} as child to this node at a defined position. See
     * {@link #addChild(MtContainer)}
     * 
     * @param child the node to be added
     * @param index the new index of the node
     * @see #addChild(MtContainer)
     */
    public abstract void addChild(MtContainer child, int index);

    /**
     * Removes the given child from this node's list of children. Attribute objects implementing
     * {@code MtContainerChildrenAwareObject} will be called after the child got removed.
     * 
     * @param child The child to be removed from this node.
     */
    public abstract void removeChild(MtContainer child);

    /**
     * Gets the children of this node as unmodifiable list.
     * <p>
     * To safely iterate over the children you have to copy the list, e.g. by calling toArray.
     */
    public abstract List<MtContainer> getChildren();

    /**
     * Gets the children of this node as unmodifiable array.
     */
    public abstract MtContainer[] getChildrenArray();

    /**
     * Gets the children of this node as unmodifiable list in reverse focus order.
     */
    public abstract List<MtContainer> getChildrenInAntiFocusOrder();

    /**
     * @param query the query expression
     * @return a query result set
     * @throws MtQuerySyntaxError on query syntax errors
     */
    public abstract MtQueryResultSet mtQuery(String query) throws MtQuerySyntaxError;

    /**
     * Sets the position of the node. The position used for layouting and should therefore reflect the
     * top left corner of the bounding circle or rectangle of the object.
     * 
     * @param position the new position of the node
     */
    public abstract void setPosition(Position position);

    /**
     * Gets the position of the node. The position used for layouting and should therefore reflect the
     * top left corner of the bounding circle or rectangle of the object.
     * 
     * @return the position of the node
     */
    public abstract Position getPosition();

    /**
     * Sets the dimension of the node. The dimension given here is independent of the transform of the
     * node.
     * 
     * @param dimension The dimension of this node.
     */
    public abstract void setDimension(Dimension dimension);

    /**
     * Get the dimension of the node. The dimension given here is independent of the transform of the
     * node.
     * 
     * @return The dimension of this node.
     */
    public abstract Dimension getDimension();

    /**
     * Sets the transformation of the node.
     * 
     * @param transform the transformation of the node
     */
    public abstract void setTransform(Transform transform);

    /**
     * Gets the transformation of the node.
     * 
     * @return the transformation of the node
     */
    public abstract Transform getTransform();

    /**
     * Sets the style of the node. All fields of the container style will be copied into the style of
     * this node.
     *
     * @param containerStyle The style of this node.
     */
    public abstract void setContainerStyle(ContainerStyle containerStyle);

    /**
     * Gets the style of the node.
     *
     * @return The style of the node.
     */
    public abstract ContainerStyle getContainerStyle();

    /**
     * Adds an attribute gesture to the node. Will override attribute gestures with same type but does
     * not throw an exception.
     */
    public abstract void addMtGesture(MtGesture attributeGesture);

    /**
     * Counterpart of addMtGesture. Because adding replaces a gesture of the same type instead of
     * throwing, a node holds at most one gesture per type, which is what lets getMtGesture look
     * one up by class.
     */
    public abstract void removeMtGesture(MtGesture attributeGesture);

    /**
     * Gets the mt gesture of a defined type.
     */
    public abstract <T extends MtGesture> T getMtGesture(Class<T> gesturetype);

    /**
     * Gets a readonly array of this node's mt gestures.
     */
    public abstract MtGesture[] getMtGestures();

    /**
     * Adds an action to this node.
     */
    public abstract void addAction(Action action);

    /**
     * Removes an action from this node.
     */
    public abstract void removeAction(Action action);

    /**
     * Gets all actions attached to this node.
     */
    public abstract Action[] getActions();

    /**
     * Adds an attached object to this node. It is possible to assign more than one object of a
     * certain class.
     * 
     * @param attachedObject the attached object to be added; must not be
     *        {@link MtUniqueGenericAttributeObject}s.
     */
    public abstract void addMtGenericAttributeObject(MtGenericAttributeObject attachedObject);

    /**
     * Removes a generic attribute object from this node. Removing a node that is not attached to this
     * node will not change anything.
     * 
     * @param attributeObject The attribute object to be removed.
     */
    public abstract void removeMtGenericAttributeObject(MtGenericAttributeObject attributeObject);

    /**
     * Gets the generic object attached to this node. This array is read only! Do not manipulate it!
     */
    public abstract MtGenericAttributeObject[] getMtGenericAttributeObjects();

    /**
     * Gets the unique attached object with a defined class.
     */
    public abstract <T extends MtUniqueGenericAttributeObject> T getMtUniqueGenericAttributeObject(
            Class<T> attachedObjectType);

    /**
     * Gets the x position of the node. The x position is always placed in the coordinate system of its
     * parent.
     * 
     * @return the horizontal position of the node
     */
    public abstract double getPosX();

    /**
     * Sets the x position of the node. The x position is always placed in the coordinate system of
     * its parent.
     */
    public abstract void setPosX(double posX);

    /**
     * Gets the y position of this node. The y position is always placed in the coordinate system of
     * its parent.
     * 
     * @return the vertical position of the node
     */
    public abstract double getPosY();

    /**
     * Sets the y position of this node. The y position is always placed in the coordinate system of
     * its parent.
     */
    public abstract void setPosY(double posY);

    /**
     * Gets the width of this node. The width is placed in the local coordinate system of the node and
     * is measured including transform (scaling, rotation, ...).
     * 
     * @return the width of this node
     */
    public abstract double getWidth();

    /**
     * Sets the width of this node. The width is placed in the local coordinate system of the node and
     * is measured including transform (scaling, rotation, ...). Tries to ensure the bb constraints.
     * see {@code forceFit()}
     */
    public abstract void setWidth(double width);

    /**
     * Gets the height of this node. The height is placed in the local coordinate system of the node
     * and is measured including transform (scaling, rotation, ...).
     * 
     * @return the height of this node
     */
    public abstract double getHeight();

    /**
     * Sets the height of this node. The height is placed in the local coordinate system of the node
     * and is measured including transform (scaling, rotation, ...). Tries to ensure the bb
     * constraints, see {@code forceFit()}
     */
    public abstract void setHeight(double height);

    /**
     * Test if the width of this node is set to auto. If true the {@code forceFit()} method can modify
     * the width of the {@code bb} of this node.
     */
    public abstract boolean isWidthAuto();

    /**
     * Sets the auto mode for the width of this node. {@code forceFit()} may modify the local width of
     * the node {@code bb} if set to {@code true}.
     * <p>
     * If {@code setWidth()} is called this will be set to {@code false}.
     */
    public abstract void setWidthAuto(boolean auto);

    /**
     * Test if the height of this node is set to auto. If true the {@code forceFit()} method can modify
     * the height of the {@code bb} of this node.
     */
    public abstract boolean isHeightAuto();

    /**
     * Sets the auto mode for the height of this node. {@code forceFit()} may modify the local height
     * of the node {@code bb} if set to {@code true}.
     * <p>
     * If {@code setHeight()} is called this will be set to {@code false}.
     */
    public abstract void setHeightAuto(boolean auto);

    /**
     * Gets the rotation angle in radians of this node.
     * 
     * @return the rotation angle in radians
     */
    public abstract double getRotation();

    /**
     * Sets the rotation angle in radians of this node.
     */
    public abstract void setRotation(double rotation);

    /**
     * Gets the scale of this node. Use the inverse of this factor if you want to do absolute
     * measurements on elements in the object, like sticker.
     */
    public abstract double getScale();

    /**
     * Sets the scale of this node. Set the inverse of this factor if you want to do absolute
     * measurements on elements in the object, like sticker. There are max and min for scale
     */
    public abstract void setScale(double scale);

    /**
     * Lower bound for the scale set through setScale, whose contract names a min and a max. A min
     * above the max leaves no valid scale.
     */
    public abstract double getScaleMin();

    public abstract void setScaleMin(double scaleMin);

    /**
     * Upper bound for setScale. getEffectiveScale also depends on the parents' scales, so the
     * rendered scale is not bounded by this.
     */
    public abstract double getScaleMax();

    public abstract void setScaleMax(double scaleMax);

    /**
     * Applies a scaleRotationBy() and pan to the node in one step such that the node is rotated and
     * scaled but the anchor still stays at the same point on the screen (A rotation / scale about its
     * intermediate center of its different anchors). This does not effect the anchors. Also ensures
     * BB-Restrictions
     */
    public abstract void scaleRotateByAbout(double scaleFactor, double rotOffset, double xPivot,
            double yPivot);

    /**
     * Applies a scaleRotationBy() and pan to the node in one step such that the node is rotated and
     * scaled but the anchor still stays at the same point on the screen (A rotation / scale about its
     * intermediate center of its different anchors. This does not effect the anchors. Also ensures
     * BB-Restrictions
     *
     * @param scaleDiff scale factor
     * @param rotOffset rotation offset
     * @param newAnchorX x position of pivot of rotation and scale
     * @param newAnchorY y position of pivot of rotation and scale
     * @param animate animate the scale change or not
     */
    public abstract void scaleRotateByAbout(double scaleDiff, double rotOffset, double newAnchorX,
            double newAnchorY, boolean animate);

    /**
     * Get the rendered scale. Depends on the scale() properties of all the parents. Equals scale when
     * no parents are scaled.
     */
    @SuppressWarnings("unused")
    public abstract double getEffectiveScale();

    /**
     * Gets the x position of the anchor point in the local coordinate system. The anchor point
     * determines the rotation, pan and scale center of the node.
     */
    public abstract double getAnchorX();

    /**
     * Sets the x position of the anchor point in the local coordinate system. The anchor point
     * determines the rotation, pan and scale center of the node.
     */
    public abstract void setAnchorX(double anchorX);

    /**
     * Set the position of the anchor as a String, e.g.: top left; bottom center; bottom right;
     * "25%"center "bottom 25%"; top 50%
     *
     * @param anchorPos anchor position
     */
    public abstract void setAnchorX(String anchorPos);

    /**
     * Gets the y position of the anchor point in the local coordinate system. The anchor point
     * determines the rotation, pan and scale center of the node.
     */
    public abstract double getAnchorY();

    /**
     * Sets the y position of the anchor point in the local coordinate system. The anchor point
     * determines the rotation, pan and scale center of the node.
     */
    public abstract void setAnchorY(double anchorY);

    /**
     * Set the position of the anchor as a String, e.g.: top left; bottom center; bottom right;
     * "25%"center "bottom 25%"; top 50%
     *
     * @param anchorPos anchor position
     */
    public abstract void setAnchorY(String anchorPos);

    /**
     * Is it allowed, that the anchor position gets outside the bounding box of this object? If true:
     * the x and y value of the anchor may be anywhere inside the rectangle from -INFINITE to INFINITE
     *
     * @return true if its allowed to have the anchor outside the bounding box. False otherwise.
     */
    public abstract boolean isAnchorFlexible();

    /**
     * Sets a flag, that defines, if its allowed, that the anchor of the object may be positioned
     * outside of the objects bounding box. If set to true: The anchors x and y value may be anywhere
     * between -INFINITE and INFINITE.
     *
     * @param anchorFlexible defines if the anchor may be positioned outside the bounding box or not.
     */
    public abstract void setAnchorFlexible(boolean anchorFlexible);

    /**
     * Tests if the anchors position is forced to be within the bounding rect of this object.
     */
    public abstract boolean isRestrictAnchorToParent();

    /**
     * Force the anchors position to be within the bounding rect of this object.
     *
     * @param restrictAnchorToParent If true, the anchors position is forced to lay inside the bounding
     *        rect.
     */
    public abstract void setRestrictAnchorToParent(boolean restrictAnchorToParent);

    /**
     * Test if the bounding box on the parent must be restricted to ensure that resulting bounding box
     * must be completely inside the parents coordinate system.
     * 
     * @see MtContainer#setRestrictBBToParent(boolean)
     */
    public abstract boolean isRestrictBBToParent();

    /**
     * @see MtContainer#isRestrictBBToParent()
     */
    public abstract void setRestrictBBToParent(boolean restrictAnchorToParent);

    /**
     * Gets the id of this node.
     * 
     * @return the id of this node; Can be null
     */
    public abstract String getId();

    /**
     * Sets the id. Don't use that method very often..
     */
    public abstract void setId(String id);

    /**
     * Tells the container that is has been made and submitted as the new version of an original
     * container because of a marker reparenting.
     *
     * @param containerToCopy the original container that was copied and reparented
     * @param oldId the id of the original container that was copied and reparented
     * @param newId the id of the new copied container that is used now as a reparented container
     */
    public abstract void childGotCopiedByMarker(MtContainer containerToCopy, String oldId,
            String newId);

    /**
     * Parent must use this method when new children are added.
     * 
     * @param parent the parent of this node
     */
    public abstract void setParent(MtContainer parent);

    /**
     * Set by the new parent through setParent when the node is added as a child; addChild first
     * removes the node from any old parent, so a node has one parent at a time. After
     * childGotCopiedByMarker, getParentId can disagree with this, since the parent id of a copied
     * node is not updated.
     */
    public abstract MtContainer getParent();

    /**
     * Gets the id of the parent or null if parent has no ID. Caution: If childGotCopiedByMarker() is
     * called, the parentId of a copied reparented node is not updated to the new copy!
     */
    public abstract String getParentId();

    /**
     * Gets the style classes of this node.
     * 
     * @return the style classes of the node
     */
    public abstract String getClasses();

    /**
     * Sets the style classes of the node.
     */
    public abstract void setClass(String classNames);

    /**
     * Gets the name of this node.
     *
     * @return name of the node
     */
    public abstract String getName();

    /**
     * Sets the name of this node. Examples: "HTML", "Link";
     *
     * @param name name of the node
     */
    public abstract void setName(String name);

    /**
     * Gets the description of the node. The description can be used to describe the use case or the
     * purpose for which this node is meant to be used.
     */
    public abstract String getDescription();

    /**
     * Sets the description of the node. The description can be used to describe the use case or the
     * purpose for which this node is meant to be used. This value is not used in the execution
     * framework.
     */
    public abstract void setDescription(String description);

    /**
     * Test if developer like logging should be done on this node.
     */
    public abstract boolean isLog();

    /**
     * Sets log-flag. Each write-method makes decisions based on this.
     * 
     * @see #isLog()
     */
    public abstract void setLog(boolean log);

    /**
     * Sets whether this container is masking.
     *
     * @see #drawMask(MtCanvas)
     */
    public abstract void setMasking(boolean masking);

    /**
     * Test if this container is masking
     */
    public abstract boolean isMasking();

    /**
     * This node's own opacity only; getEffectiveAlpha combines it with the opacities of all
     * ancestors. Independent of getFillAlpha, which applies to the fill color only. A node should
     * be at zero opacity when it is initialized, see init.
     */
    public abstract double getAlpha();

    /**
     * Returns the effective opacity of the node. The effective opacity is the combined opacity
     * including the opacity of the parent nodes.
     * 
     * @return the actual opacity of the node
     */
    public abstract double getEffectiveAlpha();

    /**
     * Changes only this node's factor; because effective opacity includes the ancestors, the
     * change also shows in getEffectiveAlpha of every descendant.
     */
    public abstract void setAlpha(double alpha);

    /**
     * Gets the fill color of this node.
     */
    public abstract int getFillColor();

    /**
     * Gets the opacity of the fill color of this node.
     * 
     * @return the opacity of the node
     */
    public abstract double getFillAlpha();

    /**
     * Sets the fill color of this node.
     */
    public abstract void setFillColor(int rgb);

    /**
     * Sets the opacity of the fill color of this node.
     */
    public abstract void setFillAlpha(double alpha);

    /**
     * Tests if the node is initialized, meaning if it might handle touch and any other input events.
     */
    @Override
    public abstract boolean isInitialized();

    /**
     * Gets the visible attribute of this node. This is a pure programmers method. User interaction
     * can change this attribute from visible->false and invisible->true . This visible attribute is
     * evaluated through the hierarchy. If you want to know if this node is really rendered or touched
     * use {@link #isEffectivelyVisible()}.
     * 
     * @see #isEffectivelyVisible()
     * @return <code>true</code> if this node is visible, <code>false</code> otherwise
     */
    public abstract boolean isVisible();

    /**
     * Sets the visibility of the node.
     */
    public abstract void setVisible(boolean visible);

    /**
     * Tests if all this node and all of its parents are visible and therefore the node is visible on
     * the screen. If you just want to test if the node itself is visible, use {@link #isVisible()}.
     */
    public abstract boolean isEffectivelyVisible();

    /**
     * If no other {@link MtRunningAnimation} of this container is isRunning.
     *
     * @return true if no other {@link MtRunningAnimation} of this container is isRunning, otherwise
     *         false.
     */
    public abstract boolean tryNewAnimation(MtRunningAnimation runningAnimation);

    /**
     * Counterpart of tryNewAnimation, which accepts a new animation only when no other running
     * animation of this container exists. Remove an accepted animation once it ends, or the
     * container keeps reporting a running animation and rejects further ones.
     */
    public abstract void removeRunningAnimation(MtRunningAnimation runningAnimation);

    /**
     * Tests if the class attribute contains the className
     */
    public abstract boolean hasClass(String className);

    /**
     * Adds style class if class attribute not already contains the className
     */
    public abstract void addClass(String className);

    /**
     * Removes style class if class attribute contains the className
     */
    public abstract void removeClass(String className);

    /**
     * The project passed in through attach; MtProject is itself a container and the root of the
     * tree, and it offers the GLPriorityExecutionService type that destroy takes.
     */
    public abstract MtProject getProject();

    /**
     * Returns absolute position of local coordinates for this object.
     *
     * @param localX local x
     * @param localY local y
     * @return screen x and y (absolute point).
     */
    public abstract Point2D localToGlobal(double localX, double localY);

    /**
     * Returns local coordinates for absolute screen coordinates.
     *
     * @param absoluteScreenX screen x
     * @param absoluteScreenY screen y
     * @return local point (MtOb)
     */
    public abstract Point2D globalToLocal(double absoluteScreenX, double absoluteScreenY);

    /**
     * Returns local coordinates for coordinates in the parent coordinate system.
     *
     * @param parentX parent x
     * @param parentY parent y
     * @return local point
     */
    public abstract Point2D parentToLocal(double parentX, double parentY);

    /**
     * Returns parent coordinates for local coordinates of this object.
     *
     * @param localX local x
     * @param localY local y
     * @return point in the parent coordinate system
     */
    public abstract Point2D localToParent(double localX, double localY);

    /**
     * Point form of globalToLocal(double, double): absolute screen coordinates into this node's
     * local system, through the transforms of all ancestors and of this node.
     */
    public abstract Point2D globalToLocal(Point2D globalPoint);

    /**
     * Point form of localToGlobal(double, double), the reverse direction of globalToLocal.
     */
    public abstract Point2D localToGlobal(Point2D localPoint);

    /**
     * Point form of parentToLocal(double, double); only this node's own transform lies between the
     * parent system, where its position is measured, and the local one.
     */
    public abstract Point2D parentToLocal(Point2D parentPoint);

    /**
     * Point form of localToParent(double, double); the result is in the system where getPosX and
     * getPosY are measured.
     */
    public abstract Point2D localToParent(Point2D localPoint);

    /**
     * Tests if the location of this event is inside this container calculated in local coordinates.
     * Returns always false if this is not visible or this is not initialized (see {@link #isVisible()}
     * and {@link #isInitialized()}.
     */
    public abstract boolean containsLocal(double localX, double localY);

    /**
     * Tests if the location of this event is inside this container calculated in local coordinates.
     * Returns always false if this is not visible or this is not initialized (see {@link #isVisible()}
     * and {@link #isInitialized()}.
     */
    public abstract boolean containsLocal(Point2D localPoint);

    /**
     * Gets the bounding box of this container. Do not modify the content of the result!
     * 
     * @return The bounding box of this container.
     */
    public abstract Rectangle2D.Double boundingBox();

    /**
     * Gets the extent selecting this node and the descendants of this node. You can decide
     * (true/false) which nodes (containers) should be added.
     * <p>
     * Three different modi
     * <ul>
     * <li>null or empty - means select all nodes</li>
     * <li>id1,id2,id3,.... - list of nodes to be added</li>
     * <li>ignored - the ids of nodes that should not be added</li>
     * </ul>
     *
     * @see #setExtent(String)
     */
    public abstract String getExtentSubTreeAndMe();

    /**
     * Sets the extent selecting this node and the descendants of this node. You can decide
     * (true/false) which nodes (containers) should be added.
     * <p>
     * Three different modi
     * <ul>
     * <li>null, empty or "-" - means select all nodes</li>
     * <li>"ignored"no, /n1|n2|n3./ - ignore these nodes all other are used</li>
     * <li>"id1, id2" - list of nodes to be added</li>
     * </ul>
     * <p>
     * Examples:
     * <ul>
     * <li>ignored /.*Button*./ - ignore all nodes with the name Button*</li>
     * <li>ignored /.*Button*./ /MultiContainer1|MultiContainer2/ - - ignore all nodes with the name Button*
     * or a similar to MultiContainer1 or MultiContainer2</li>
     * <li>/.*Button1|Button2./ - ignore Button1 and retain Button2 if their names are equal to the
     * regex.</li>
     * <li>/.*Button*./ - use all Button's</li>
     * <li>ignored - - means ignore all input cont1 cont2 cont3 - - means add cont1, cont2 and cont3 ids
     * as input.</li>
     * </ul>
     *
     * @see #getExtent()
     */
    public abstract void setExtentSubTreeAndMe(String extent);


    /**
     * Get the descendants of this node or this node if it is not a MultiContainer. If this node is a
     * MultiContainer all it's ascendants returns themselves, not their descendants.
     * <p>
     * This list is *not* ordered by the focus of the node.
     */
    public abstract List<MtContainer> getExtentContainers();

    /**
     * Sets the extent of this container. Each MultiContainer uses this extent on its evaluate method.
     * In the setter the extent is parsed and stored in a List or compiled regular expressions.
     * <p>
     * Important: extent must not be changed after evaluate has been called!
     * <p>
     * Two modi
     * <ul>
     * <li>empty or null means use all nodes (containers)</li>
     * <li>ignored node1, node2 node1 means ignore this node name node2 means ignore this node name</li>
     * </ul>
     *
     * @see #getExtent()
     * @see #setExtentSubTreeAndMe(String)
     */
    public abstract void setExtent(String extent);

    /**
     * Gets the extent of this container. For further details see {@link #setExtent(String)}.
     */
    public abstract String getExtent();

    /**
     * @param dontTouchChildren if this is {@code true} this container will be treated as if it had no
     *        children
     */
    public abstract void setDontTouchChildren(boolean dontTouchChildren);

    /**
     * @return {@code true} if this container will not behave as a container with children
     */
    public abstract boolean isDontTouchChildren();

}
