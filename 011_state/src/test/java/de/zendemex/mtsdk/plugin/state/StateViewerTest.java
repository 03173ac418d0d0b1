/*
 * Two viewer tests of the state plugin: each loads a project, changes the project's State, and
 * polls on the render objects until a container's alpha reaches the value tied to the new state.
 * The first uses the door-project.mtxml resource and drives the state through ActionMessages sent
 * with distributeMessage. The second writes its own project and sets the state directly. Both call
 * show before reading the active project and dispose the viewer in finally, so a failed assertion
 * still closes the window.
 */
package de.zendemex.mtsdk.plugin.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    /**
     * Polls up to 250 times at 20 ms intervals, so about 5 seconds, then asserts once more; a
     * condition that turns true late fails here instead of the test hanging.
     */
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
            // An alpha strictly between 0.05 and 0.95 is only seen if the change runs over several
            // frames, so this checks that the fade is animated and not a jump from 0 to 1.
            await(() -> door.getAlpha() > 0.05 && door.getAlpha() < 0.95, "fading in: " + door.getAlpha());
            await(() -> door.getAlpha() == 1, "open: " + door.getAlpha());

            project.distributeMessage(new ActionMessage("ACTION_TOGGLE", ""));
            await(() -> "closed".equals(state.getCurrentState()), "Equals closes: " + state.getCurrentState());
            await(() -> door.getAlpha() == 0, "closed: " + door.getAlpha());

            // The third argument is the hint "front"; the expected state "locked-front" is built
            // from it, and the door's alpha stays 0.
            project.distributeMessage(new ActionMessage("ACTION_LOCK", "", "front"));
            await(() -> "locked-front".equals(state.getCurrentState()), "the hint fills the pattern: " + state.getCurrentState());
            assertEquals("closed", state.getPreviousState());
            assertEquals(0, door.getAlpha());
        } finally {
            viewer.dispose();
        }
    }

    @Test
    void aStarStateFulIsChosenByThePreviousState(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("fallback.mtxml");
        // State "a" maps alpha to 0.75; the entry with state="*" and prevState="a" sets 0.5 for
        // any other state entered from "a".
        Files.writeString(file, "<MTProject xmlns=\"http://www.zendemex.de/mtxml\" xmlns:state=\"mtns:de.zendemex.mtsdk.plugin.state/state.xsd\""
                + " projectId=\"fallback\" width=\"400\" height=\"300\"><state:State currentState=\"a\"/>"
                + "<Container id=\"box\" parentId=\"\" width=\"100\" height=\"100\"><state:StateChangeAware>"
                + "<state:Number ref=\"alpha\" state=\"a\" value=\"0.75\"/>"
                + "<state:Number ref=\"alpha\" state=\"*\" prevState=\"a\" value=\"0.5\"/>"
                + "</state:StateChangeAware></Container></MTProject>");
        Viewer viewer = new Builder().projectFromUri(file.toUri().toString()).build();
        viewer.show();
        try {
            MtProject project = viewer.getProjectManager().getActiveProject();
            MtContainer box = ContainerUtils.findContainerById(project, "box");
            await(() -> box.getAlpha() == 0.75, "a at start: " + box.getAlpha());

            // "c" has no entry of its own, so only the star entry can match, because the previous
            // state is "a": alpha becomes 0.5.
            project.getMtUniqueGenericAttributeObject(State.class).setCurrentState("c");
            await(() -> box.getAlpha() == 0.5, "from a to c: " + box.getAlpha());
        } finally {
            viewer.dispose();
        }
    }
}
