/*
 * Base for model renderers: subclasses supply onInit, onDraw and onDispose, and the final init,
 * draw and dispose methods wrap them and keep an init flag, so drawing happens only between init
 * and dispose. A separate reference counter lets callers track how many users share the renderer.
 */
package de.zendemex.mtsdk.plugin.gl.obj;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

public abstract class Renderer {
	private boolean init = false;
	private final ObjModel model;

	protected Renderer( final ObjModel model ) {
		this.model = model;
	}

	public ObjModel getModel() {
		return model;
	}

	public final synchronized void init( final GL2 gl ) {
		onInit( gl );
		init = true;
	}

	public final void draw( final GL2 gl, final RendererObserver observer ) {
		// Before init, or after dispose, the call returns without drawing anything.
		if ( init ) {
			onDraw( gl, observer );
		}
	}

	public final synchronized void dispose( final GL2 gl ) {
		onDispose( gl );
		init = false;
	}

	public final boolean isInit() {
		return init;
	}

	public abstract void onInit( GL2 gl );

	public abstract void onDraw( GL2 gl, RendererObserver observer );

	public abstract void onDispose( GL2 gl );

	private int ref = 0;

	/**
	 * Increase reference counter.
	 */
	public synchronized void incRef() {
		ref++;
	}

	/**
	 * Decrease reference counter.
	 */
	public synchronized void decRef() {
		ref--;
	}

	/**
	 * Check if the reference counter is not zero.
	 */
	public synchronized boolean hasRef() {
		return ref != 0;
	}
}
