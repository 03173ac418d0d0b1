package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.canvas.CanvasFactory;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.input.tuio.TuioInputProvider;
import de.zendemex.mtsdk.input.tuio.TuioTransform;
import de.zendemex.mtsdk.input.wintouch.WinTouchInputProvider;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;
import de.zendemex.mtsdk.util.URIUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * A builder for {@link Viewer} instances.
 */
public class Builder {

    public static final Logger log = Logger.getLogger(Builder.class.getCanonicalName());

    private boolean undecorated = false;
    private String title = Viewer.DEFAULT_TITLE;
    private boolean mouseInput = false;
    private boolean winTouchInput = false;
    private boolean tuioInput = false;
    /**
     * Order matters: the last project added becomes the default project and all earlier ones
     * become switch targets.
     */
    private final List<MtProject> projects = new ArrayList<MtProject>();
    private boolean hideCursor = false;
    private String logFileNameWithPath = null;
    /**
     * Null means not given; only then do the MtXml file settings stay in effect.
     */
    private Integer width = null;
    private Integer height = null;
    private Integer posX = null;
    private Integer posY = null;
    private URL[] plugins = null;
    private String renderBackendName;
    private MtCanvas canvas;
    private ClassLoader pluginLoader = null;
    private TuioTransform tuioTransform = TuioTransform.IDENTITY;

    /**
     * Use an external {@link MtCanvas} instead of creating one.
     *
     * @param canvas MtCanvas to use.
     */
    public Builder canvas(MtCanvas canvas) {
        this.canvas = canvas;
        return this;
    }

    /**
     * Add a {@link MtProject} to switch between.
     *
     * @param project MtProject to add as switching target.
     */
    public Builder project(MtProject project) {
        this.projects.add(project);
        return this;
    }

    /**
     * Add a project from a URI.
     *
     * @param uriString URI to build switching project from.
     */
    public Builder projectFromUri(String uriString) {
        URI uri = null;
        URI baseURI = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("File URI \"" + uriString + "\" not valid:" + e);
        }
        // The plugin class loader is fixed on the first projectFromUri call, so setPlugins must
        // come before it; later plugin changes have no effect.
        if (null == this.pluginLoader) {
            if (null != plugins) {
                this.pluginLoader = new URLClassLoader(plugins, MtXml.DEFAULT_PLUGIN_LOADER) {
                                        public String toString()
                                        {
                                            return "ViewerPluginClassLoader" + Builder.this.plugins;
                                        }
                                    };
            } else {
                this.pluginLoader = MtXml.DEFAULT_PLUGIN_LOADER;
            }
        }
        MtXmlParser parser;
        // Absolute URIs (file:, jar:, http: and so on) are opened as URL streams; relative ones
        // are treated as local file paths.
        if (uri.isAbsolute()) { // absolute URI, read through its URL
            InputStream stream;
            try {
                stream = uri.toURL().openStream();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("File URI \"" + uri + "\" not valid: " + e);
            } catch (IOException e) {
                throw new IllegalArgumentException("File URI \"" + uri + "\" not readable: " + e);
            }
            try {
                parser = new MtXmlParser(pluginLoader, stream);
            } catch (IOException e) {
                throw new IllegalArgumentException("File URI \"" + uri + "\" not readable: " + e);
            } catch (SAXException e) {
                throw new IllegalArgumentException("Invalid mtxml-file \"" + uri + "\" : " + e);
            } finally {
                // Close failures are swallowed so they cannot hide the parse result or the parse
                // exception.
                try {
                    if (null != stream) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }
            // package jar scheme
            if (uri.getScheme().equals("jar")) {
                baseURI = URIUtil.getBaseURI(uri);
            } else {
                baseURI = uri;
            }
        } else { // local file
            try {
                // A relative path resolves against the working directory when it is turned into a
                // URI.
                File file = new File(uri.toString());
                baseURI = file.toURI();
                parser = new MtXmlParser(pluginLoader, file);
            } catch (IOException e) {
                throw new IllegalArgumentException("File \"" + uri + "\" not readable: " + e);
            } catch (SAXException e) {
                throw new IllegalArgumentException("Invalid mtxml-file \"" + uri + "\" : " + e);
            }

        }
        // Only the default title is replaced, so the first loaded project names the window (for
        // example "scene.xml - MTIDE Viewer"), and an explicit title(...) call is kept.
        if (Viewer.DEFAULT_TITLE.equals(this.title)) {
            this.title = uriString + " - " + Viewer.DEFAULT_TITLE;
        }
        MtProject project = parser.getProject();
        if(baseURI != null) {
            project.setBaseURI(baseURI);
        }
        this.projects.add(project);
        return this;
    }

