/*
 * Scene-graph extension that brackets drawing with a list of Option objects, each changing some
 * OpenGL state in enable and restoring it in disable. The four draw callbacks pick one bracket:
 * around the container itself when applyToContainer is true, otherwise around the children when
 * applyToChildren is true. Options are held as attribute objects, which fix their order, and those
 * with an id are also kept in a map for lookup. Every enable or disable pass runs between beginGL
 * and endGL on the canvas and first logs any GL error left pending.
 */
package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Applies its OpenGL options either around the drawing of the container or around
 * the drawing of its children.
 *         <p/>
 *         <pre>
 *         &lt;attribute name=&quot;applyToContainer&quot; type=&quot;xs:boolean&quot; default=&quot;false&quot;/&gt;
 *         &lt;attribute name=&quot;applyToChildren&quot; type=&quot;xs:boolean&quot; default=&quot;true&quot;/&gt;
 *         </pre>
 */
public class GLOption extends MtAttributeObjectBase implements
        MtExtension, MtScriptable, MtUniqueGenericAttributeObject,
        MtToBeDrawnBeforeContainer, MtToBeDrawnAfterContainer,
        MtToBeDrawnBeforeChildren, MtToBeDrawnAfterChildren {

    private static final Logger log = Logger.getLogger(GLOption.class.getName());

    /**
     * Holds only options with a non-null id; a second option with the same id replaces the earlier
     * map entry while both stay in the attribute list.
     */
    private final HashMap<String, Option> optionsById = new HashMap<String, Option>();

    private boolean applyToContainer = false;
    private boolean applyToChildren = true;

    public void addOption(Option option) {
        addAttributeObject(option);
        if(option.getId() != null)
            optionsById.put(option.getId(), option);
    }

    public void removeOption(Option option) {
        if(option.getId() != null)
            optionsById.remove(option.getId());
        removeAttributeObject(option);
    }

    /**
     * Returns null for an unknown id or for an option added without an id, since those never enter
     * the map.
     */
    public Option getOption(String id) {
        return optionsById.get(id);
    }

    public Option[] getOptions() {
        return getAttributeObjects(Option.class);
    }

    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        // applyToContainer takes precedence: with both flags true the options wrap only the
        // container, and these child callbacks do nothing.
        if(!applyToContainer && applyToChildren)
            enable(mtCanvas);
    }

    public void drawAfterChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        if(!applyToContainer && applyToChildren)
            disable(mtCanvas);
    }

    public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        if(applyToContainer)
            enable(mtCanvas);
    }

    public void drawAfterContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        if(applyToContainer)
            disable(mtCanvas);
    }

    private void enable(MtCanvas mtCanvas) {
        GL2 gl = mtCanvas.beginGL().getGL2();
        checkError(gl, "GLOption: entered drawBeforeContainer with pending error");
        // Forward order here pairs with the reverse loop in disable, so with options A then B, B
        // is unwound before A, stack-fashion.
        for(Option o : getOptions()) {
            o.enable(gl);
        }
        mtCanvas.endGL();
    }

    /**
     * Calls disable on every option in reverse getOptions order. Each option restores what its own enable
     * saved.
     */
    private void disable(MtCanvas mtCanvas) {
        GL2 gl = mtCanvas.beginGL().getGL2();
        checkError(gl, "GLOption: entered drawAfterContainer with pending error");
        Option[] options = getOptions();
        for(int i = options.length - 1; i >= 0; i--) {
            options[i].disable(gl);
        }
        mtCanvas.endGL();
    }

    public boolean isApplyToContainer() {
        return applyToContainer;
    }

    public void setApplyToContainer(boolean applyToContainer) {
        this.applyToContainer = applyToContainer;
    }

    public boolean isApplyToChildren() {
        return applyToChildren;
    }

    public void setApplyToChildren(boolean applyToChildren) {
        this.applyToChildren = applyToChildren;
    }
    
    public String getXsdFileName() {
        return "option";
    }

    public String getScopeName() {
        return "glOption";
    }

    private static void checkError(GL gl, String msg) {
        // glGetError returns and clears one error flag, so a single call reports at most one
        // pending error; it is logged at SEVERE and drawing goes on.
        int error = gl.glGetError();
        if (error != GL.GL_NO_ERROR)
            log.severe("OpenGL error: " + error + "("+msg+")");
    }
}
