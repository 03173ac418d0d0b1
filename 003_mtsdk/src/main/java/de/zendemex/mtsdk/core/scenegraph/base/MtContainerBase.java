/*
 * Base for scene-graph containers: it keeps an ordered child list and a parent link, drives the
 * lifecycle of itself and its subtree, and wraps each draw phase and tree change in a start/stop
 * callback pair followed by a listener notification. Lifecycle levels are moved by visitors over
 * the subtree in processLifecycle; a container is brought to INIT on its first
 * drawBeforeContainer, and a child added to an attached container is attached at once. The
 * lifecycle hooks forward to the lifecycle event manager, START on attach and init, END on destroy
 * and detach. setParent, addChild and removeChild call one another, and identity and contains
 * checks end the recursion.
 */
package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtContainerChildrenAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtLifecycleState;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

public abstract class MtContainerBase extends MtAttributeObjectCarrierCallbackExtensions implements MtContainer {

	/**
	 * getChildren hands out this same list, so changes made through it skip the parent links,
	 * lifecycle and callbacks that addChild and removeChild perform.
	 */
	private final ArrayListWithAccessibleArray<MtContainer> children = new ArrayListWithAccessibleArray<MtContainer>(EMPTY_ARRAY, 0);
	private MtContainer parent = null;
	/**
	 * Set on each drawBeforeContainer and null before the first draw; addChild and setParent(null)
	 * pass it to processLifecycle.
	 */
	private MtCanvas canvas = null;
	/**
	 * True only while the old parent removes this container during a reparent, so the
	 * setParent(null) that removeChild triggers neither clears the new parent nor detaches the
	 * subtree.
	 */
	private boolean ignoreSetParentNull = false;

	private boolean lazyInit = false;

	/**
	 * addEventHandler throws on a second registration for the same class, so these two classes
	 * cannot be registered again by subclasses.
	 */
	public MtContainerBase() {
		addEventHandler(MtIdTranslationAware.class, MtExtensionEvents.eventIdTranslationAware);
		addEventHandler(MtAcceptsUriEditor.class, MtExtensionEvents.eventAcceptsUriEditor);
	}

	@Override
	protected void onAttach(MtProject mtProject) {
		super.onAttach(mtProject);
		fireLifecycleEvent(MtLifecycleEvents.MtLifecycleAttachDetach.class, MtEventManager.MtAttributeObjectCarrierEvent.START, mtProject);
	}

	@Override
	protected void onInit(MtCanvas mtCanvas) {
		super.onInit(mtCanvas);
		// Init and destroy share one event class with two slots: (canvas, null) on init and (null,
		// executionService) on destroy.
		fireLifecycleEvent(MtLifecycleEvents.MtLifecycleInitDestroy.class, MtEventManager.MtAttributeObjectCarrierEvent.START, mtCanvas, null);
	}

	@Override
	protected void onDestroy(GLPriorityExecutionService executionService) {
		super.onDestroy(executionService);
		fireLifecycleEvent(MtLifecycleEvents.MtLifecycleInitDestroy.class, MtEventManager.MtAttributeObjectCarrierEvent.END, null, executionService);
	}

	@Override
	protected void onDetach(MtProject mtProject) {
		super.onDetach(mtProject);
		fireLifecycleEvent(MtLifecycleEvents.MtLifecycleAttachDetach.class, MtEventManager.MtAttributeObjectCarrierEvent.END, mtProject);
	}

	/**
	 * The object is linked to this container before the superclass runs lifecycle processing and
	 * fires the added event, so both already see the link.
	 */
	@Override
	void onAddAttributeObject(MtAttributeObjectBase attributeObject) {
		attributeObject.setCarrier(this);
		attributeObject.setContainer(this);
		super.onAddAttributeObject(attributeObject);
	}

	/**
	 * The reverse order on removal: links are cleared only after the superclass fired removal and
	 * brought the object to NONE.
	 */
	@Override
	void onRemoveAttributeObject(MtAttributeObjectBase attributeObject) {
		super.onRemoveAttributeObject(attributeObject);
		attributeObject.setCarrier(null);
		attributeObject.setContainer(null);
	}

	/* ********************************* drawing ********************************* */

