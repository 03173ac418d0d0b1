/*
 * Supplies new instances on demand; pools use it to create spare objects.
 */
package de.zendemex.jvideo.util;

public interface InstanceFactory<T> {
	T newInstance();
}
