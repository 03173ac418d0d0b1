/*
 * Decides which touches mastered by other containers this gesture takes over, so that it can
 * collect a second finger. A foreign touch that passes the source check is stolen when it would
 * complete a pair or when a queued foreign touch has a different master; otherwise it is queued in
 * foreignTouchesOnMe. After each new own touch, while only one own touch exists, the first queued
 * touch on the source is stolen. Removing a touch that drops the count from two or more to below
 * two calls sendGestureEnd.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.SceneGraphUtil;

import java.util.Deque;
import java.util.LinkedList;

/**
 * this is an extension of abstract gesture which can deal with MtContainers that only
 * register some portions of certain foreign touches.
 */
abstract public class AbstractTwoFingerGesture extends AbstractGesture {

	/**
	 * Foreign touches seen but not stolen, in arrival order; entries leave when they are removed
	 * or become mastered by this gesture.
	 */
	protected Deque<TouchEvent> foreignTouchesOnMe = new LinkedList<TouchEvent>();

	@Override
	protected boolean doIHaveEnoughTouches() {
		return false;
	}

	@Override
	protected void newForeignMasteredTouch(TouchEvent e) {

		if(e.isBlockStealing()) {
			return;
		}

		// Only touches with a non-null vertical or horizontal master for which
		// isAncestorOf(source, master) holds are considered, so at least one master is non-null,
		// which the assert in foreignTouchWithDifferentMaster relies on.
		if ((e.getVerticalMaster() != null && SceneGraphUtil.isAncestorOf(source, e.getVerticalMaster()))
				|| (e.getHorizontalMaster() != null && SceneGraphUtil.isAncestorOf(source, e.getHorizontalMaster()))) {
			if (doIWantToStealThisTouchEvent(e)) {
				makeMySourceMaster(e);
			} else {
				foreignTouchesOnMe.add(e);
			}
		}
	}

	private boolean doIWantToStealThisTouchEvent(TouchEvent e) {

		boolean steal = getMyTouchesCount() == 1; // steal if this touch completes our two finger gesture

		steal |= foreignTouchWithDifferentMaster(e);

		return steal;
	}
	
	private boolean foreignTouchWithDifferentMaster(TouchEvent e) {

		MtContainer master = e.getHorizontalMaster();
		if (master == null) {
			master = e.getVerticalMaster();
		}

		assert(master != null);

		for (TouchEvent te : foreignTouchesOnMe) {

			MtContainer horizontalMaster = te.getHorizontalMaster();
			MtContainer verticalMaster = te.getVerticalMaster();

			// Masters are compared by reference; one queued touch whose horizontal or vertical
			// master differs is enough to return true.
			if ((horizontalMaster != null && master != horizontalMaster) || (verticalMaster != null && master != verticalMaster)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void touchRemove(TouchEvent e) {
		// The count is read before super removes the touch, so checkGestureEnd can tell a drop
		// from two to one apart from removals that never had a pair.
		boolean haveTwoTouches = getMyTouchesCount() >= 2;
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

	@Override
	public void newMasteredTouch(TouchEvent e) {
		// Dropped from the queue first, so a touch now mastered here cannot be stolen again in
		// postprocessNewMasteredTouch.
		foreignTouchesOnMe.remove(e);
		super.newMasteredTouch(e);
	}

	@Override
	public void postprocessNewMasteredTouch() {

		// with a single own touch, steal the first foreign touch on the source to get a second one.
		if (doIWantToStealFromForeignTouches()) {
			for (TouchEvent te : foreignTouchesOnMe) {
				if (touchesMySource(te)) {
					makeMySourceMaster(te);
					break;
				}
			}
		}
	}

	private boolean doIWantToStealFromForeignTouches() {
		return getMyTouchesCount() == 1;
	}

}
