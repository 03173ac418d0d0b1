package de.zendemex.mtsdk.mtos.util;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;

/**
 * A class for easing the handling of {@link MtContainer} references in instances of {@link MtObject} classes.
 * This class can be used instead of the references itself, if value transmission is managed by the referencing {@link MtObject} classes.<br>
 * Be aware that you have to make sure that the referencing instances of {@link MtObject} are aware of {@link MtIdTranslationAware}.
 */
public class ContainerReferenceDelegate implements MtIdTranslationAware {
    
    private String targetId;
    private MtContainer target;
    /**
     * Set when targetId changed and not yet looked up. The lookup runs once per change, so a
     * failed lookup is not retried until a different id is set.
     */
    private boolean dirty;
    
    private MtProject project; 
    
    public void onAttach(MtProject project) {
        this.project = project; 
    }

    public void onDetach(MtProject project) {
    }

    
    /**
     * A lookup needs the project from onAttach, a non-empty id, and the dirty flag.
     */
    private void findTargetIfNull() {
        if (target == null && null != project && null != targetId && !targetId.isEmpty() && dirty) {
            target = ContainerUtils.findContainerById(project, targetId);
            dirty = false;
        }
    }
    
    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        // A changed translated id drops the cached target and forces a new lookup on the next
        // access.
        setTargetId(idTranslator.getTranslatedId(getTargetId()));
    }
    
    
    /**
     * @return the target
     */
    public MtContainer getTarget() {
        findTargetIfNull();
        return target;
    }

    /**
     * A convenience method for {@code getTarget() != null} 
     * @return <code>true</code> if {@link #getTarget() } will not return <code>null</code>, otherwise <code>false</code>.
     */
    public boolean hasTarget() {
        findTargetIfNull();
        return target != null;
    }

    /**
     * @param target the target to set
     */
    public void setTarget(MtContainer target) {
        // Clearing dirty means getTarget returns this target without searching the project.
        this.target = target;
        this.targetId = target != null ? target.getId() : null;
        this.dirty = false;
    }

    /**
     * @return the id of the target
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * @param targetId the targetId to set
     */
    public void setTargetId(String targetId) {
        // A null id clears the target but leaves dirty as is. Setting the current id again keeps
        // the cached target.
        if (targetId == null) {
            this.target = null;
            this.targetId = null;
        } else if (!targetId.equals(this.targetId)) {
            this.targetId = targetId;
            this.target = null;
            this.dirty = true;
        }
    }

}
