/*
 * Runs an animation through up to three scripts looked up by name on the container's project.
 * start calls the init script once and keeps its result. The returned running sub-animation then
 * passes the relative position, that result and the Animation to the anim script on every goTo,
 * and to the finish script on finish. A null reference skips its step, and a name with no matching
 * script is logged as severe and also skipped.
 */
package de.zendemex.mtsdk.mtxml.animation;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.script.MtContainerScript;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.mtos.Animation;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class AnimationScriptRef extends Animation.MtAnimationScriptRef {

    private static final Logger log = Logger.getLogger(AnimationScriptRef.class.getName());

    private static final List<String> SCRIPT_PATH_LIST = Arrays.asList("script");

    /**
     * Names are paired by position with the arguments relPos, initRet and animation in goTo and
     * finish, so reordering either side changes what the scripts see under each name.
     */
    private static final String[] ANIM_PARAM_NAME_ARRAY = { "position", "initObject", "animation" };

    private final String initRef;

    private final String animRef;

    private final String finishRef;

    public AnimationScriptRef(String initRef, String animRef, String finishRef) {
        this.initRef = initRef;
        this.animRef = animRef;
        this.finishRef = finishRef;
    }

    @Override
    public Animation.RunningSubAnimation start(final MtContainer container, boolean round, MtScope scope) {
        final MtContainerScript script = getScript(container, this.initRef);
        // The init script gets no named parameters. initRet stays null when there is no init
        // reference or no matching script, and that null is still passed to the later calls.
        final Object initRet = script != null? script.call(container, scope): null;
        final MtContainerScript animScript = getScript(container, this.animRef);
        return new Animation.RunningSubAnimation() {

            @Override
            public void goTo(double relPos, Animation animation) {
                if (animScript != null) {
                    animScript.call(container, ANIM_PARAM_NAME_ARRAY,
                            relPos, initRet, animation);
                }
            }

            @Override
            public void finish(double relPos, Animation animation) {
                if (AnimationScriptRef.this.finishRef != null) {
                    // The finish script is looked up only when finish runs, unlike the anim
                    // script, which is resolved once in start.
                    MtContainerScript script = getScript(container, AnimationScriptRef.this.finishRef);
                    if (script != null) {
                        script.call(container, ANIM_PARAM_NAME_ARRAY,
                                relPos, initRet, animation);
                    }
                }
            }

            @Override
            public String toString() {
                return AnimationScriptRef.this.toString();
            }
        };
    }

    private static MtContainerScript getScript(MtContainer container, String refName) {
        if (refName == null) {
            return null;
        } else {
            MtContainerScript script = container.getProject().getScript(refName);
            if (script == null) {
                log.severe("could not find animation script " + refName);
            }
            return script;
        }
    }

    @Override
    public List<String> getPath() {
        return SCRIPT_PATH_LIST;
    }

    @Override
    public String getInitRef() {
        return this.initRef;
    }

    @Override
    public String getAnimRef() {
        return this.animRef;
    }

    @Override
    public String getFinishRef() {
        return this.finishRef;
    }

    @Override
    protected ParameterStringBuilder buildParameterString() {
        return super.buildParameterString().setOmitEmptyStrings(true)
                .add("initRef", this.initRef)
                .add("animRef", this.animRef)
                .add("finishRef", this.finishRef);
    }

}
