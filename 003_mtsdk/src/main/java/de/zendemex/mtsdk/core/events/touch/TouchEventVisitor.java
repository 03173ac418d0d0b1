/*
 * Walks a container subtree for one touch event and passes every gesture attribute of each visited
 * container to the subclass hook handleGesture. Children are visited through
 * acceptForChildrenInFocusOrder before their parent's own gestures. Invisible containers are
 * skipped together with their subtree, and dontTouchChildren stops the descent but keeps the
 * container's own gestures. Exceptions are logged in visit and not propagated.
 */
package de.zendemex.mtsdk.core.events.touch;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.mtos.MtGesture;

import java.util.logging.Logger;

/**
 * Abstract class providing the basic frame work to visit the scene graph for
 * mt-gestures.
 *
 */
public abstract class TouchEventVisitor implements MtContainerVisitorAsync {
 
	private final static Logger log = 
		Logger.getLogger(TouchEventVisitor.class.getName());
 
	protected final TouchEvent event;
 
	public TouchEventVisitor(TouchEvent event) {
		this.event = event;
	}
 
	public void visit(MtContainer container) {
		try {
			visitImpl(container);
		} catch (Exception e) {
			log.severe("exception occured: " + e);
			e.printStackTrace();
		}
	}

	protected boolean skipContainer(final MtContainer container) {
		return !container.isVisible();
	}
	
	protected boolean dontTouchChildren(final MtContainer container) {
		return container.isDontTouchChildren();
	}
	
	private void visitImpl(MtContainer container) {
		// visit current container
		boolean maskingBefore = event.isMaskingContainerInHierarchy();

		if (maskingBefore == false) {
			event.setMaskingContainerInHierarchy(container.isMasking());
		}
	
		try {
			if (!skipContainer(container)) {
				// recurse into children in focus order
				if (!dontTouchChildren(container)) {
					container.acceptForChildrenInFocusOrder(this);
				}
		
				// accept container for gestures
				for (MtGesture g : container.getAttributeObjects(MtGesture.class)) {
					handleGesture(g);
				}
			}
		} finally {
			// Restored in finally so a masking container marks only its own subtree; siblings
			// visited later see the flag their shared parent had.
			event.setMaskingContainerInHierarchy(maskingBefore);
		}
	}

	protected abstract void handleGesture(MtGesture g);

}
