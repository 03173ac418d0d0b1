package de.zendemex.mtsdk.plugin.layout;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

/**
 * Places a container with an {@link AutoLayout} relative to its parent or to a target container.
 * Without a target, ALIGN_LEFT/TOP (and ALIGN_TO_RIGHT/BELOW) take the parent's left or top edge,
 * ALIGN_RIGHT/BOTTOM (and ALIGN_TO_LEFT/ABOVE) its right or bottom edge. With a target,
 * ALIGN_LEFT/RIGHT/TOP/BOTTOM line up with the same edge of the target, ALIGN_TO_LEFT/TO_RIGHT
 * and ALIGN_ABOVE/BELOW put the container beside the target, outside the target's margin.
 * The container's own margin is kept in every case.
 */
public class Constraint extends MtAttributeObjectBase implements MtExtension, MtIdTranslationAware {

	public enum Type {
		ALIGN_LEFT, ALIGN_RIGHT, ALIGN_TOP, ALIGN_BOTTOM, ALIGN_TO_LEFT, ALIGN_TO_RIGHT, ALIGN_ABOVE, ALIGN_BELOW;

		public boolean isHorizontalConstraint() {
			return this == ALIGN_LEFT || this == ALIGN_RIGHT || this == ALIGN_TO_LEFT || this == ALIGN_TO_RIGHT;
		}

		public boolean isVerticalConstraint() {
			return !isHorizontalConstraint();
		}
	}

	enum Orientation {
		HORIZONTAL, VERTICAL;

		boolean applies(Type type) {
			return this == HORIZONTAL ? type.isHorizontalConstraint() : type.isVerticalConstraint();
		}
	}

	Type type;

	private final ContainerReferenceDelegate targetReference = new ContainerReferenceDelegate();

	@Override
	protected void onAttach(MtProject project, MtContainer container) {
		super.onAttach(project, container);
		targetReference.onAttach(project);
	}

	/**
	 * @return the x position in the parent's content area
	 */
	double layoutHorizontal(AutoLayout autoLayout, double availableWidth) {
		Margin.Edges margin = autoLayout.margin.computed;
		if (type == Type.ALIGN_LEFT || type == Type.ALIGN_TO_RIGHT) {
			return (hasTarget() ? getHorizontalTargetAnchor() : 0) + margin.left;
		}
		return (hasTarget() ? getHorizontalTargetAnchor() : availableWidth) - autoLayout.layoutWidth - margin.right;
	}

	/**
	 * @return the y position in the parent's content area
	 */
	double layoutVertical(AutoLayout autoLayout, double availableHeight) {
		Margin.Edges margin = autoLayout.margin.computed;
		if (type == Type.ALIGN_TOP || type == Type.ALIGN_BELOW) {
			return (hasTarget() ? getVerticalTargetAnchor() : 0) + margin.top;
		}
		return (hasTarget() ? getVerticalTargetAnchor() : availableHeight) - autoLayout.layoutHeight - margin.bottom;
	}

	/**
	 * @return the x of the target's edge that this constraint lines up with
	 */
	double getHorizontalTargetAnchor() {
		MtContainer target = getTarget();
		AutoLayout targetLayout = hasLocalTarget() ? AutoLayout.getAutoLayout(target) : null;
		double left = targetLayout != null ? targetLayout.layoutLeft : target.getPosX();
		double width = targetLayout != null ? targetLayout.layoutWidth : target.getWidth();
		switch (type) {
			case ALIGN_LEFT:
				return left;
			case ALIGN_RIGHT:
				return left + width;
			case ALIGN_TO_LEFT:
				return left - (targetLayout != null ? targetLayout.margin.computed.left : 0);
			default:
				return left + width + (targetLayout != null ? targetLayout.margin.computed.right : 0);
		}
	}

	/**
	 * @return the y of the target's edge that this constraint lines up with
	 */
	double getVerticalTargetAnchor() {
		MtContainer target = getTarget();
		AutoLayout targetLayout = hasLocalTarget() ? AutoLayout.getAutoLayout(target) : null;
		double top = targetLayout != null ? targetLayout.layoutTop : target.getPosY();
		double height = targetLayout != null ? targetLayout.layoutHeight : target.getHeight();
		switch (type) {
			case ALIGN_TOP:
				return top;
			case ALIGN_BOTTOM:
				return top + height;
			case ALIGN_ABOVE:
				return top - (targetLayout != null ? targetLayout.margin.computed.top : 0);
			default:
				return top + height + (targetLayout != null ? targetLayout.margin.computed.bottom : 0);
		}
	}

	public boolean hasTarget() {
		return targetReference.hasTarget();
	}

	/**
	 * @return whether the target is a sibling with an active AutoLayout, which is laid out in the
	 *         same pass and before this container
	 */
	public boolean hasLocalTarget() {
		MtContainer target = getTarget();
		return target != null && container != null && target.getParent() == container.getParent()
			&& AutoLayout.getAutoLayout(target) != null;
	}

	public MtContainer getTarget() {
		return targetReference.getTarget();
	}

	public void setTarget(MtContainer target) {
		targetReference.setTarget(target);
	}

	public String getTargetId() {
		return targetReference.getTargetId();
	}

	public void setTargetId(String targetId) {
		targetReference.setTargetId(targetId);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		targetReference.translateIds(idTranslator);
	}

	@Override
	public String getXsdFileName() {
		return "layout";
	}
}
