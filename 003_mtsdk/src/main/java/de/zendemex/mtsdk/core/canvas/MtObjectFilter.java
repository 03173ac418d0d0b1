package de.zendemex.mtsdk.core.canvas;

public interface MtObjectFilter<T> {

	boolean accept(T object);
}