	@Override
	public final void drawBeforeContainer(MtCanvas canvas) {
		// The canvas is stored before anything else so later lifecycle calls use this frame's
		// canvas; a container not yet at INIT is attached if needed and initialised here, together
		// with its subtree.
		this.canvas = canvas;

		if (getLifecycleState() != MtLifecycleState.INIT) {
			processLifecycle(this, MtLifecycleState.INIT, project, canvas);
		}

		// The start and stop names must match the name the default hook records through
		// setCallbackCalledThrough.
		startCallback("onDrawBeforeContainer");
		onDrawBeforeContainer(canvas);
		stopCallback("onDrawBeforeContainer");

		fireListener(MtToBeDrawnBeforeContainer.class, this, canvas);
	}

	@Override
	public final void draw(MtCanvas canvas) {
		startCallback("onDraw");
		onDraw(canvas);
		stopCallback("onDraw");
	}

	@Override
	public final void drawBeforeChildren(MtCanvas canvas) {
		startCallback("onDrawBeforeChildren");
		onDrawBeforeChildren(canvas);
		stopCallback("onDrawBeforeChildren");

		fireListener(MtToBeDrawnBeforeChildren.class, this, canvas);
	}

	@Override
	public final void drawAfterChildren(MtCanvas canvas) {
		startCallback("onDrawAfterChildren");
		onDrawAfterChildren(canvas);
		stopCallback("onDrawAfterChildren");

		fireListener(MtToBeDrawnAfterChildren.class, this, canvas);
	}

	@Override
	public final void drawAfterContainer(MtCanvas canvas) {
		startCallback("onDrawAfterContainer");
		onDrawAfterContainer(canvas);
		stopCallback("onDrawAfterContainer");

		fireListener(MtToBeDrawnAfterContainer.class, this, canvas);
	}

	/**
	 * The default hooks only record that they ran; an override that skips super leaves that record
	 * unset.
	 */
	protected void onDrawBeforeContainer(MtCanvas canvas) {
		setCallbackCalledThrough("onDrawBeforeContainer");
	}

	protected void onDraw(MtCanvas canvas) {
		setCallbackCalledThrough("onDraw");
	}

	protected void onDrawBeforeChildren(MtCanvas canvas) {
		setCallbackCalledThrough("onDrawBeforeChildren");
	}

	protected void onDrawAfterChildren(MtCanvas canvas) {
		setCallbackCalledThrough("onDrawAfterChildren");
	}

	protected void onDrawAfterContainer(MtCanvas canvas) {
		setCallbackCalledThrough("onDrawAfterContainer");
	}

	/* ********************************** tree structure ********************************* */

	Object lockAdd = new Object();
	/**
	 * Two separate locks, each held only around its own hook call.
	 */
	Object lockRemove = new Object();

	@Override
	public final void addChild(MtContainer child) {
		// Appends: the position equals the current size.
		addChild(child, children.size());
	}

	@Override
	public final void addChild(MtContainer child, int position) {
		// A duplicate add does nothing; this also ends the re-entrant addChild that
		// child.setParent(this) makes.
		if (children.contains(child)) {
			return;
		}

		// A child that belongs to another project is first taken down to NONE with its old
		// project.
		if (child.getProject() != null && child.getProject() != getProject()) {
			processLifecycle(child, MtLifecycleState.NONE, child.getProject(), null);
		}

		// The position must lie in 0..size, or List.add throws before any state has changed.
		children.add(position, child);
		// Called after the insertion so the re-entrant addChild from setParent stops at the
		// contains check; it also takes the child out of its previous parent.
		child.setParent(this);

		// attach the child if this container is attached and the child is not yet
		if (getLifecycleState().level >= MtLifecycleState.ATTACH.level && child.getLifecycleState().level < MtLifecycleState.ATTACH.level) {
			// Brings the child only to ATTACH, even when this container is at INIT; the child's
			// own drawBeforeContainer initialises it.
			processLifecycle(child, MtLifecycleState.ATTACH, project, canvas);
		}

		synchronized (lockAdd) {
			startCallback("onAddChild");
			onAddChild(child);
			stopCallback("onAddChild");
		}

		// Fired after setParent(this), so the handler finds parent == this and reports
		// onChildAdded.
		fireListener(MtContainerChildrenAwareObject.class, this, child);
	}

	@Override
	public final void removeChild(MtContainer child) {
		// Acts only if the child was present; remove returns false otherwise, which also stops the
		// re-entrant call from setParent(null).
		if (children.remove(child)) {
			// Outside a reparent this clears the child's parent and detaches its subtree; during a
			// reparent ignoreSetParentNull makes it a no-op.
			child.setParent(null);

			synchronized (lockRemove) {
				startCallback("onRemoveChild");
				onRemoveChild(child);
				stopCallback("onRemoveChild");
			}

			// The child's parent is now null or a new parent, so the handler reports
			// onChildRemoved.
			fireListener(MtContainerChildrenAwareObject.class, this, child);
		}
	}