    /**
     * The width of the viewer window to be created. If specified overrides the MtXml file settings.
     */
    public Builder width(int width) {
        this.width = width;
        return this;
    }

    /**
     * The height of the viewer window to be created. If specified overrides the MtXml file settings.
     */
    public Builder height(int height) {
        this.height = height;
        return this;
    }

    /**
     * The x position of the viewer window to be created.
     */
    public Builder posX(int posX) {
        this.posX = posX;
        return this;
    }

    /**
     * The y position of the viewer window to be created.
     */
    public Builder posY(int posY) {
        this.posY = posY;
        return this;
    }

    /**
     * Set to true to create an undecorated window, false (default) for a
     * decorated one.
     *
     * @param undecorated set on 'true' to create an undecorated window.
     * @return this {Builder} with undecorated flag set.
     */
    public Builder undecorated(boolean undecorated) {
        this.undecorated = undecorated;
        return this;
    }

    /**
     * Set title of viewer window.
     *
     * @param title the title of the viewer application
     */
    public Builder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set name of render backend used by jogl. The name is matched case-insensitively
     * against the beginning of the available backend names.
     *
     * @param renderBackendName Name of the render backend.
     */
    public Builder renderBackendName(String renderBackendName) {
        this.renderBackendName = renderBackendName;
        return this;
    }

    /**
     * Enable/Disable tuio based input. Default is 'false'.
     *
     * @param enable use Tuio based input if 'true', disable Tuio based input if 'false'.
     * @return this {Builder} with tuioInput state flag set.
     */
    public Builder tuioInput(boolean enable) {
        this.tuioInput = enable;
        return this;
    }

    /**
     * Enable/Disable WinTouch based input. Default is 'false'.
     *
     * @param enable use WinTouch based input if 'true', disable WinTouch based input if 'false'.
     * @return this {Builder} with winTouchInput state flag set.
     */
    public Builder winTouchInput(boolean enable) {
        this.winTouchInput = enable;
        return this;
    }

    /**
     * Enable/Disable Mouse based input. Default is 'false'.
     *
     * @param enable use mouse based input if 'true', disable mouse based input if 'false'.
     * @return this {Builder} with mouseInput state flag set.
     */
    public Builder mouseInput(boolean enable) {
        this.mouseInput = enable;
        return this;

    }

    /**
     * Hides the mouse cursor inside the Viewer window .
     *
     * @param hide Hide cursor in viewer if true, otherwise don't mess with the cursor.
     */
    public Builder hideCursor(boolean hide) {
        this.hideCursor = hide;
        return this;
    }

    /**
     * Set URL of plugin jars.
     *
     * @param plugins plugin jars URL array
     */
    public void setPlugins(URL[] plugins) {
        this.plugins = plugins;
    }

    /**
     * Log to given file. Default is no logging at all.
     */
    public Builder logFile(String logFileNameWithPath) {
        this.logFileNameWithPath = logFileNameWithPath;
        return this;
    }

    /**
     * Upper-cases the name and returns the first backend, in enum order, whose name starts with
     * it. An unmatched name logs an error and falls back to the default. This also overwrites
     * renderBackendName.
     */
    private CanvasFactory.RenderBackends getRenderBackend() {
        if (this.renderBackendName == null) {
            this.renderBackendName = Viewer.DEFAULT_RENDER_BACKEND.toString();
        } else {
            this.renderBackendName = renderBackendName.toUpperCase();
        }
        for (CanvasFactory.RenderBackends b : CanvasFactory.RenderBackends.values()) {
            if (b.toString().startsWith(this.renderBackendName)) {
                if (b != Viewer.DEFAULT_RENDER_BACKEND) {
                    log.info("using the non default render backend '" + b.toString().toLowerCase() + "' for the jogl mtcanvas.");
                }

                return b;
            }
        }

        log.severe("unknown render backend " + this.renderBackendName + "! Using " + Viewer.DEFAULT_RENDER_BACKEND + " instead.");
        return Viewer.DEFAULT_RENDER_BACKEND;
    }

