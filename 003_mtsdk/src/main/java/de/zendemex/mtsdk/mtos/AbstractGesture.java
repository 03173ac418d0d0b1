package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.gesture.MtMasteringGesture;
import de.zendemex.mtsdk.core.scenegraph.gesture.MtTargetful;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.DictionaryScope;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.core.util.TouchEventUtils;

import java.awt.geom.Point2D;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Base class for gestures that master touches on their source container.
 * TouchEvents are received via touchAdd and touchUpdate. On touchAdd a gesture
 * may make its source the horizontal and/or vertical master of the touch; the
 * mastered touches are then tracked as MyTouch objects and their movements are
 * reported via touchUpdate.
 * 
 * After a new touch has been mastered, all mastering gestures on the source
 * get a postprocessNewMasteredTouch call, because some gestures need to review
 * all of their touches. For example, a Rotate gesture needs two fingers to
 * work properly.
 */
public abstract class AbstractGesture extends MtAttributeObjectBase implements MtMasteringGesture, MtTargetful {

	private static final Logger log = Logger.getLogger(AbstractGesture.class.getName());
	protected MtContainer source;
	protected MtContainer target = null;
	private String targetId;

	private final Deque<MyTouch> myTouches = new LinkedList<MyTouch>();
	protected Map<Long, MyTouch> id2MyTouches = new HashMap<Long, MyTouch>();
	protected MyTouch touch1 = null;
	protected MyTouch touch2 = null;
	private MyTouch currentTouch;

	private boolean enabled = true;

	/**
	 * @return true if this gesture masters touches horizontally
	 */
	@Override
	public boolean isMastersHorizontally() {
		return true;
	}

	/**
	 * @return true if this gesture masters touches vertically
	 */
	@Override
	public boolean isMastersVertically() {
		return true;
	}

	/**
	 * Handles a touch inside my source: if it is already my touch, the
	 * mastering is ensured; if another master owns it, the gesture is informed
	 * about the foreign touch; otherwise my source becomes master as long as I
	 * do not have enough touches yet.
	 */
	@Override
	public final void touchAdd(TouchEvent e) {
		// Disabled gestures ignore new and moved touches, but touchRemove still runs, so tracked
		// touches can still be released.
		if (!enabled) {
			return;
		}
		if (!touchesMySource(e)) {
			return;
		}

		if (isMyTouch(e)) {
			ensureCorrectMastering(e);
		} else if (!shallIMaster(e)) {
			newForeignMasteredTouch(e);
		} else {
			if (!doIHaveEnoughTouches()) {
				makeMySourceMaster(e);
			}
		}
	}

	/**
	 * Sets my source as master of the touch on the axes I master.
	 */
	protected void ensureCorrectMastering(TouchEvent e) {
		if (isMastersHorizontally()) {
			e.setHorizontalMaster(source);
		}
		if (isMastersVertically()) {
			e.setVerticalMaster(source);
		}
	}

	/**
	 * @return true if no further touches shall be mastered by this gesture
	 */
	protected boolean doIHaveEnoughTouches() {
		// By default a gesture masters only a single touch; gestures that need more, such as
		// two-finger ones, must override this.
		return this.getMyTouchesCount() > 0;
	}

	public final int getMyTouchesCount() {
		return myTouches.size();
	}

	/** @returns if the touch lies inside the bounds of the gesture's source. */
	protected boolean touchesMySource(TouchEvent e) {
		return TouchEventUtils.touchOnContainer(e, source);
	}

	private boolean isMyTouch(TouchEvent e) {
		if (isMastersHorizontally()) {
			// Masters are compared by identity, not by equality.
			if (e.getHorizontalMaster() == source) {
				return true;
			}
		}
		if (isMastersVertically()) {
			if (e.getVerticalMaster() == source) {
				return true;
			}
		}
		return false;
	}

