/*
 * Base for effects applied to a body on every draw. On project attach it picks up the first Body
 * on the same container, and after the container's children are drawn it passes that Body and its
 * jbox2d body to affectBody, which subclasses implement.
 */
package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

/**
 * This mtos is a base class for mtos that affect Body or org.jbox2d.dynamics.Body objects.
 *
 */
public abstract class BodyAffectorAttributeObject extends MtAttributeObjectBase implements MtExtension, MtGenericAttributeObject, MtToBeDrawnAfterChildren {

    private Body body = null;

    public BodyAffectorAttributeObject() {
    }

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);

        // Only the first Body is used; if none is attached at this point, body stays null and
        // drawing does nothing.
        Body[] bodies = container.getAttributeObjects(Body.class);
        if (bodies.length > 0) {
            body = bodies[0];
        }
    }

    @Override
    public void drawAfterChildren(MtContainer container, MtCanvas mtCanvas) {
        if (body != null) {
            // Returns null while the body is disabled or has no world, which skips affectBody for
            // that frame.
            org.jbox2d.dynamics.Body box2dBody = body.getBox2dBody();

            if (box2dBody != null) {
                affectBody(body, box2dBody, container);
            }
        }
    }

    protected abstract void affectBody(Body body, org.jbox2d.dynamics.Body box2dBody, MtContainer container);

    protected Body getBody() {
        return body;
    }

    @Override
    public String getXsdFileName() {
        return "physics";
    }

}