    /**
     * Creates the viewer based on given arguments.
     *
     * @return viewer instance
     */
    public Viewer build() {
        // At least one project is required, because the default project is taken from the end of
        // the list.
        if (projects.size() == 0) {
            throw new IllegalStateException("No project.");
        }

        ViewerProjectManager projectManager = new ViewerProjectManager(this.getDefaultProject(), this.getAdditionalProjects());
        ViewerInputManager inputManager = new ViewerInputManager();

        // An external canvas takes precedence; the render backend setting is used only when none
        // was given.
        MtCanvas canvas = (this.canvas != null) ? this.canvas : this.getRenderBackend().createCanvas(null);

        Viewer viewer = new Viewer(canvas, projectManager, inputManager);
        viewer.title = title;
        viewer.undecorated = undecorated;

        // override the project dimensions if given
        enforceViewerDimensionsOnProjects();

        // enable other projects to set input state and project via viewer
        enableProjectSwitch(projectManager);
        enableInputChange(projectManager, inputManager);

        // window position
        if (null != this.posX) {
            viewer.setPosX(this.posX);
        }
        if (null != this.posY) {
            viewer.setPosY(this.posY);
        }

        if (tuioInput) {
            inputManager.withTuioInput();
        }
        // The transform is passed on even when TUIO input is off; it is never null because
        // setTuioTransform maps null to IDENTITY.
        inputManager.setTuioTransform(tuioTransform);
        if (winTouchInput) {
            inputManager.withWinTouchInput();
        }
        if (mouseInput) {
            inputManager.withMouseInput();
        }

        if (hideCursor) {
            viewer.hideCursor();
        }

        viewer.withFileLogging(this.logFileNameWithPath);

        return viewer;
    }

    /**
     * The last added project is the default; callers must ensure the list is not empty.
     */
    MtProject getDefaultProject() {
        return this.projects.get(this.projects.size() - 1);
    }

    MtProject[] getAdditionalProjects() {
        // Returns every project except the last, in insertion order, or null (not an empty array)
        // when there is only one. Example: [A, B, C] gives default C and additional [A, B].
        return (this.projects.size() > 1) ? Arrays.copyOf(this.projects.toArray(new MtProject[this.projects.size()]), this.projects.size() - 1) : null;
    }

    private void enforceViewerDimensionsOnProjects() {
        for (MtProject p : projects) {
            if (this.width != null) {
                p.setWidth(this.width);
            }
            if (this.height != null) {
                p.setHeight(this.height);
            }
        }
    }

    private void enableProjectSwitch(final ViewerProjectManager projectManager) {
        ActionMessageReceiver switcher = new ActionMessageReceiver() {
            public void handleMessage(ActionMessage message) {
                // The message hint is passed as the target to switch to.
                projectManager.switchProject(message.getHint());
            }
        };

        projectManager.registerReceiver(switcher, new ActionMessage("ACTION_SWITCH_PROJECT", ""));
    }

    /**
     * The four receivers ignore the message content; only the action name they are registered
     * under selects the provider type and whether it is turned on or off.
     */
    private void enableInputChange( final ViewerProjectManager projectManager, final ViewerInputManager inputManager) {
        ActionMessageReceiver turnOnTuio = new ActionMessageReceiver() {
            public void handleMessage(ActionMessage message) {
                inputManager.turnOnInputProviderType(TuioInputProvider.class);
            }
        };
        ActionMessageReceiver turnOffTuio = new ActionMessageReceiver() {
            public void handleMessage(ActionMessage message) {
                inputManager.turnOffInputProviderType(TuioInputProvider.class);
            }
        };
        ActionMessageReceiver turnOnWinTouch = new ActionMessageReceiver() {
            public void handleMessage(ActionMessage message) {
                inputManager.turnOnInputProviderType(WinTouchInputProvider.class);
            }
        };
        ActionMessageReceiver turnOffWinTouch = new ActionMessageReceiver() {
            public void handleMessage(ActionMessage message) {
                inputManager.turnOffInputProviderType(WinTouchInputProvider.class);
            }
        };
        
        projectManager.registerReceiver(turnOffTuio, new ActionMessage("ACTION_TURN_OFF_TUIO", ""));
        projectManager.registerReceiver(turnOnTuio, new ActionMessage("ACTION_TURN_ON_TUIO", ""));
        projectManager.registerReceiver(turnOffWinTouch, new ActionMessage("ACTION_TURN_OFF_WIN_TOUCH", ""));
        projectManager.registerReceiver(turnOnWinTouch, new ActionMessage("ACTION_TURN_ON_WIN_TOUCH", ""));
    }
    
    public void setTuioTransform( final TuioTransform tuioTransform ) {
        // Null resets to IDENTITY, so the field is never null.
        if( null == tuioTransform) {
            this.tuioTransform = TuioTransform.IDENTITY;
        } else {
            this.tuioTransform = tuioTransform;
        }
    }
}
