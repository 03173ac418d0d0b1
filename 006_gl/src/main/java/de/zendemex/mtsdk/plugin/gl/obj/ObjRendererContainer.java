/*
 * setObjFile clears the model, releases any held renderer and, once onInit has run, queues a
 * background parse. onInit fetches the execution services, parses synchronously and uploads the
 * model. The parse resolves the URIs and takes a renderer from the shared cache. It then runs the
 * model-transform and model-loaded extensions and sends ACTION_MODEL_LOADED. Each draw initialises
 * the renderer on first use, then draws it in the container colour through drawObserver, which
 * drives the per-group extensions. Destroying the container, or changing the OBJ file, releases
 * the renderer reference, and the last holder removes it from the cache and disposes it. Most
 * methods lock the container itself.
 */
package de.zendemex.mtsdk.plugin.gl.obj;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GLTask;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjModelLoadedListener;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjModelTransform;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererIsGroupDrawable;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnBeforeAndAfterGroupDraw;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnMaterialDraw;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjParser;
import de.zendemex.mtsdk.plugin.gl.obj.renderer.ObjRendererLegacy;
import de.zendemex.mtsdk.plugin.gl.obj.renderer.ObjRendererVBO;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Draws an OBJ model through a renderer shared between containers. The renderer comes from a
 * static cache keyed by the resolved OBJ and MTL URIs, with legacy and VBO renderers kept in separate caches.
 * Attribute-object extensions hook into per-group drawing.
 */
public class ObjRendererContainer extends Container implements MtExtension {
    static final Logger log = Logger.getLogger(ObjRendererContainer.class.getName());

    /**
     * Guards both static caches for all instances, and also the hasRef checks made when a renderer
     * is released.
     */
    private static final Object cacheLock = new Object();
    /**
     * Values are ObjRendererVBO instances, keyed as "objURI|mtlURI".
     */
    private static final HashMap<String, Renderer> rendererCache = new HashMap<>();
    /**
     * A separate map, so the same files loaded with and without legacy OpenGL get different
     * renderers.
     */
    private static final HashMap<String, Renderer> legacyRendererCache = new HashMap<>();


    private ThreadPoolPriorityExecutionService backgroundService;
    private GLPriorityExecutionService glExecutionService;
    private String objFile, mtlFile;
    /**
     * Once set, further parse calls do nothing until setObjFile resets the flag.
     */
    private boolean objFileHasErrors = false;

    private ObjModel objModel;
    private Renderer objRenderer;

    /**
     * Packed 0xRRGGBB colour; the default is white.
     */
    private int color = 0xffffff;

    private boolean useLegacyOpenGL = true;
    private boolean useMaterials = false;

    private ObjMaterialUniforms materialUniforms;

    private final RendererObserver drawObserver = new RendererObserver() {
        // Holds the extensions whose onBeforeDrawGroup returned true, so only those get
        // onAfterDrawGroup. It is emptied after every group.
        ArrayList<ObjRendererOnBeforeAndAfterGroupDraw> extensionsToRunAfterDraw = new ArrayList<>(5);

        @Override
        public void onBeforeDrawGroup(GL2 gl, String groupId) {
            //pushMatrix
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            // This push is matched by the pop in onAfterDrawGroup, so matrix changes made by
            // extensions stay within one group.
            gl.glPushMatrix();
            //onBeforeDrawGroup
            for (ObjRendererOnBeforeAndAfterGroupDraw e : getAttributeObjects(ObjRendererOnBeforeAndAfterGroupDraw.class)) {
                if (e.onBeforeDrawGroup(gl, groupId)) {
                    extensionsToRunAfterDraw.add(e);
                }
            }

            //onDrawGroup
            for (ObjRendererOnGroupDraw e : getAttributeObjects(ObjRendererOnGroupDraw.class)) {
                e.onDrawGroup(gl, groupId);
            }

            //onDrawMaterial
            if (useMaterials) {
                // The material hooks run only when useMaterials is on and the group has a
                // material.
                ObjModel.ObjGroup group = objModel.groupsById.get(groupId);
                if (group.material != null) {
                    for (ObjRendererOnMaterialDraw e : getAttributeObjects(ObjRendererOnMaterialDraw.class)) {
                        e.onDrawMaterial(gl, group.material);
                    }
                    if (materialUniforms != null) {
                        // Runs after the material extensions, on whichever shader program is bound
                        // at that point.
                        materialUniforms.apply(gl, group.material);
                    }
                }
            }
        }

        @Override
        public void onAfterDrawGroup(GL2 gl, String groupId) {

            //onAfterDrawGroup, in reverse order
            if (!extensionsToRunAfterDraw.isEmpty()) {
                // Runs in reverse order so that state set up in onBeforeDrawGroup unwinds last in,
                // first out. Example: if A and then B accepted before the draw, B runs first after
                // it.
                for (int i = extensionsToRunAfterDraw.size() -1; i >= 0; i--) {
                    extensionsToRunAfterDraw.get(i).onAfterDrawGroup(gl, groupId);
                }
                extensionsToRunAfterDraw.clear();
            }

            //popMatrix
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.  glPopMatrix();
        }

        @Override
        public boolean isGroupDrawable(String groupId) {
            // Any extension returning false skips the group. With no such extensions, every group
            // is drawable.
            for (ObjRendererIsGroupDrawable e : getAttributeObjects(ObjRendererIsGroupDrawable.class)) {
                if (!e.isGroupDrawable(groupId)) {
                    return false;
                }
            }
            return true;
        }
    };