	@Override
	public final void setParent(MtContainer parent) {
		// The identity check also ends the addChild → setParent → addChild cycle.
		if (this.parent == parent)
			return;

		if (parent != null) {
			// The parent is assigned before the old parent's removeChild and before addChild, so
			// the old parent's listener sees the new parent and the addChild call back into
			// setParent(this) stops at the identity check.
			MtContainer oldParent = this.parent;
			this.parent = parent;
			if (oldParent != null) {
				ignoreSetParentNull = true;
				oldParent.removeChild(this);
				ignoreSetParentNull = false;
			}

			// Example: moving from A to B sets the parent to B, A.removeChild runs with the null
			// reset suppressed, then B.addChild inserts, and its setParent(this) returns at the
			// identity check.
			parent.addChild(this);
		} else {
			if (!ignoreSetParentNull) {
				MtContainer _parent = this.parent;
				// Cleared before removeChild so the setParent(null) it triggers returns at the
				// identity check; the subtree is then taken to DETACH with this container's
				// project and canvas.
				this.parent = null;
				_parent.removeChild(this);
				processLifecycle(this, MtLifecycleState.DETACH, project, canvas);
			}
		}
	}

	@Override
	public final MtContainer getParent() {
		return parent;
	}

	@Override
	public String getParentId() {
		return parent != null ? parent.getId() : null;
	}

	@Override
	public final ArrayListWithAccessibleArray<MtContainer> getChildren() {
		return children;
	}

	@Override
	public MtContainer[] getChildrenArray() {
		return children.getArray();
	}

	protected void onAddChild(MtContainer child) {
		setCallbackCalledThrough("onAddChild");
	}

	protected void onRemoveChild(MtContainer child) {
		setCallbackCalledThrough("onRemoveChild");
	}

	public boolean isLazyInit() {
		return lazyInit;
	}

	public void setLazyInit(boolean lazyInit) {
		this.lazyInit = lazyInit;
	}

	/* ********************************* lifecycle ********************************* */

	/**
	 * This method is static and invokes the lifecycle visitors to quickly
	 * bring an {@link MtContainer} to the requested lifecycle
	 * state{@link MtLifecycleState}.
	 * 
	 * @param mtContainer
	 *            The {@link MtContainer} to process.
	 * @param mtLifecycleState
	 *            The {@link MtLifecycleState} to reach at the end of the
	 *            execution.
	 * @param mtProject
	 *            The {@link MtProject} to be passed to the visitors.
	 * @param mtCanvas
	 *            The {@link MtCanvas} to be passed to the visitors.
	 */
	public static void processLifecycle(MtContainer mtContainer, MtLifecycleState mtLifecycleState, final MtProject mtProject, MtCanvas mtCanvas) {

		// Levels are compared as ints; the visitor each step runs shows 0 as unattached, 1 as
		// attached and 2 as initialised.
		int lifecycleKey = mtContainer.getLifecycleState().level;
		int stateKey = mtLifecycleState.level;

		if (lifecycleKey == stateKey)
			return;

		// Going up, the attach visitor runs only from 0; the level is read again because the
		// visitor changes it, and init runs only from 1 toward 2. Example: 0 to ATTACH runs only
		// the attach visitor.
		if (lifecycleKey < stateKey) {

			if (lifecycleKey == 0) {
				mtContainer.acceptMtContainerVisitor(new MtLifecycleVisitors.MtLifecycleAttachVisitor(mtProject));
			}

			lifecycleKey = mtContainer.getLifecycleState().level;

			if (lifecycleKey == 1 && stateKey == 2) {
				mtContainer.acceptMtContainerVisitor(new MtLifecycleVisitors.MtLifecycleInitVisitor(mtCanvas));
			}

		} else {

			// Going down from 2, mtProject must be non-null because destroy takes its GL execution
			// service; detach then runs only if the level is 1 and the target is 0.
			if (lifecycleKey == 2) {
				mtContainer.acceptMtContainerVisitor(new MtLifecycleVisitors.MtLifecycleDestroyVisitor(mtProject.getGLExecutionService()));
			}

			lifecycleKey = mtContainer.getLifecycleState().level;

			if (lifecycleKey == 1 && stateKey == 0) {
				mtContainer.acceptMtContainerVisitor(new MtLifecycleVisitors.MtLifecycleDetachVisitor(mtProject));
			}
		}

	}

}
