/*
 * Sizes and positions a container and its children from dimension, margin, padding, filter and
 * constraint objects attached as attribute objects. A pass starts in doMeasureAndLayout on the
 * outermost active layout. measure works top-down through layoutChildren: each level clamps the
 * space it offers, sums its children's extents and fixes their offsets. layout then runs
 * children-first and writes positions onto the containers. getAutoLayout picks the applicable
 * layout with the most active filters for each container and keeps that choice in a weak cache,
 * which attach and detach clear.
 */
package de.zendemex.mtsdk.plugin.layout;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtContainerChildrenAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.ScrollContainer;
import de.zendemex.mtsdk.plugin.layout.extensions.LayoutExtension;
import de.zendemex.mtsdk.plugin.layout.measurement.ContentMeasurement;
import de.zendemex.mtsdk.plugin.layout.measurement.MeasurementFactory;
import de.zendemex.mtsdk.plugin.layout.utils.ContainerDimension;
import de.zendemex.mtsdk.plugin.layout.utils.ContainerMargin;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

public class AutoLayout extends MtAttributeObjectBase implements MtGenericAttributeObject, MtExtension, MtScriptable,
		MtToBeTransformedBeforeContainer, MtContainerChildrenAwareObject {

	// PUBLIC CONSTANTS
	// ********************************************************************************************

	// EVENTS
	public static final String ACTION_DIMENSION_CHANGED = "ACTION_DIMENSION_CHANGED";
	/**
	 * Sent for a child from its parent's onLayout when its position changes, only if that child's
	 * sendPositionUpdates is set. The dimension event is sent from measure when layoutWidth or
	 * layoutHeight differs from the previous pass.
	 */
	public static final String ACTION_POSITION_CHANGED  = "ACTION_POSITION_CHANGED";

	// VARS
	// ********************************************************************************************

	private ContentMeasurement contentMeasurement;

	/**
	 * These four are also registered as attribute objects through their setters. Code in this
	 * package reads them directly.
	 */
	Dimension dimension;
	Margin    margin;
	Padding   padding;
	Filter    filter;

	/**
	 * Holds at most one constraint per type. addConstraint replaces an existing one, so this map
	 * and the attached Constraint objects stay in step.
	 */
	final HashMap<Constraint.Type, Constraint> constraintsByType = new HashMap<Constraint.Type, Constraint>();

	/**
	 * Sum of the constraint-chain lengths reached through local targets. It orders siblings in the
	 * parent's layoutChildren.
	 */
	private int constraintSubTreeSize;

	/**
	 * Active layouts of visible, initialised children, sorted ascending by constraintSubTreeSize.
	 * A child targeted by another child has a smaller size than the one targeting it, so the
	 * target comes first.
	 */
	private final ArrayListWithAccessibleArray<AutoLayout>    layoutChildren    = new ArrayListWithAccessibleArray<AutoLayout>(new AutoLayout[0], 0);
	/**
	 * Visible, initialised children with no active layout. They only widen the measured content by
	 * their current bounds.
	 */
	private final ArrayListWithAccessibleArray<MtContainer>   layoutlessChildren = new ArrayListWithAccessibleArray<MtContainer>(new MtContainer[0], 0);
	private Comparator<? super AutoLayout> layoutChildrenComparator;
	/**
	 * Largest constraintSubTreeSize among the current layout children, reset on every refill.
	 */
	private int                            layoutChildrenMaxConstraintSize = 0;

	/**
	 * measured* is the content size including padding, clamped to the offered space. layout* is
	 * the final size in local units. layoutLeft and layoutTop are offsets inside the parent's
	 * padded content area.
	 */
	double measuredWidth, measuredHeight;
	double layoutWidth, layoutHeight;
	double layoutLeft, layoutTop;

	private boolean sendPositionUpdates        = false;
	private boolean sendDimensionUpdates       = false;
	private boolean ignoreScaleDuringMeasuring = true;
	private boolean ignoreParentBounds         = false;
	private boolean integerDimensions          = false;
	private boolean integerPositions           = false;

	// CONSTRUCTORS
	// ********************************************************************************************

	public AutoLayout() {
		// Padding and filter exist from construction, while dimension and margin may stay null
		// until onInit. getAutoLayout reads filter on every candidate layout.
		setPadding(new Padding());
		setFilter(new Filter());
	}

	private boolean isLayoutRoot() {
		// A layout counts as root when its parent has no active layout and is not the content of a
		// scroll container. A root takes its bounds from the parent container itself.
		return AutoLayout.getAutoLayout(container.getParent()) == null && !isScrollContainer(container.getParent());
	}

	private static boolean isScrollContainer(MtContainer parent) {
		// Matches the chain content, Mask, ScrollContainer: the parent's parent must have the
		// simple class name Mask, and the next ancestor must be a ScrollContainer.
		return parent != null && parent.getParent() != null &&
			"Mask".equals(parent.getParent().getClass().getSimpleName()) &&
			parent.getParent().getParent() != null &&
			parent.getParent().getParent() instanceof ScrollContainer;
	}

	// METHODS
	// ********************************************************************************************

	@Override
	protected void onInit(MtCanvas mtCanvas) {
		super.onInit(mtCanvas);

		// Only a root gets a ContainerMargin. Nested layouts start with a plain Margin unless one
		// was set earlier.
		if (dimension == null) {
			setDimension(new ContainerDimension(container));
		}
		if (margin == null) {
			if (isLayoutRoot()) {
				setMargin(new ContainerMargin(container));
			} else {
				setMargin(new Margin());
			}
		}

		// The measurement can be null. onMeasure then sums only the children's extents.
		contentMeasurement = MeasurementFactory.getMeasurement(container);

		doMeasureAndLayout();
	}

	@Override
	protected void onAttach(MtProject mtProject, MtContainer mtContainer) {
		super.onAttach(mtProject, mtContainer);

		// A null cached before this layout was attached would keep it inactive.
		sAutoLayoutCache.remove(mtContainer);
	}

	@Override
	protected void onDetach(MtProject mtProject, MtContainer mtContainer) {
		super.onDetach(mtProject, mtContainer);

		// Dropping the entry makes the next lookup rescan this container's attribute objects.
		sAutoLayoutCache.remove(mtContainer);
	}

	public void onBeforeTransform(MtContainer containingContainer, MtCanvas canvas) {
		// Skips the pass while no margin is set, as before onInit has assigned one.
		if (margin != null) {
			doMeasureAndLayout();
		}
	}

	public void doMeasureAndLayout() {
		// Only the layout currently selected for the container acts. Inactive ones attached to the
		// same container do nothing here.
		if (AutoLayout.getAutoLayout(container) == this) {
			// Every active layout refreshes its subtree size and child lists, but only the root
			// starts measure and layout. Nested layouts are reached through the root's recursion.
			computeConstraintSubTreeSize();
			fillChildrenArray();
			sortChildrenArrayByConstraintsAscending();

			if (isLayoutRoot()) {
				double maxWidth;
				if (dimension.widthMode == Dimension.Mode.EXACT) {
					maxWidth = dimension.getWidth();
				} else {
					// Without an exact size the root may use the parent's size less its own
					// margins. For example, a parent width of 800 with computed margins of 10 and
					// 20 offers 770.
					maxWidth = container.getParent().getWidth() - (margin.computed.left + margin.computed.right);
				}
				double maxHeight;
				if (dimension.heightMode == Dimension.Mode.EXACT) {
					maxHeight = dimension.getHeight();
				} else {
					maxHeight = container.getParent().getHeight() - (margin.computed.top + margin.computed.bottom);
				}
				measure(maxWidth, maxHeight);
				// The root's own offset is computed against the full parent size, not a padded
				// area.
				container.setPosX(layoutHorizontal(this, container.getParent().getWidth()));
				container.setPosY(layoutVertical(this, container.getParent().getHeight()));
				layout();
			}
		}
	}

	public void onChildAdded(MtContainer container, MtContainer child) {
		fillChildrenArray();
		sortChildrenArrayByConstraintsAscending();
		// Every child's layout extensions are invalidated, not just those of the added or removed
		// child.
		invalidateExtensionsFromChildren();
	}

	public void onChildRemoved(MtContainer container, MtContainer child) {
		fillChildrenArray();
		sortChildrenArrayByConstraintsAscending();
		invalidateExtensionsFromChildren();
	}

	private void invalidateExtensionsFromChildren() {
		for (MtContainer child : container.getChildrenArray()) {
			LayoutExtension<?>[] extensions = child.getAttributeObjects(LayoutExtension.class);
			for (LayoutExtension<?> e : extensions) {
				e.invalidate();
			}
		}
	}

	private void fillChildrenArray() {
		layoutChildrenMaxConstraintSize = 0;
		layoutChildren.clear();
		layoutlessChildren.clear();
		for (MtContainer child : container.getChildrenArray()) {
			// Hidden or uninitialised children take no part in measuring or positioning.
			if (child.isVisible() && child.isInitialized()) {
				AutoLayout autoLayout = AutoLayout.getAutoLayout(child);
				if (autoLayout != null) {
					layoutChildren.add(autoLayout);
					layoutChildrenMaxConstraintSize = Math.max(layoutChildrenMaxConstraintSize, autoLayout.constraintSubTreeSize);
				} else {
					layoutlessChildren.add(child);
				}
			}
		}
	}

	private void sortChildrenArrayByConstraintsAscending() {
		if (layoutChildrenComparator == null) {
			layoutChildrenComparator = new Comparator<AutoLayout>() {
				@Override public int compare(AutoLayout o1, AutoLayout o2) {
					// Returns a negative number when o1 has the shorter constraint chain, giving
					// ascending order.
					return o1.constraintSubTreeSize - o2.constraintSubTreeSize;
				}
			};
		}
		// Sorts the backing array in place, so later loops over getArray see the sorted order.
		Arrays.sort(layoutChildren.getArray(), layoutChildrenComparator);
	}

	private void computeConstraintSubTreeSize() {
		constraintSubTreeSize = 0;
		// A constraint that is both horizontal and vertical is counted once for each orientation.
		for (Constraint c : getConstraints()) {
			if (c.getType().isHorizontalConstraint() && c.hasLocalTarget()) {
				constraintSubTreeSize += computeConstraintSubTreeSizeRecursive(container, c.getTarget(),
					Constraint.Orientation.HORIZONTAL);
			}
			if (c.getType().isVerticalConstraint() && c.hasLocalTarget()) {
				constraintSubTreeSize += computeConstraintSubTreeSizeRecursive(container, c.getTarget(),
					Constraint.Orientation.VERTICAL);
			}
		}
	}

	private static int computeConstraintSubTreeSizeRecursive(MtContainer root, MtContainer current,
	                                                         Constraint.Orientation orientation) {
		return computeConstraintSubTreeSizeRecursive(root, current, orientation, new HashSet<MtContainer>());
	}

	private static int computeConstraintSubTreeSizeRecursive(MtContainer root, MtContainer current,
	                                                         Constraint.Orientation orientation,
	                                                         HashSet<MtContainer> path) {
		// Getting back to the starting container, or to one already on the current chain, means
		// the chain of targets loops. Counting would never end, so this throws instead.
		if (root == current || path.contains(current)) {
			// Example: if A targets B and B targets A, the walk starting at A reaches A again and
			// throws.
			throw new IllegalStateException("Circular " + orientation.name() + "Constraints on " + root.getId());
		}
		AutoLayout autoLayout = getAutoLayout(current);
		// Each reached container with an active layout adds 1 plus its own chain in the same
		// orientation. Targets without a layout add 0. If A targets B and B targets C, and C has a
		// layout with no local targets, then C counts 1, B counts 2 and A's sum is 2.
		if (autoLayout != null) {
			int constraintSubTreeSize = 1;
			path.add(current);
			for (Constraint c : autoLayout.getConstraints()) {
				if (orientation.applies(c.getType()) && c.hasLocalTarget()) {
					constraintSubTreeSize += computeConstraintSubTreeSizeRecursive(root, c.getTarget(), orientation, path);
				}
			}
			// Removing the container again lets two separate branches share a target without being
			// reported as circular.
			path.remove(current);
			return constraintSubTreeSize;
		}
		return 0;
	}

	public final void measure(double maxWidth, double maxHeight) {
		MtContainer container = this.container;

		double scale = ignoreScaleDuringMeasuring ? 1.0 : container.getScale();
		// A scale of zero collapses the offered space to 0 and resets scale to 1, so the divisions
		// by scale below stay defined.
		if (scale == 0.0) {
			maxWidth = maxHeight = 0;
			scale = 1.0;
		}

		double oldLayoutWidth = layoutWidth;
		double oldLayoutHeight = layoutHeight;

		if (ignoreParentBounds) {
			// FILL modes keep the parent's bound even when parent bounds are ignored, because they
			// take that bound as their size.
			if (dimension.widthMode != Dimension.Mode.FILL) {
				maxWidth = Double.MAX_VALUE;
			}
			if (dimension.heightMode != Dimension.Mode.FILL) {
				maxHeight = Double.MAX_VALUE;
			}
		}

		if (dimension.widthMode == Dimension.Mode.EXACT) {
			maxWidth = dimension.getWidth();
		}
		if (dimension.heightMode == Dimension.Mode.EXACT) {
			maxHeight = dimension.getHeight();
		}

		if (dimension.aspectRatio != 0) {
			// Shrinks whichever side exceeds the ratio. With ratio 2, offered 400 by 100 becomes
			// 200 by 100 (4 is greater than 2), and offered 100 by 100 becomes 100 by 50.
			if (maxHeight == 0 || maxWidth / maxHeight > dimension.aspectRatio) {
				maxWidth = maxHeight * dimension.aspectRatio;
			} else {
				maxHeight = maxWidth / dimension.aspectRatio;
			}
		}

		maxWidth = Math.min(dimension.maxWidth, maxWidth);
		maxHeight = Math.min(dimension.maxHeight, maxHeight);

		// The space before padding is kept, because FILL sizes and the aspect fit use the outer
		// bound, not the content area.
		double
			oldMaxHeight = maxHeight,
			oldMaxWidth = maxWidth;

		if (padding != null) {
			maxWidth = padding.computeMaxLayoutableWidth(maxWidth);
			maxHeight = padding.computeMaxLayoutableHeight(maxHeight);
		}

		// If an onMeasure override leaves these untouched, the clamp below turns them into the
		// full available space.
		measuredWidth = Double.MAX_VALUE;
		measuredHeight = Double.MAX_VALUE;
		onMeasure(maxWidth / scale, maxHeight / scale);
		measuredWidth = Math.min(maxWidth, measuredWidth * scale);
		measuredHeight = Math.min(maxHeight, measuredHeight * scale);

		if (padding != null) {
			measuredWidth = padding.applyToMeasuredWidth(measuredWidth);
			measuredHeight = padding.applyToMeasuredHeight(measuredHeight);
		}

		switch (dimension.widthMode) {
			case FILL:
				// FILL takes the whole clamped space offered, ignoring the measured content.
				layoutWidth = oldMaxWidth;
				break;

			case WRAP:
				layoutWidth = Math.max(dimension.minWidth, measuredWidth);
				break;

			case EXACT:
				layoutWidth = dimension.getWidth();
				break;
		}

		switch (dimension.heightMode) {
			case FILL:
				layoutHeight = oldMaxHeight;
				break;

			case WRAP:
				layoutHeight = Math.max(dimension.minHeight, measuredHeight);
				break;

			case EXACT:
				layoutHeight = dimension.getHeight();
				break;
		}

		if (dimension.aspectRatio != 0) {
			// Refits the final size to the ratio and then scales it down uniformly to the offered
			// bounds and the dimension maxima. For example, 300 by 150 with an offered width of
			// 200 gives s of 0.667, which yields 200 by 100. s never exceeds 1, so nothing grows.
			if (layoutHeight == 0 || layoutWidth / layoutHeight > dimension.aspectRatio) {
				layoutWidth = layoutHeight * dimension.aspectRatio;
			} else {
				layoutHeight = layoutWidth / dimension.aspectRatio;
			}
			if (layoutWidth > 0 && layoutHeight > 0) {
				double s = Math.min(1, Math.min(oldMaxWidth / layoutWidth, oldMaxHeight / layoutHeight));
				s = Math.min(s, Math.min(dimension.maxWidth / layoutWidth, dimension.maxHeight / layoutHeight));
				layoutWidth *= s;
				layoutHeight *= s;
			}
		}

		if (integerDimensions) {
			layoutWidth = Math.round(layoutWidth);
			layoutHeight = Math.round(layoutHeight);
		}

		// before, possibly rounded layout dimensions are in global units
		layoutWidth /= scale;
		layoutHeight /= scale;

		// Size setters run only on a real change.
		if (layoutWidth != container.getWidth() || layoutHeight != container.getHeight()) {
			container.setWidth(layoutWidth);
			container.setHeight(layoutHeight);
		}

		// Margins and padding are recomputed from the final size before children are positioned,
		// since those positions read padding.computed.
		padding.compute(layoutWidth, layoutHeight);
		margin.compute(layoutWidth, layoutHeight);

		for (AutoLayout childLayout : this.layoutChildren.getArray()) {
			// Child offsets are resolved against this layout's padded content size.
			childLayout.layoutLeft = layoutHorizontal(childLayout, layoutWidth - padding.computed.left - padding.computed.right);
			childLayout.layoutTop = layoutVertical(childLayout, layoutHeight - padding.computed.top - padding.computed.bottom);
		}

		if (sendDimensionUpdates && (oldLayoutWidth != layoutWidth || oldLayoutHeight != layoutHeight)) {
			project.distributeMessage(new ActionMessage(ACTION_DIMENSION_CHANGED, container));
		}
	}

	public final void layout() {
		// Children are positioned before their parent moves them, so each level writes only
		// positions relative to its own content area.
		for (AutoLayout childLayout : this.layoutChildren.getArray()) {
			childLayout.layout();
		}
		onLayout(padding.computed.left,
			layoutWidth - padding.computed.right, padding.computed.top,
			layoutHeight - padding.computed.bottom);
	}

	protected /*virtual*/ void onMeasure(double maxWidth, double maxHeight) {
		double contentWidth = 0, contentHeight = 0;

		if (contentMeasurement != null) {
			contentMeasurement.measure(dimension.widthMode, maxWidth, dimension.heightMode, maxHeight);
			contentWidth = contentMeasurement.getContentWidth();
			contentHeight = contentMeasurement.getContentHeight();
		} else if (container instanceof ScrollContainer) {
			// A scroll container with no content measurement lets its children measure unbounded.
			maxWidth = maxHeight = Double.MAX_VALUE;
		}

		for (AutoLayout childLayout : this.layoutChildren.getArray()) {
			// Children measure here before this layout's own size exists, so layoutLeft and
			// layoutTop still hold the values set by this layout's previous measure pass.
			childLayout.measure(computeMaxChildWidth(maxWidth, childLayout), computeMaxChildHeight(maxHeight, childLayout));

			// A child placed relative to the parent's edges needs only its size plus margins.
			// Otherwise its right edge counts: for example, an offset of 50, width 100 and right
			// margin 10 need 160.
			if (isHorizontalPositionDependingOnParentSize(childLayout)) {
				contentWidth = Math.max(childLayout.layoutWidth + childLayout.margin.computed.left + childLayout.margin.computed.right, contentWidth);
			} else {
				contentWidth = Math.max(childLayout.layoutLeft + childLayout.layoutWidth + childLayout.margin.computed.right, contentWidth);
			}
			if (isVerticalPositionDependingOnParentSize(childLayout)) {
				contentHeight = Math.max(childLayout.layoutHeight + childLayout.margin.computed.top + childLayout.margin.computed.bottom, contentHeight);
			} else {
				contentHeight = Math.max(childLayout.layoutTop + childLayout.layoutHeight + childLayout.margin.computed.bottom, contentHeight);
			}
		}

		for (MtContainer child : this.layoutlessChildren.getArray()) {
			// Children without a layout contribute their current far edge as it stands.
			contentWidth = Math.max(contentWidth, child.getPosX() + child.getWidth());
			contentHeight = Math.max(contentHeight, child.getPosY() + child.getHeight());
		}

		measuredWidth = contentWidth;
		measuredHeight = contentHeight;
	}

	protected /*virtual*/ void onLayout(double l, double r, double t, double b) {
		for (AutoLayout childLayout : layoutChildren) {
			MtContainer child = childLayout.container;

			double x = l + childLayout.layoutLeft;
			double y = t + childLayout.layoutTop;

			// Compared against the old position before the setters run, so the event fires only on
			// an actual move.
			if (childLayout.sendPositionUpdates && (x != child.getPosition().getX() || y != child.getPosition().getY())) {
				project.distributeMessage(new ActionMessage(ACTION_POSITION_CHANGED, child));
			}

			child.setPosX(x);
			child.setPosY(y);
		}
	}

	private static double layoutHorizontal(AutoLayout autoLayout, double width) {
		double x = autoLayout.margin.computed.left;
		// Only the first horizontal constraint in attribute order decides the offset. Without one,
		// the left margin is the offset.
		for (Constraint c : autoLayout.getConstraints()) {
			if (c.type.isHorizontalConstraint()) {
				x = c.layoutHorizontal(autoLayout, width);
				break;
			}
		}
		// Rounding happens after the constraint has placed the edge.
		return autoLayout.integerPositions ? Math.round(x) : x;
	}

	private static double layoutVertical(AutoLayout autoLayout, double height) {
		double y = autoLayout.margin.computed.top;
		for (Constraint c : autoLayout.getConstraints()) {
			if (c.type.isVerticalConstraint()) {
				y = c.layoutVertical(autoLayout, height);
				break;
			}
		}
		return autoLayout.integerPositions ? Math.round(y) : y;
	}

	// GETTERS & SETTERS
	// ********************************************************************************************

	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		// The old object is detached before the new one is attached. Passing null just detaches.
		if (this.dimension != null) {
			removeAttributeObject(this.dimension);
		}
		this.dimension = dimension;
		if (this.dimension != null) {
			addAttributeObject(this.dimension);
		}
	}

	public Margin getMargin() {
		return margin;
	}

	public void setMargin(Margin margin) {
		if (this.margin != null) {
			removeAttributeObject(this.margin);
		}
		this.margin = margin;
		if (this.margin != null) {
			addAttributeObject(this.margin);
		}
	}

	public Padding getPadding() {
		return padding;
	}

	public void setPadding(Padding padding) {
		if (this.padding != null) {
			removeAttributeObject(this.padding);
		}
		this.padding = padding;
		if (this.padding != null) {
			addAttributeObject(this.padding);
		}
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		if (this.filter != null) {
			removeAttributeObject(this.filter);
		}
		this.filter = filter;
		if (this.filter != null) {
			addAttributeObject(this.filter);
		}
	}

	public void addConstraint(Constraint constraint) {
		// Replacing by type keeps constraintsByType and the attached Constraint objects matching.
		Constraint previousConstraint = constraintsByType.get(constraint.type);
		if (previousConstraint != null) {
			removeConstraint(previousConstraint);
		}
		constraintsByType.put(constraint.type, constraint);
		addAttributeObject(constraint);
	}

	public void removeConstraint(Constraint constraint) {
		removeAttributeObject(constraint);
		constraintsByType.remove(constraint.type);
	}

	public Constraint[] getConstraints() {
		return getAttributeObjects(Constraint.class);
	}

	public Constraint getConstraintByType(Constraint.Type type) {
		return constraintsByType.get(type);
	}

	public boolean isSendDimensionUpdates() {
		return sendDimensionUpdates;
	}

	public void setSendDimensionUpdates(boolean sendDimensionUpdates) {
		this.sendDimensionUpdates = sendDimensionUpdates;
	}

	public boolean isSendPositionUpdates() {
		return sendPositionUpdates;
	}

	public void setSendPositionUpdates(boolean sendPositionUpdates) {
		this.sendPositionUpdates = sendPositionUpdates;
	}

	public boolean isIgnoreScaleDuringMeasuring() {
		return ignoreScaleDuringMeasuring;
	}

	public void setIgnoreScaleDuringMeasuring(boolean ignoreScaleDuringMeasuring) {
		this.ignoreScaleDuringMeasuring = ignoreScaleDuringMeasuring;
	}

	public boolean isIgnoreParentBounds() {
		return ignoreParentBounds;
	}

	public void setIgnoreParentBounds(boolean ignoreParentBounds) {
		this.ignoreParentBounds = ignoreParentBounds;
	}

	public double getMeasuredWidth() {
		return measuredWidth;
	}

	public double getMeasuredHeight() {
		return measuredHeight;
	}

	public boolean isIntegerDimensions() {
		return integerDimensions;
	}

	public void setIntegerDimensions(boolean integerDimensions) {
		this.integerDimensions = integerDimensions;
	}

	public boolean isIntegerPositions() {
		return integerPositions;
	}

	public void setIntegerPositions(boolean integerPositions) {
		this.integerPositions = integerPositions;
	}

	// XML
	// ********************************************************************************************

	public String getScopeName() {
		// Only the active layout of its container reports a scope name. Others return an empty
		// string.
		if (AutoLayout.getAutoLayout(container) == this) {
			return "layout";
		}
		return "";
	}

	public String getXsdFileName() {
		return "layout";
	}

	// STATICS
	// ********************************************************************************************

	private static WeakHashMap<MtContainer, AutoLayout> sAutoLayoutCache = new WeakHashMap<MtContainer, AutoLayout>();

	public static AutoLayout getAutoLayout(MtContainer container) {
		if (container == null) {
			return null;
		}

		AutoLayout cachedLayout = sAutoLayoutCache.get(container);
		// A hit counts if its cached layout still belongs to this container, or if null was stored
		// on purpose. A stale layout whose container has changed is dropped and rescanned.
		if (cachedLayout != null && cachedLayout.container == container || cachedLayout == null && sAutoLayoutCache.containsKey(container)) {
			return cachedLayout;
		}
		if (cachedLayout != null) {
			sAutoLayoutCache.remove(container);
		}

		AutoLayout[] autoLayouts = container.getAttributeObjects(AutoLayout.class);
		AutoLayout activeLayout = null;
		int activeLayoutFilterCount = -1;
		// Starting at -1 lets an applicable layout with zero active filters win. The strict
		// comparison keeps the earlier one on a tie. For example, applicable layouts with 0 and 2
		// active filters select the second.
		for (AutoLayout autoLayout : autoLayouts) {
			if (autoLayout.filter.getActiveFilterCount() > activeLayoutFilterCount && autoLayout.filter.isApplicable()) {
				activeLayout = autoLayout;
				activeLayoutFilterCount = autoLayout.filter.getActiveFilterCount();
			}
		}

		// Null is cached too, so containers without an applicable layout skip the attribute scan
		// next time. onAttach and onDetach remove the entry, and the weak keys do not keep
		// containers alive.
		sAutoLayoutCache.put(container, activeLayout);
		return activeLayout;
	}

	private static double computeMaxChildWidth(double maxWidth, AutoLayout autoLayout) {
		Constraint constraintLeft = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_LEFT);
		Constraint constraintRight = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_RIGHT);
		// ALIGN_LEFT and ALIGN_RIGHT take precedence over ALIGN_TO_RIGHT and ALIGN_TO_LEFT for the
		// same edge.
		if (constraintLeft == null) constraintLeft = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_TO_RIGHT);
		if (constraintRight == null) constraintRight = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_TO_LEFT);

		double
			left = 0,
			right = maxWidth;

		// Only a constraint with a target narrows the span. For example, with maxWidth 500 and a
		// left anchor at 120, the span is 380 before margins.
		if (constraintLeft != null && constraintLeft.hasTarget()) {
			left = constraintLeft.getHorizontalTargetAnchor();
		}
		if (constraintRight != null && constraintRight.hasTarget()) {
			right = constraintRight.getHorizontalTargetAnchor();
		}

		return autoLayout.margin.computeMaxLayoutableWidth(right - left);
	}

	private static double computeMaxChildHeight(double maxHeight, AutoLayout autoLayout) {
		Constraint constraintTop = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_TOP);
		Constraint constraintBottom = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_BOTTOM);
		if (constraintTop == null) constraintTop = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_BELOW);
		if (constraintBottom == null) constraintBottom = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_ABOVE);

		double
			top = 0,
			bottom = maxHeight;

		// Vertical twin of computeMaxChildWidth, using the target anchors of the top and bottom
		// constraints.
		if (constraintTop != null && constraintTop.hasTarget()) {
			top = constraintTop.getVerticalTargetAnchor();
		}
		if (constraintBottom != null && constraintBottom.hasTarget()) {
			bottom = constraintBottom.getVerticalTargetAnchor();
		}

		return autoLayout.margin.computeMaxLayoutableHeight(bottom - top);
	}

	private static boolean isHorizontalPositionDependingOnParentSize(AutoLayout autoLayout) {
		if (autoLayout.constraintsByType.isEmpty()) {
			return false;
		}

		Constraint
			constraintLeft = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_LEFT),
			constraintRight = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_RIGHT);

		if (constraintLeft == null) constraintLeft = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_TO_RIGHT);
		if (constraintRight == null) constraintRight = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_TO_LEFT);

		// True when the left-side constraint has no target, or when it is missing and the
		// right-side constraint has none. Such a child is aligned to the parent itself.
		return constraintLeft != null && !constraintLeft.hasTarget() || constraintLeft == null && constraintRight != null && !constraintRight.hasTarget();
	}

	private static boolean isVerticalPositionDependingOnParentSize(AutoLayout autoLayout) {
		if (autoLayout.constraintsByType.isEmpty()) {
			return false;
		}

		Constraint
			constraintTop = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_TOP),
			constraintBottom = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_BOTTOM);

		if (constraintTop == null) constraintTop = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_BELOW);
		if (constraintBottom == null) constraintBottom = autoLayout.constraintsByType.get(Constraint.Type.ALIGN_ABOVE);

		// Same rule as the horizontal check, with top taking the role of left and bottom that of
		// right.
		return constraintTop != null && !constraintTop.hasTarget() || constraintTop == null && constraintBottom != null && !constraintBottom.hasTarget();
	}
}