    public ObjRendererContainer() {
    }

    @Override
    public String getXsdFileName() {
        return "obj";
    }

    /**
     * Does nothing unless an OBJ file is set, no model is loaded yet and no earlier failure is
     * recorded.
     */
    private synchronized void parseObjModelIfAvailable() {
        if ((objFile != null)&& (objModel == null)) {
            if (!objFileHasErrors) {
                try {
                    URI mtlURI = null;
                    URI objURI;
                    try {
                        objURI = new URI(objFile);
                    } catch (URISyntaxException e) {
                        // Wrapped so that the outer catch records the error like any other load
                        // failure.
                        throw new IOException(e);
                    }
                    if (!objURI.isAbsolute()) {
                        objURI = project.resolveURI(objURI);
                    }
                    if (mtlFile != null) {
                        try {
                            mtlURI = new URI(mtlFile);
                        } catch (URISyntaxException ignore) {
                        }
                        if ((mtlURI != null) && (!mtlURI.isAbsolute())) {
                            mtlURI = project.resolveURI(mtlURI);
                        }
                    }

                    // Lookup and insert happen under one lock, so two containers loading the same
                    // URI at once build only one renderer. Each container takes a reference on it.
                    String cacheKey = objURI + "|" + mtlURI;
                    synchronized (cacheLock) {
                        if (useLegacyOpenGL) {
                            objRenderer = legacyRendererCache.get(cacheKey);
                            if (objRenderer == null) {
                                objRenderer = new ObjRendererLegacy(ObjParser.parse(objURI, mtlURI));
                                legacyRendererCache.put(cacheKey, objRenderer);
                            }
                        } else {
                            objRenderer = rendererCache.get(cacheKey);
                            if (objRenderer == null) {
                                objRenderer = new ObjRendererVBO(ObjParser.parse(objURI, mtlURI));
                                rendererCache.put(cacheKey, objRenderer);
                            }
                        }
                        // Called on a cache hit and also when this container has just created the
                        // renderer, so every holder has taken one reference.
                        objRenderer.incRef();
                        // Containers that share a renderer share this model object, so each
                        // container's transforms below act on the same model.
                        objModel = objRenderer.getModel();
                    }

                    for (ObjModelTransform t : getAttributeObjects(ObjModelTransform.class)) {
                        t.transformModel(objModel);
                    }

                    for (ObjModelLoadedListener l : getAttributeObjects(ObjModelLoadedListener.class)) {
                        l.onModelLoaded(objModel);
                    }

                    // Sent only after all transforms and loaded-listeners have run.
                    sendMessage("ACTION_MODEL_LOADED");

                } catch (Exception e) {
                    // Blocks retries. Only setObjFile clears the flag.
                    objFileHasErrors = true;
                    e.printStackTrace();
                    log.severe(e.getMessage());
                }
            }

        }
    }

    @Override
    protected void onInit(MtCanvas mtCanvas) {
        super.onInit(mtCanvas);
        // Until these are set, setObjFile cannot queue work, and the synchronous parse below picks
        // up whatever file was set.
        backgroundService = GlobalExecutionServiceProvider.getInstance().getDownloadExecutionService();
        glExecutionService = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(mtCanvas.getGLContext());
        parseObjModelIfAvailable();

        // Uploads at once if the parse above produced a renderer; otherwise onDraw retries on
        // every frame.
        initModel(mtCanvas);
    }

