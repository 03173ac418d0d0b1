/*
 * Turns touch input callbacks into TouchEvents tracked by s_id, delivers them through visitors to
 * the gestures under the root container, and announces adds and removes to the project as action
 * messages. An add is dropped while disposed, before the project is ready, for a duplicate s_id,
 * or where the project reports the point as killed. Each update mutates the stored TouchEvent in
 * place and launches at most one pending Update visitor per touch. Removes and cancels launch a
 * Remove visitor, which deletes the touch from the map once it reaches the root. dispose removes
 * every tracked touch.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.events.touch.TouchEventVisitor;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.input.TouchInputListener;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.DictionaryScope;
import de.zendemex.mtsdk.mtos.MtGesture;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TouchEventProcessor implements TouchInputListener {
	private final static Logger log = Logger
			.getLogger(TouchEventProcessor.class.getCanonicalName());
	
	private final MtContainer root;
	
	/**
	 * Maps s_id to the live touch, with an initial capacity of 100; an entry is put by
	 * createTouchEvent and is taken out by a Remove visitor at the root.
	 */
	Map<Long, TouchEvent> touches = new ConcurrentHashMap<Long, TouchEvent>(
			100);
	/**
	 * Holds Update visitors that have been launched but have not yet made their first visit.
	 */
	Map<Long, Update> updateVisitors = new ConcurrentHashMap<Long, Update>(100);
	
	private volatile boolean disposed = false;
	
	public TouchEventProcessor(final MtProject root) {
		this.root = root;
	}
	
	@Override
	public void addTouch(TouchInput t) {
		if (disposed) {
			return;
		}
		if (root instanceof MtProject && !((MtProject) root).isReady()) {
			return;
		}
		
		TouchEvent touchEvent = createTouchEvent(t);
		if (touchEvent == null) {
			return;
		}
		
		// The killed check uses the coordinates of the newly built event, which createTouchEvent
		// has already stored in the map.
		if (root instanceof MtProject
				&& ((MtProject) root).isKilled(touchEvent.x, touchEvent.y)) {
			return;
		}
		
		if (log.isLoggable(Level.FINER)) {
			log.finer("addTouch: " + t);
		}
		launchVisitor(new Add(touchEvent));
		sendActionMessage("ACTION_TOUCH_ADD", touchEvent);
	}
	
	/**
	 * A second start for an s_id that is still tracked is logged as severe and returns null,
	 * leaving the earlier event untouched.
	 */
	private TouchEvent createTouchEvent(TouchInput t) {
		TouchEvent touch = touches.get(t.s_id);
		if (touch != null) {
			log.severe("input provider called twice start with the same sId!");
			return null;
		}
		touches.put(t.s_id, touch = new TouchEvent(t, root));
		return touch;
	}
	
	@Override
	public void updateTouch(TouchInput t) {
		if (disposed) {
			return;
		}
		
		final TouchEvent touchEvent = getUpdatedTouch(t);
		if (touchEvent == null) {
			return;
		}
		
		launchUpdateVisitor(touchEvent);
	}
	
	/**
	 * Example: updates A and B arrive before the visitor launched for A makes its first visit. B
	 * finds that visitor in the map and launches nothing, and the visitor then carries B's state,
	 * since it holds the same event object. updateStarted clears the entry on that first visit, so
	 * a later update launches a fresh visitor.
	 */
	private void launchUpdateVisitor(final TouchEvent touchEvent) {
		Update visitor = updateVisitors.get(touchEvent.sId);
		if (null == visitor) {
			visitor = new Update(touchEvent, this);
			updateVisitors.put(touchEvent.sId, visitor);
			launchVisitor(visitor);
		}
	}
	
	@Override
	public void removeTouch(TouchInput t) {
		if (disposed) {
			return;
		}
		
		// The final input is applied to the event before removal; an unknown s_id gives null,
		// which removeTouchImpl ignores.
		final TouchEvent touchEvent = getUpdatedTouch(t);
		if (log.isLoggable(Level.FINER)) {
			log.finer("removeTouch: " + t);
		}
		removeTouchImpl(t.s_id, touchEvent);
	}
	
	@Override
	public void canceledTouch(long sId) {
		if (disposed) {
			return;
		}
		
		TouchEvent touchEvent = touches.get(sId);
		if (null == touchEvent) {
			return;
		}
		// The canceled flag is set before the Remove visitor runs, so gestures see it during
		// touchRemove.
		touchEvent.setCanceled(true);
		if (log.isLoggable(Level.FINER)) {
			log.finer("canceledTouch: " + touchEvent);
		}
		
		removeTouchImpl(sId, touchEvent);
	}
	
	private TouchEvent getUpdatedTouch(TouchInput t) {
		TouchEvent touch = touches.get(t.s_id);
		if (touch != null) {
			touch.updateWithTouchInput(t, root);
		}
		return touch;
	}
	
	private void removeTouchImpl(long sId, TouchEvent touchEvent) {
		if (touchEvent == null) {
			return;
		}
		launchVisitor(new Remove(touchEvent, sId));
		
		sendActionMessage("ACTION_TOUCH_REMOVE", touchEvent);
	}
	
	private void launchVisitor(final TouchEventVisitor visitor) {
		root.acceptMtContainerVisitor(visitor);
	}
	
	/**
	 * Nothing is sent when the root has no project; otherwise the scope carries the touch position
	 * as a Point2D under "touchPoint" and the s_id under "touchId".
	 */
	private void sendActionMessage(String actionMessageType,
			final TouchEvent t) {
		MtProject project = root.getProject();
		if (project != null) {
			ActionMessage actionMessage = new ActionMessage(actionMessageType,
					"", "");
			DictionaryScope scope = new DictionaryScope();
			scope.addEntry("touchPoint", new Point2D.Double(t.x, t.y));
			scope.addEntry("touchId", t.sId);
			actionMessage.setNextScope(scope);
			project.distributeMessage(actionMessage);
		}
	}
	
	public void dispose() {
		disposed = true;
		if (log.isLoggable(Level.FINER)) {
			log.finer("dispose");
		}
		
		// The keys are copied first because the Remove visitors delete entries from touches while
		// the loop runs.
		for (Long sId : new ArrayList<Long>(touches.keySet())) {
			removeTouchImpl(sId, touches.get(sId));
		}
	}
	
	public final class Add extends TouchEventVisitor {
		private Add(TouchEvent event) {
			super(event);
		}
		
		@Override
		protected void handleGesture(MtGesture gesture) {
			gesture.touchAdd(event);
		}
		
		@Override
		public void visit(MtContainer container) {
			super.visit(container);
			autoFocus(container);
		}
		
		/**
		 * Runs only for the root; the horizontal, vertical and tap masters of the event each take
		 * focus in that order, and null masters are skipped.
		 */
		private void autoFocus(MtContainer container) {
			if (container == root) {
				MtContainer hmaster = event.getHorizontalMaster();
				if (hmaster != null) {
					hmaster.takeFocus();
				}
				MtContainer vmaster = event.getVerticalMaster();
				if (vmaster != null) {
					vmaster.takeFocus();
				}
				MtContainer tapMaster = event.getTapMaster();
				if (tapMaster != null) {
					tapMaster.takeFocus();
				}
			}
		}
	}
	
	public final class Update extends TouchEventVisitor {
		private final TouchEventProcessor touchEventProcessor;
		boolean started = false;
		
		private Update(TouchEvent event,
				TouchEventProcessor touchEventProcessor) {
			super(event);
			this.touchEventProcessor = touchEventProcessor;
		}
		
		@Override
		public void visit(MtContainer container) {
			// The flag makes updateStarted run only on this visitor's first visit, which frees the
			// slot for the next update.
			if (!started) {
				touchEventProcessor.updateStarted(event);
				started = true;
			}
			super.visit(container);
		}
		
		@Override
		protected void handleGesture(MtGesture gesture) {
			gesture.touchUpdate(event);
		}
	}
	
	public final class Remove extends TouchEventVisitor {
		private final long sId;
		
		private Remove(TouchEvent event, long sId) {
			super(event);
			this.sId = sId;
		}
		
		@Override
		public void visit(MtContainer container) {
			super.visit(container);
			if (container == root) {
				removeTouchEvent(sId);
			}
		}
		
		@Override
		protected void handleGesture(MtGesture gesture) {
			gesture.touchRemove(event);
		}
		
		/**
		 * Both hooks return false for every container, so a Remove is not filtered by the checks
		 * that the base visitor makes through them.
		 */
		@Override
		protected boolean skipContainer(MtContainer container) {
			return false;
		}
		
		@Override
		protected boolean dontTouchChildren(MtContainer container) {
			return false;
		}
	}
	
	private final void removeTouchEvent(long sId) {
		touches.remove(sId);
	}
	
	private void updateStarted(TouchEvent touchEvent) {
		updateVisitors.remove(touchEvent.sId);
	}
}
