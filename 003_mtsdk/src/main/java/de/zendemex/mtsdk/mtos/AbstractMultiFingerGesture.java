/*
 * Base for gestures driven by several fingers: for each mastered touch it keeps a TouchInfo with
 * the global position, and derives the centroid of all of them. Whenever a touch is added or
 * removed, relaxTouches makes the current positions and centroid the new start values, so
 * subclasses only measure movement made since then. Touches mastered by objects below the source
 * are either stolen right away or queued in foreignTouchesOnMe, and postprocessNewMasteredTouch
 * later steals the first queued one that touches the source. touchRemove reports the gesture end
 * when the count of own touches falls from two or more to below two.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.SceneGraphUtil;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class AbstractMultiFingerGesture extends AbstractGesture {
	/**
	 * Touches whose master lies below the source and that were not stolen yet; entries leave when
	 * they become mastered here or are removed.
	 */
	protected Deque<TouchEvent> foreignTouchesOnMe = new LinkedList<TouchEvent>();

	/**
	 * Per-touch state: start positions and start centroid set by relaxTouches, current global
	 * position set on each update.
	 */
	protected class TouchInfo {
		public double startX, startY;
		public double centerStartX, centerStartY;
		public double currentGlobalX, currentGlobalY;
		public int updates;
		public MyTouch mt;

		@Override
		public String toString() {
			String s = "TouchInfo(\n";

			Class<?> clazz = TouchInfo.class;
			// Only fields readable as double give a line; updates is widened from int, and the mt
			// reference raises IllegalArgumentException, which is printed and skipped.
			for (Field f : clazz.getFields()) {
				try {
					double v = f.getDouble(this);
					s += "\t" + f.getName() + " = " + v + "\n";
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			s += ")\n";

			return s;

		}
	}

	protected double currentCenterX, currentCenterY;

	protected HashMap<MyTouch, TouchInfo> infos = new HashMap<MyTouch, TouchInfo>();

	protected void updateSingleTouchPosition(MyTouch mt) {
		// The touch coordinates are relative to the target's parent, so the parent converts them
		// to global coordinates; entries are created on first sight.
		Point2D globalPoint = target.getParent().localToGlobal(mt.getCurrentParentRelativeCoords());

		TouchInfo i = infos.get(mt);
		if (i == null) {
			i = new TouchInfo();
			i.mt = mt;
			infos.put(mt, i);
		}
		i.currentGlobalX = globalPoint.getX();
		i.currentGlobalY = globalPoint.getY();

		i.updates++;
	}

	protected double getValueTransferFactor() {
		// Share of the pending value applied per step: smoothing 0 gives 1 (apply at once),
		// smoothing 0.8 gives 0.2.
		return 1.0 - target.getProject().getSmoothing();
	}

	/**
	 * Plain mean of the current global x values, e.g. touches at 100 and 300 give 200.
	 */
	protected double calcCenterX() {
		double x = 0;

		double div = 0;
		for (TouchInfo i : infos.values()) {
			x += i.currentGlobalX;

			div++;
		}

		x /= div;

		return x;
	}

	protected double calcCenterY() {

		double y = 0;

		double div = 0;
		for (TouchInfo i : infos.values()) {
			y += i.currentGlobalY;

			div++;
		}

		y /= div;

		return y;
	}

	/**
	 * If no touches remain, the centroid is NaN, but the loop has no entries to store it in.
	 */
	protected void relaxTouches() {
		double centerX = calcCenterX();
		double centerY = calcCenterY();

		for (TouchInfo i : infos.values()) {

			i.centerStartX = centerX;
			i.centerStartY = centerY;

			i.startX = i.currentGlobalX;
			i.startY = i.currentGlobalY;

		}
	}

	@Override
	protected void handleNewMasteredTouch(MyTouch mt) {
		super.handleNewMasteredTouch(mt);

		updateSingleTouchPosition(mt);

		// Rebasing right after adding the touch keeps the new finger from showing up as a sudden
		// move.
		relaxTouches();
	}

	@Override
	protected void handleEndedTouch(MyTouch mt) {
		super.handleEndedTouch(mt);
		handleEndedTouchImpl(mt);
	}

	@Override
	protected void handleLostTouch(MyTouch mt) {
		super.handleLostTouch(mt);
		handleEndedTouchImpl(mt);
	}

	private void handleEndedTouchImpl(MyTouch mt) {
		infos.remove(mt);

		relaxTouches();
	}

	/**
	 * Does not relax, so subclasses can compare current values with the start values and relax
	 * afterwards.
	 */
	@Override
	protected void handleMovedTouch(MyTouch mt) {
		updateSingleTouchPosition(mt);

		currentCenterX = calcCenterX();
		currentCenterY = calcCenterY();
	}

	/**
	 * called whenever a TouchEvent is added to a source that is not yet my source. You might want to
	 * check if there are any new Horizontal/Vertical Masters, then store the touch.
	 */
	@Override
	protected void newForeignMasteredTouch(TouchEvent e) {
		// Touches that forbid stealing are ignored; others count only when their vertical or
		// horizontal master is a descendant of the source.
		if (e.isBlockStealing())
			return;
		else if ((e.getVerticalMaster() != null && SceneGraphUtil.isAncestorOf(source, e.getVerticalMaster()))
				|| (e.getHorizontalMaster() != null && SceneGraphUtil.isAncestorOf(source, e.getHorizontalMaster()))) {
			if (doIWantToStealThisTouchEvent(e)) {
				makeMySourceMaster(e);
			}
			else {
				foreignTouchesOnMe.add(e);
			}
		}
	}

	private boolean doIWantToStealThisTouchEvent(TouchEvent e) {
		// Stealing happens when this gesture holds exactly one touch, so the new one would make a
		// second finger, or when queued foreign touches have another master.
		boolean steal = getMyTouchesCount() == 1;
		steal |= foreignTouchWithDifferentMaster(e);

		return steal;
	}

	private boolean foreignTouchWithDifferentMaster(TouchEvent e) {
		// The horizontal master wins if both are set; the queued touches are compared by identity,
		// and an empty queue gives false.
		MtContainer master = (e.getHorizontalMaster() != null ? e.getHorizontalMaster() : e
				.getVerticalMaster());
		assert master != null;

		for (TouchEvent te : foreignTouchesOnMe) {
			final MtContainer horizontalMaster = te.getHorizontalMaster();
			final MtContainer verticalMaster = te.getVerticalMaster();
			if ((horizontalMaster != null && master != horizontalMaster)
					|| (verticalMaster != null && master != verticalMaster))
				return true;
		}

		return false;
	}

	/**
	 * called on <b>this</b> Gesture if there is a touch removed that was owned by this Gesture. check
	 * if your {@link AbstractBase#source} is still valid. If yes, do nothing, if not --&gt; handle this
	 * case
	 */
	@Override
	public void touchRemove(TouchEvent e) {
		// The count is taken before super removes the touch, so a drop from 2 to 1 ends the
		// gesture while 3 to 2 does not.
		final boolean haveTwoTouches = getMyTouchesCount() >= 2;
		super.touchRemove(e);
		foreignTouchesOnMe.remove(e);
		checkGestureEnd(haveTwoTouches);
	}

	private void checkGestureEnd(boolean hadTwoTouchesBeforeRemove) {
		if (getMyTouchesCount() < 2 && hadTwoTouchesBeforeRemove) {
			sendGestureEnd();
		}
	}

	protected abstract void sendGestureEnd();

	/**
	 * called on <b>this</b> Gesture if there is a new global touch event. By default you get ALL global
	 * touches, also those producing {@link #newForeignMasteredTouch(TouchEvent)}.
	 */
	@Override
	public void newMasteredTouch(TouchEvent e) {
		// A touch that becomes mastered here no longer counts as foreign.
		foreignTouchesOnMe.remove(e);
		super.newMasteredTouch(e);
	}

	@Override
	public void postprocessNewMasteredTouch() {
		if (doIWantToStealFromForeignTouches()) {
			// At most one queued touch is stolen per call: the first in queue order that touches
			// the source.
			for (Iterator<TouchEvent> iterator = foreignTouchesOnMe.iterator(); iterator.hasNext();) {
				TouchEvent te = iterator.next();
				if (touchesMySource(te)) {
					makeMySourceMaster(te);
					break;
				}
			}
			// otherwise a child is touched or the touch event is obsolete; just leave it
		}
	}

	private boolean doIWantToStealFromForeignTouches() {
		return true;
	}

	@Override
	protected boolean doIHaveEnoughTouches() {
		return false;
	}
}
