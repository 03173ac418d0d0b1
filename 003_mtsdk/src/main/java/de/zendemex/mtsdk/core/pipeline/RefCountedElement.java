package de.zendemex.mtsdk.core.pipeline;

import java.util.ArrayList;
import java.util.List;

/**
 * RefCountedElement is an element with a reference count that can be used for resource management.
 * <p>
 * RefCountedElements can be linked with each other by using a dependency tree, with one resource up top, but several dependent resources below it. A change in the reference count of the
 * first resource will also change the reference count in all dependant resources. This can be used to keep track of resources with dependencies.
 */
public class RefCountedElement
{

	private final Object LOCK = new Object();
	private int refCount = 0;
	private List<RefCountedElement> dependantResources = new ArrayList<RefCountedElement>();

	/**
	 * Add a dependant {@link RefCountedElement}. Incrementing or decrementing this resources refCount will also change dependants resource refCount by the same amount. When
	 * added, the dependant's refCount is increased by this resource's current refCount.
	 *
	 * @param res           {@link RefCountedElement} to add as a dependant.
	 */
	void addDependant(RefCountedElement res) {
		synchronized (LOCK) {
			dependantResources.add(res);
			// The dependant starts with this element's whole current count, so removeDependant can
			// later subtract the same amount.
			res.incRef(refCount);
		}
	}

	/**
	 * Removes a previously added dependant.
	 *
	 * @param res Element to remove
	 * @see #addDependant(RefCountedElement)
	 */
	void removeDependant(RefCountedElement res) {
		synchronized (LOCK) {
			// Only an element actually in the list is decremented; removing an unknown or already
			// removed one leaves all counts unchanged.
			if (dependantResources.remove(res)) {
				res.decRef(refCount);
			}
		}
	}

	int getRef() {
		synchronized (LOCK) {
			return refCount;
		}
	}

	void incRef() {
		synchronized (LOCK) {
			updateRefCount(1);
		}
	}

	void decRef() {
		synchronized (LOCK) {
			updateRefCount(-1);
		}
	}

	void incRef(int delta) {
		synchronized (LOCK) {
			updateRefCount(delta);
		}
	}

	void decRef(int delta) {
		synchronized (LOCK) {
			updateRefCount(-delta);
		}
	}

	/**
	 * Callers hold this element's LOCK; each dependant is updated recursively under its own
	 * LOCK. A zero delta returns early, so no callback fires.
	 */
	private void updateRefCount(int delta) {
		if (delta == 0) {
			return;
		}
		refCount += delta;
		if (!dependantResources.isEmpty()) {
			for (RefCountedElement r : dependantResources) {
				r.incRef(delta);
			}
		}
		// Runs after every dependant has been updated, with the count that already includes delta.
		onRefCountChanged(refCount);
	}

	/**
	 * Callback function that is called every time this resources refCount is changed.
	 *
	 * @param refCount Current refcount
	 */
	protected void onRefCountChanged(int refCount) {
	}

}
