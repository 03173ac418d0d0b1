/*
 * Reference counter that starts at one. incRef and decRef change the count under the object's
 * lock, and reaching zero calls dropResource.
 */
package de.zendemex.mtsdk.core.typography;

public class CountedResource {
	private int refCount = 1;

	public CountedResource() {
	}

	public synchronized void incRef() {
		refCount++;
	}

	public synchronized void decRef() {
		refCount--;
		// Only the step down to exactly zero triggers the drop; a later decRef goes negative
		// without dropping again.
		if (refCount == 0)
			dropResource();
	}

	protected void dropResource() {
		if (refCount != 0)
			System.out.println("Warning: trying to drop resource while references are still in use");
	}
}