    @Override
    protected void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        super.onDestroy(glPriorityExecutionService);
        if (objRenderer != null) {
            // The reference is released first, and the last holder removes the renderer from both
            // caches and disposes it at once on the given GL context.
            objRenderer.decRef();
            synchronized (cacheLock) {
                if (!objRenderer.hasRef()) {
                    rendererCache.values().remove(objRenderer);
                    legacyRendererCache.values().remove(objRenderer);
                    objRenderer.dispose(glPriorityExecutionService.getGLContext().getGL().getGL2());
                }
            }
            objRenderer = null;
        }
    }

    @Override
    public void onDraw(MtCanvas mtCanvas) {
        super.onDraw(mtCanvas);
        // Holds the container lock across both calls, so setObjFile cannot swap the renderer
        // between initialisation and drawing.
        synchronized (this) {
            initModel(mtCanvas);
            transformAndDrawModel(mtCanvas);
        }
    }

    private synchronized void initModel(MtCanvas mtCanvas) {
        if (objRenderer != null) {
            // A shared renderer is initialised once by whichever container draws first. The model
            // is then disposed, unless another container sharing it has already done so.
            if (!objRenderer.isInit()) {
                GL2 gl = mtCanvas.beginGL().getGL2();
                objRenderer.init(gl);
                mtCanvas.endGL();
                if (!objModel.isDisposed()) {
                    objModel.dispose();
                }
            }
        }
    }

    private synchronized void transformAndDrawModel(MtCanvas mtCanvas) {
        if (objRenderer != null) {
            // Nothing is drawn until init has succeeded.
            if (objRenderer.isInit()) {
                GL2 gl = mtCanvas.beginGL().getGL2();
                // Unpacks 0xRRGGBB into 0..1 channels, ignoring any higher byte. Example: 0xff8000
                // gives 1.0, about 0.502 and 0.0, with alpha from getEffectiveAlpha.
                gl.glColor4d(((color >> 16) & 0xff) / 255.0, ((color >> 8) & 0xff) / 255.0, ((color) & 0xff) / 255.0, getEffectiveAlpha());
                objRenderer.draw(gl, drawObserver);
                mtCanvas.endGL();
            }
        }
    }


    public ObjModel getModel() {
        return objModel;
    }

    public String getObjFile() {
        return objFile;
    }

    /**
     * Resets the model and the error flag first, so the next parse starts fresh from the new file.
     */
    public synchronized void setObjFile(String objSourceUri) {
        this.objFile = objSourceUri;
        this.objFileHasErrors = false;
        this.objModel = null;

        if (objRenderer != null) {
            final Renderer r = objRenderer;
            r.decRef();
            objRenderer = null;
            synchronized (cacheLock) {
                if (!r.hasRef()) {
                    rendererCache.values().remove(r);
                    legacyRendererCache.values().remove(r);
                    // Disposal runs later as a foreground GL task, and the task checks hasRef
                    // again before disposing.
                    glExecutionService.enqueue(Priority.FOREGROUND, new GLTask() {
                        @Override
                        public void run(GLPriorityExecutionService runningExecution) {
                            if (!r.hasRef()) {
                                r.dispose(glExecutionService.getGLContext().getGL().getGL2());
                            }
                        }
                    });
                }
            }
        }
        // Before onInit, backgroundService is null, so only the name is stored and onInit parses
        // it.
        if (backgroundService != null) {
            if (this.objFile != null) {
                final String src = this.objFile;
                backgroundService.enqueue(Priority.BACKGROUND, new SimpleTask() {
                    @Override
                    public void run(ThreadPoolPriorityExecutionService runningExecution) {
                        // Skips the parse if objFile has changed since the task was queued.
                        // Example: setting "a" and then "b" makes the task for "a" do nothing.
                        if (src.equals(objFile)) {
                            parseObjModelIfAvailable();
                        }
                    }
                });
            }
        }
    }

    public String getMtlFile() {
        return mtlFile;
    }

    /**
     * Only stores the name. It is used at the next parse, which setObjFile or onInit triggers.
     */
    public void setMtlFile(String mtlSourceUri) {
        this.mtlFile = mtlSourceUri;
    }

    @Override
    public void onAcceptMediaURIEditor(MtURIEditor editor) {
        super.onAcceptMediaURIEditor(editor);
        if (objFile != null) {
            try {
                // A malformed URI string is left unchanged.
                objFile = editor.editURI(new URI(objFile)).toString();
            } catch (URISyntaxException ignore) {
            }
        }


        if (mtlFile != null) {
            try {
                mtlFile = editor.editURI(new URI(mtlFile)).toString();
            } catch (URISyntaxException ignore) {
            }
        }
    }


    public void addObjRendererExtension(ObjRendererExtension e) {
        addAttributeObject(e);
    }

    public void removeObjRendererExtension(ObjRendererExtension e) {
        removeAttributeObject(e);
    }

    public ObjRendererExtension[] getObjRendererExtensions() {
        return getAttributeObjects(ObjRendererExtension.class);
    }

    public ObjMaterialUniforms getObjMaterialUniforms() {
        return materialUniforms;
    }

    public void setObjMaterialUniforms(ObjMaterialUniforms materialUniforms) {
        // Registers the new object among the attribute objects in place of the old one;
        // drawObserver then calls apply on the stored reference.
        replaceAttributeObject(this.materialUniforms, materialUniforms);
        this.materialUniforms = materialUniforms;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isUseLegacyOpenGL() {
        return useLegacyOpenGL;
    }

    /**
     * Read only during a parse, so it picks the renderer type and cache for the next load and
     * leaves a loaded renderer as it is.
     */
    public void setUseLegacyOpenGL(boolean useLegacyOpenGL) {
        this.useLegacyOpenGL = useLegacyOpenGL;
    }

    public boolean isUseMaterials() {
        return useMaterials;
    }

    public void setUseMaterials(boolean useMaterials) {
        // Read on every group draw, so it takes effect on the next frame.
        this.useMaterials = useMaterials;
    }
}
