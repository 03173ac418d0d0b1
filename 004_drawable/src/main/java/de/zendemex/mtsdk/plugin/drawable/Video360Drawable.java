/*
 * Plays a video through a Video360Renderer. The static block initializes JVideo when the class
 * loads, routing its native library loads through NativeLibrary and logging any failure. onInit
 * then creates the renderer from the canvas GL context and the source resolved against the
 * project. For this reason the source must be set before init, and seek needs init to have run so
 * that a renderer exists.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.jvideo.JVideo;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.plugin.drawable.renderer.Video360Renderer;

import java.net.URI;
import java.util.logging.Logger;

public class Video360Drawable extends AbstractFittedDrawable2D implements MtAcceptsUriEditor {
	private final static Logger log = Logger.getLogger(Video360Drawable.class.getName());
	private Video360Renderer renderer;
	
	private String source;

	private double pos_rel = 0.0;
	
	static {
        try {
            JVideo.init(new JVideo.LibraryCallback() {
                @Override
                public void loadLibrary(String libname) {
                    NativeLibrary.loadLibrary(libname);
                }
            });
        } catch (Throwable t) {
            // A failure is only logged, so the class still loads.
            log.severe("initializing jvideo failed: " + t);
        }
    }
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
    	this.renderer = new Video360Renderer(canvas.getGLContext(), this.project.resolveURI(URI.create(this.source)));
		assert(renderer != null);
		
		this.setRenderer(this.renderer);
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		// Nothing is marked dirty here; a new source takes effect only through the next onInit.
		this.source  = source;
	}
		
	public void seek(double relative){
		// Clamps the value to 0..1 before storing and seeking, so 1.7 becomes 1.0 and -0.2 becomes
		// 0.0.
		this.pos_rel = Math.max(0.0, Math.min(1.0, relative));
		this.renderer.seek(this.pos_rel);
	}
	
	public double getPosRel(){
		return this.pos_rel;
	}
		
	/**
	 * There's only one URI in this class, and MtURIEditor is easy to implement, so we just do that here
	 */
	@Override
	public void acceptMediaURIEditor(MtURIEditor editor) {
		if(source != null) {
			source  = editor.editURI(URI.create(source)).toString();
		}
	}
}