	/** @returns if the gesture can make its source master */
	protected boolean shallIMaster(TouchEvent e) {
		if (isMastersHorizontally()) {
			// A touch can only be claimed when it is unmastered on every axis this gesture
			// masters.
			if (e.getHorizontalMaster() != null) {
				return false;
			}
		}
		if (isMastersVertically()) {
			if (e.getVerticalMaster() != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * called inside touchAdd when the touch is already mastered by a foreign
	 * master
	 */
	protected void newForeignMasteredTouch(TouchEvent e) {
		// do nothing
	}

	/**
	 * Makes my source the master of the touch, removes the touch from the
	 * gestures of the old masters and notifies the mastering gestures on my
	 * source.
	 */
	protected final void makeMySourceMaster(TouchEvent e) {
		// demote mastering gestures of the old masters on this touch
		if (isMastersHorizontally()) {
			MtContainer oldMaster = e.getHorizontalMaster();
			// The old master is read before it is overwritten, and its gestures on the same axis
			// then drop the touch through touchRemove.
			e.setHorizontalMaster(source);
			if (oldMaster != null) {
				for (MtGesture ges : oldMaster.getAttributeObjects(MtGesture.class)) {
					if (ges instanceof MtMasteringGesture) {
						MtMasteringGesture ages = (MtMasteringGesture) ges;
						if (ages.isMastersHorizontally()) {
							ages.touchRemove(e);
						}
					}
				}
			}
		}
		if (isMastersVertically()) {
			MtContainer oldMaster = e.getVerticalMaster();
			e.setVerticalMaster(source);
			if (oldMaster != null) {
				for (MtGesture ges : oldMaster.getAttributeObjects(MtGesture.class)) {
					if (ges instanceof MtMasteringGesture) {
						MtMasteringGesture ages = (MtMasteringGesture) ges;
						if (ages.isMastersVertically()) {
							ages.touchRemove(e);
						}
					}
				}
			}
		}

		// notify mastering gestures on source that share an axis with me
		for (MtGesture ges : source.getAttributeObjects(MtGesture.class)) {
			if (ges instanceof MtMasteringGesture) {
				MtMasteringGesture ages = (MtMasteringGesture) ges;
				if (isMastersHorizontally() && ages.isMastersHorizontally() || isMastersVertically()
						&& ages.isMastersVertically()) {
					// This also reaches this gesture itself, which is how the touch gets added to
					// my touches.
					ages.newMasteredTouch(e);
				}
			}
		}

		// let all mastering gestures on source postprocess the new touch
		for (MtGesture ges : source.getAttributeObjects(MtGesture.class)) {
			if (ges instanceof MtMasteringGesture) {
				MtMasteringGesture ages = (MtMasteringGesture) ges;
				ages.postprocessNewMasteredTouch();
			}
		}
	}

	/**
	 * Called when my source became master of a touch; adds it to my touches
	 * unless it is already known.
	 */
	@Override
	public void newMasteredTouch(TouchEvent e) {
		// A touch may be announced again, for example when another gesture on the same source
		// masters it, so known ids are skipped.
		if (id2MyTouches.containsKey(e.sId)) {
			return;
		}
		handleNewMasteredTouch(addToMyTouches(e));

	}

	private MyTouch addToMyTouches(TouchEvent e) {
		MyTouch mt = createMyTouch(e);
		myTouches.add(mt);
		assert !id2MyTouches.containsKey(e.sId);
		id2MyTouches.put(e.sId, mt);
		updateShortcutsForFirstAndLastTouch();
		return mt;
	}

	protected MyTouch createMyTouch(TouchEvent e) {
		return new MyTouch(e);
	}

	/**
	 * Called after a new touch has been mastered by my source.
	 */
	@Override
	public void postprocessNewMasteredTouch() {
		// do nothing
	}

	/**
	 * Updates the matching MyTouch; if my source is still its master the move
	 * is handled, otherwise the touch is dropped as lost.
	 */
	@Override
	public final void touchUpdate(TouchEvent e) {
		if (!enabled) {
			return;
		}
		// currentTouch must be set before handleMovedTouch, because
		// getPreviousParentRelativeCoords compares against it.
		currentTouch = getAndUpdateMyTouchByEvent(e);
		if (currentTouch == null) {
			return;
		} else if (isMyTouch(e)) {
			updateShortcutsForFirstAndLastTouch();
			handleMovedTouch(currentTouch);
		} else {
			if(currentTouch != null) {
				// The lost touch is purged before handleLostTouch, so the handler sees the counts
				// and shortcuts without it.
				purgeMyTouch(currentTouch);
				handleLostTouch(currentTouch);
			}
		}
	}

	private MyTouch getAndUpdateMyTouchByEvent(TouchEvent e) {
		MyTouch mt = getMyTouchByTouchEvent(e);
		if (mt != null) {
			mt.updateFromEvent(e);
		}
		return mt;
	}

	public final boolean hasTouch(TouchEvent e) {
		return getMyTouchByTouchEvent(e) != null;
	}

	protected MyTouch getMyTouchByTouchEvent(TouchEvent e) {
		return id2MyTouches.get(e.sId);
	}

	/**
	 * called when one of my touches moved
	 */
	protected abstract void handleMovedTouch(MyTouch currentTouch);

	protected void handleEndedTouch(MyTouch currentTouch) {
		// do nothing
	}

	protected void handleNewMasteredTouch(MyTouch currentTouch) {
		// do nothing
	}

	protected void handleLostTouch(MyTouch currentTouch) {
		// do nothing
	}

	private void purgeMyTouch(MyTouch mt) {
		// myTouches and id2MyTouches must always hold the same touches.
		assert getMyTouchesCount() == id2MyTouches.size();
		myTouches.remove(mt);
		id2MyTouches.remove(mt.getSId());
		updateShortcutsForFirstAndLastTouch();
	}

	@Override
	public void touchRemove(TouchEvent e) {
		currentTouch = getMyTouchByTouchEvent(e);
		if (currentTouch != null) {
			// Unlike a lost touch, an ended touch is still tracked while handleEndedTouch runs,
			// and purged only afterwards.
			handleEndedTouch(currentTouch);
			purgeMyTouch(currentTouch);
		}
	}

	private void updateShortcutsForFirstAndLastTouch() {
		switch (getMyTouchesCount()) {
		case 0:
			touch1 = null;
			touch2 = null;
			break;
		case 1:
			// touch1 is the oldest touch and touch2 the newest; with three or more touches the
			// middle ones have no shortcut.
			touch1 = myTouches.getFirst();
			touch2 = null;
			break;
		default:
			touch1 = myTouches.getFirst();
			touch2 = myTouches.getLast();
			break;
		}
	}
	
	protected void distributeMessageWithTouchPoints(ActionMessage actionMessage) {
		MtProject project = this.source.getProject();
		if (project != null) {
			DictionaryScope scope = new DictionaryScope();
			int idx = 0;
			// Points are collected in order of mastering, oldest first; with no touches the array
			// is empty.
			Point2D[] touchPoints = new Point2D[myTouches.size()];
			for (MyTouch t : myTouches) {
				touchPoints[idx++] = t.currentParentCoords;
			}
			scope.addEntry("touchPoints", touchPoints);
			actionMessage.setNextScope(scope);
			project.distributeMessage(actionMessage);
		}
	}


	/**
	 * A touch mastered by this gesture, with its current, previous and target
	 * coordinates relative to the target's parent.
	 */
	protected class MyTouch {

		protected MyTouch(TouchEvent e) {
			updateFromEvent(e);
			// previousParentCoords is still null after updateFromEvent, so copying the current
			// coordinates here makes the first delta of a new touch zero rather than failing on
			// null.
			previousParentCoords = currentParentCoords;
			if(source.getProject() != null) {
				// Smoothing is read after the first update, so the initial coordinates are never
				// smoothed; without a project the factor stays 0.0, meaning no smoothing.
				smoothing = getMyTouchesSmoothing();
			}
		}
		
		public final long getSId() {
			return currentTouchEvent.sId;
		}

		// -- coords parent relative

		private TouchEvent currentTouchEvent = null;
		private Point2D currentParentCoords = null;
		private Point2D previousParentCoords = null;
		private double smoothing = 0.0;
		private Point2D targetParentCoords = null;

		
		/**
		 * Takes over the event and recalculates the coordinates.
		 * 
		 * @param e
		 */
		private void updateFromEvent(TouchEvent e) {
			touchEvent = e;
			previousParentCoords = currentParentCoords;
			currentTouchEvent = e;
			targetParentCoords = calcParentCoords();
			updateCurrentParentCoordinatesSmoothly();
		}

		private Point2D calcParentCoords() {
			// Coordinates are relative to the target's parent; without a target or parent the
			// global coordinates are used unchanged.
			if (target != null && target.getParent() != null) {
				return ContainerUtils.globalToLocal(target.getParent(), new Point2D.Double(currentTouchEvent.x,
						currentTouchEvent.y));
			}
			return new Point2D.Double(currentTouchEvent.x, currentTouchEvent.y);
		}

		private void updateCurrentParentCoordinatesSmoothly() {
			if (currentParentCoords == null) {
				currentParentCoords = new Point2D.Double(targetParentCoords.getX(), targetParentCoords.getY());
			} else {
				// Exponential smoothing towards the target point. For example, smoothing 0.5,
				// current x 10 and target x 20 gives x 15; the next event with target 20 gives
				// 17.5.
				currentParentCoords = new Point2D.Double(currentParentCoords.getX() * smoothing + (1 - smoothing)
						* targetParentCoords.getX(), currentParentCoords.getY() * smoothing + (1 - smoothing)
						* targetParentCoords.getY());
			}
		}

		public double getDeltaX() {
			return getCurrentParentRelativeCoords().getX() - getPreviousParentRelativeCoords().getX();
		}

		public double getDeltaY() {
			return getCurrentParentRelativeCoords().getY() - getPreviousParentRelativeCoords().getY();
		}

		public Point2D getCurrentParentRelativeCoords() {
			return currentParentCoords;
		}
		public Point2D getPreviousParentRelativeCoords() {
			// Only the touch being handled in touchUpdate reports its previous coordinates; every
			// other touch returns its current ones, so its delta is zero.
			if(currentTouch!=this) {
				return getCurrentParentRelativeCoords();
			}
			return previousParentCoords;
		}

		@Override
		public String toString() {
			return "delta(" + getDeltaX() + "," + getDeltaY() + ") curr: " + currentParentCoords + " target: "
					+ targetParentCoords + ", " + currentTouchEvent.toString();
		}

		/** @returns if the touch lies inside the bounds of the gesture's source. */
		public boolean touchesMySource() {
			return AbstractGesture.this.touchesMySource(currentTouchEvent);
		}
		
		private TouchEvent touchEvent;
		/**
		 * @return the last received TouchEvent that affected this MyTouch
		 */
		public TouchEvent getTouchEvent() {
			return touchEvent;
		}
	}

	/* source handling */

	@Override
	public void onAttach(MtProject project, MtContainer container) {
		super.onAttach(project, container);
		source = container;
		findTarget(project);
	}

	private void findTarget(MtProject project) {
		if (source != null) {
			if (targetId != null) {
				// The target is looked up again only if none is resolved, it belongs to another
				// project, or its id differs from targetId.
				if (target == null || target.getProject() != source.getProject()
						|| !target.getId().equals(targetId)) {
					target = ContainerUtils.findContainerById(project, targetId);
					if (target == null) {
						log.severe("could not find target " + targetId + " for gesture " + this);
					}
				}
			} else {
				// Without a targetId the gesture acts on its own source.
				target = source;
			}
		}
	}

	@Override
	public String getTargetId() {
		return targetId;
	}

	@Override
	public void setTargetId(String targetId) {
		this.targetId = targetId;
		// The target is cleared so that it is resolved again; until a project is present it stays
		// null and is resolved in onAttach.
		target = null;
		if (null != project)
			findTarget(project);
	}

	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		String newTargetId = idTranslator.getTranslatedId(getTargetId());
		// Without a translation for the id, the current target is kept.
		if (newTargetId != null) {
			setTargetId(newTargetId);
		}
	}
	
	/**
	 * @return The smoothing factor for touch movements; 0 means no smoothing.
	 */
	protected double getMyTouchesSmoothing() {
		return source.getProject().getSmoothing();
	}


	/**
	 * switch for events. disables the gesture without removing it from the tree.
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/** switch for events. disables the gesture without removing it from the tree. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
