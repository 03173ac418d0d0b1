package de.zendemex.mtsdk.plugin.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

/**
 * Runs door-project.mtxml in the viewer (under Xvfb).
 */
class StateViewerTest {

    private static void await(BooleanSupplier condition, String message) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean(), message);
    }

    @Test
    void builderSwitchesStatesOnActionMessagesAndStateFulsAnimate() throws Exception {
        Viewer viewer = new Builder().projectFromUri(getClass().getResource("door-project.mtxml").toString()).build();
        viewer.show();
        try {
            MtProject project = viewer.getProjectManager().getActiveProject();
            State state = project.getMtUniqueGenericAttributeObject(State.class);
            MtContainer door = ContainerUtils.findContainerById(project, "door");
            await(() -> door.getAlpha() == 0, "closed at start: " + door.getAlpha());

            project.distributeMessage(new ActionMessage("ACTION_TOGGLE", ""));
            await(() -> "open".equals(state.getCurrentState()), "the Else branch opens: " + state.getCurrentState());
            await(() -> door.getAlpha() > 0.05 && door.getAlpha() < 0.95, "fading in: " + door.getAlpha());
            await(() -> door.getAlpha() == 1, "open: " + door.getAlpha());

            project.distributeMessage(new ActionMessage("ACTION_TOGGLE", ""));
            await(() -> "closed".equals(state.getCurrentState()), "Equals closes: " + state.getCurrentState());
            await(() -> door.getAlpha() == 0, "closed: " + door.getAlpha());

            project.distributeMessage(new ActionMessage("ACTION_LOCK", "", "front"));
            await(() -> "locked-front".equals(state.getCurrentState()), "the hint fills the pattern: " + state.getCurrentState());
            assertEquals("closed", state.getPreviousState());
            assertEquals(0, door.getAlpha());
        } finally {
            viewer.dispose();
        }
    }
}
