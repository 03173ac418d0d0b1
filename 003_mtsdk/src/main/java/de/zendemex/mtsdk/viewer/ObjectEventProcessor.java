/*
 * Turns object input callbacks into ObjectEvent instances kept in a map keyed by s_id, and sends
 * each one as a visitor over the root container so that listeners receive objectAdd, objectUpdate
 * or objectRemove. Adds are dropped while disposed, or while the root is an MtProject that is not
 * ready. Updates and removes for an s_id that was never added are dropped. An event stays in the
 * map until a Remove visitor reaches the root container. dispose sets the disposed flag first, so
 * later callbacks return early, then sends a Remove for every tracked event.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.events.object.ObjectEvent;
import de.zendemex.mtsdk.core.events.object.ObjectEventListener;
import de.zendemex.mtsdk.core.events.object.ObjectEventVisitor;
import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectEventProcessor implements ObjectInputListener {
	private final static Logger log = Logger.getLogger(ObjectEventProcessor.class
			.getCanonicalName());
	
	private final MtContainer root;
	/**
	 * Maps the input's s_id to its live event, with an initial capacity of 20; an entry lives from
	 * addObject until a Remove visitor has visited the root.
	 */
	Map<Long, ObjectEvent> events = new ConcurrentHashMap<Long, ObjectEvent>(
			20);
	
	private volatile boolean disposed = false;
	
	public ObjectEventProcessor(MtContainer root) {
		this.root = root;
	}
	
	@Override
	public void addObject(ObjectInput object) {
		// && binds tighter than ||, so this returns when disposed, or when the root is an
		// MtProject that reports not ready.
		if (disposed || root instanceof MtProject
				&& !((MtProject) root).isReady()) {
			return;
		}
		if (log.isLoggable(Level.FINER)) {
			log.finer("add object: " + object);
		}
		ObjectEvent e = getEventForInput(object, true);
		
		root.acceptMtContainerVisitor(new Add(e));
		
	}
	
	/**
	 * With create true, any stored event for the same s_id is replaced by a new one and the
	 * earlier lookup is discarded; with false, the stored event is updated in place and returned,
	 * or null is returned for an unknown id.
	 */
	private ObjectEvent getEventForInput(ObjectInput object, boolean create) {
		ObjectEvent e = events.get(object.s_id);
		if (create) {
			// it is a fresh created event
			e = new ObjectEvent(object, root);
			events.put(e.sId, e);
			return e;
		} else {
			// it is the update
			if (e != null) {
				e.updateWithObjectInput(object, root);
			}
			return e;
		}
	}
	
	@Override
	public void updateObject(ObjectInput object) {
		if (disposed) {
			return;
		}
		ObjectEvent e = getEventForInput(object, false);
		if (e == null) {
			// unknown object
			return;
		}
		
		root.acceptMtContainerVisitor(new Update(e));
	}
	
	@Override
	public void removeObject(ObjectInput object) {
		if (disposed) {
			return;
		}
		ObjectEvent e = getEventForInput(object, false);
		if (e == null) {
			// unknown object
			return;
		}
		if (log.isLoggable(Level.FINER)) {
			log.finer("remove object: " + object);
		}
		
		removeObjectImpl(e);
	}
	
	private void removeObjectImpl(ObjectEvent e) {
		root.acceptMtContainerVisitor(new Remove(e));
		
	}
	
	protected final void removeObjectEvent(long sId) {
		events.remove(sId);
	}
	
	public void dispose() {
		disposed = true;
		if (log.isLoggable(Level.FINER)) {
			log.finer("dispose");
		}
		
		// The ConcurrentHashMap key set iterator tolerates the entries that the Remove visitors
		// delete while this loop runs.
		for (Long id : events.keySet()) {
			removeObjectImpl(events.get(id));
		}
	}
	
	/**
	 * Each visitor carries one event and hands it to objectAdd on every listener that the base
	 * visitor passes to handleListener.
	 */
	private final class Add extends ObjectEventVisitor {
		
		private Add(ObjectEvent e) {
			super(e);
		}
		
		@Override
		protected void handleListener(ObjectEventListener listener) {
			listener.objectAdd(e);
		}
	}
	
	private final class Update extends ObjectEventVisitor {
		
		private Update(ObjectEvent e) {
			super(e);
		}
		
		@Override
		protected void handleListener(ObjectEventListener listener) {
			listener.objectUpdate(e);
		}
	}
	
	private final class Remove extends ObjectEventVisitor {
		
		private Remove(ObjectEvent e) {
			super(e);
		}
		
		@Override
		public void visit(MtContainer container) {
			super.visit(container);
			// The map entry is dropped only after the base visit of the root returns, so listeners
			// reached during that visit can still find the event.
			if (container == root) {
				removeObjectEvent(e.sId);
			}
		}
		
		@Override
		protected void handleListener(ObjectEventListener listener) {
			listener.objectRemove(e);
		}
	}
}
