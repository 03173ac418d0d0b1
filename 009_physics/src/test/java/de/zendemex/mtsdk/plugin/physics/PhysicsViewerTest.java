/*
 * Starts the viewer on the physics-project.mtxml resource and checks three worlds in it: bodies
 * that fall and hang on a joint, a body shaped from a PNG's alpha channel, and bodies moved by
 * touches. The resource is copied into a class-wide temporary directory together with a PNG drawn
 * in code. Reads happen on the test thread while the simulation runs on its own, so each check
 * either polls with await or samples a value repeatedly with sleeps, rather than stepping frames.
 * Touches go in through a TouchEventProcessor, with pixel positions turned into fractions of the
 * 900x600 project by move.
 */
package de.zendemex.mtsdk.plugin.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.TouchEventProcessor;
import de.zendemex.mtsdk.viewer.Viewer;

/**
 * Runs physics-project.mtxml in the viewer (under Xvfb): three worlds side by side.
 */
class PhysicsViewerTest {

    @TempDir
    static Path dir;

    private static Viewer viewer;
    private static MtProject project;

    @BeforeAll
    static void startViewer() throws Exception {
        Path file = dir.resolve("physics-project.mtxml");
        try (InputStream in = PhysicsViewerTest.class.getResourceAsStream("physics-project.mtxml")) {
            Files.copy(in, file);
        }
        // only a block in the upper half of the image is opaque (the tracer needs a transparent border)
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(10, 10, 80, 40);
        g.dispose();
        // Written beside the project file, in the same temporary directory.
        ImageIO.write(img, "png", dir.resolve("top-half.png").toFile());

        // Only built after both files exist, so the project can load them when it opens.
        viewer = new Builder().projectFromUri(file.toUri().toString()).build();
        viewer.show();
        project = viewer.getProjectManager().getActiveProject();
    }

    @AfterAll
    static void stopViewer() {
        viewer.dispose();
    }

    private static MtContainer container(String id) {
        return ContainerUtils.findContainerById(project, id);
    }

    private static void await(BooleanSupplier condition, String message) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about 5 seconds. It then asserts once more, so a
        // timeout fails with the given message.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), message);
    }

    private static double distance(MtContainer a, MtContainer b) {
        // Distance between the centres, each found as position plus half the size. For example,
        // 20x20 boxes at (0, 0) and (30, 40) are 50 apart.
        return Math.hypot(a.getPosX() + a.getWidth() / 2 - b.getPosX() - b.getWidth() / 2,
                a.getPosY() + a.getHeight() / 2 - b.getPosY() - b.getHeight() / 2);
    }

    @Test
    void bodiesFallCollideAndHangOnJoints() throws Exception {
        MtContainer ball = container("ball");
        MtContainer box = container("box");
        MtContainer anchor = container("anchor");
        // the ball falls onto the floor (top at 500) and stays on it
        await(() -> ball.getPosY() > 390, "the ball falls to the floor: " + ball.getPosY());
        // Twenty samples, 25 ms apart, over about half a second. They check that the floor and the
        // joint hold the whole time, not at a single moment.
        for (int i = 0; i < 20; i++) {
            assertTrue(ball.getPosY() < 405, "the floor stops the ball: " + ball.getPosY());
            // the distance joint (1 world unit = 100 px) holds the box below its static anchor
            assertTrue(distance(box, anchor) < 105, "the joint holds the box: " + distance(box, anchor));
            Thread.sleep(25);
        }
        // A static body must keep its posY of 20, within half a pixel.
        assertEquals(20, anchor.getPosY(), 0.5, "the static anchor stays");
    }

    @Test
    void shapeTracedFromPngAlpha() throws Exception {
        MtContainer traced = container("traced");
        // only the opaque upper half collides, so the transparent lower half sinks into the floor
        await(() -> traced.getPosY() > 440, "the traced body rests on its opaque half: " + traced.getPosY());
        Thread.sleep(300);
        // The await's lower bound of 440 and this upper bound of 460, checked 300 ms later, hold
        // the body in a narrow band, so it has to stop rather than keep sinking.
        assertTrue(traced.getPosY() < 460, "the opaque half stays on the floor: " + traced.getPosY());
    }

    @Test
    void touchesDragBodiesAndPushOthers() throws Exception {
        TouchEventProcessor touches = new TouchEventProcessor(project);
        MtContainer world = container("touch");
        MtContainer dragged = container("dragged");
        MtContainer pushed = container("pushed");
        // The child count before any touch: a finger body shows up as one extra child, and its
        // removal brings the count back to this value.
        int children = world.getChildren().size();
        AtomicBoolean dragStarted = new AtomicBoolean();
        // The receiver matches the drag start of the container with id "dragged".
        project.registerReceiver(m -> dragStarted.set(true), new ActionMessage("ACTION_DRAG_START", "dragged"));

        // a touch on a draggable body drags it along
        TouchInput drag = touch(1, 650, 80);
        touches.addTouch(drag);
        // a touch beside a body becomes a finger body that pushes it
        TouchInput push = touch(2, 610, 330);
        touches.addTouch(push);
        await(() -> world.getChildren().size() > children, "a finger body is added");
        await(dragStarted::get, "the drag gesture of the body takes the touch");
        // Sixteen steps of 10: the drag finger moves 150 px to the right and the push finger twice
        // as far, 300 px, every 40 ms.
        for (int x = 0; x <= 150; x += 10) {
            move(drag, 650 + x, 80);
            touches.updateTouch(drag);
            move(push, 610 + 2 * x, 330);
            touches.updateTouch(push);
            Thread.sleep(40);
        }
        await(() -> dragged.getPosX() > 120, "the touch drags the body: " + dragged.getPosX());
        await(() -> pushed.getPosX() > 180, "the finger body pushes the other body: " + pushed.getPosX());
        touches.removeTouch(drag);
        touches.removeTouch(push);
        // Removing the touch must also remove the finger body it created.
        await(() -> world.getChildren().size() == children, "the finger body goes with its touch");
    }

    private static TouchInput touch(long id, double x, double y) {
        TouchInput t = new TouchInput();
        t.s_id = id;
        // Sets the first position through move, so the normalizing is done in one place.
        move(t, x, y);
        return t;
    }

    /** Touch input is normalized to the 900x600 project. */
    private static void move(TouchInput t, double x, double y) {
        // For example, 650 px becomes 650 / 900, about 0.722, and 330 px becomes 0.55.
        t.x = x / 900;
        t.y = y / 600;
    }
}
