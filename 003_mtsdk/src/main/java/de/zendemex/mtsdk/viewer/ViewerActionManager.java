/*
 * Binds viewer actions to a canvas. init stores the canvas and registers a Ctrl+P key handler that
 * saves a timestamped PNG screenshot. When the runWhileActiveOnly system property is true, init
 * also adds a window listener that stops the canvas when its frame is deactivated and starts it
 * again on activation. Every screenshot overload ends in the canvas's takeScreenshot, whose
 * receiver saves the image and then notifies an optional ScreenshotReceiver. init must run before
 * any screenshot call, because those calls use the canvas field it sets.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.canvas.CanvasImage;
import de.zendemex.mtsdk.core.canvas.MtAWTCanvas;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.input.Key;
import de.zendemex.mtsdk.core.input.KeyModifier;
import de.zendemex.mtsdk.core.input.MtKeyEvent;
import de.zendemex.mtsdk.core.input.MtKeyListener;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.logging.Logger;

import javax.swing.filechooser.FileSystemView;

public class ViewerActionManager {

  private static final Logger log = Logger.getLogger(ViewerActionManager.class.getSimpleName());

  /**
   * Boolean.getBoolean reads a system property, so this mode is fixed once, when the class loads;
   * for example, -DrunWhileActiveOnly=true turns it on.
   */
  @SuppressWarnings("boxing")
  private static final boolean RUN_WHILE_ACTIVE_ONLY = Boolean.getBoolean("runWhileActiveOnly");

  private static final File USER_DIR = FileSystemView.getFileSystemView().getDefaultDirectory();

  private static final File screenshotDir = new File(USER_DIR, "easire Screenshots");

  /**
   * The pattern has no colons or spaces, so formatted times can go straight into file names. The
   * format is kept per manager instance.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

  private final Viewer viewer;

  private MtCanvas canvas;

  /**
   * Stops repeated init calls from attaching a second window listener to the same frame.
   */
  private boolean windowEventHandlerSet = false;

  public ViewerActionManager(Viewer viewer) {
    this.viewer = viewer;
  }

  public void init(MtCanvas canvas) {
    this.canvas = canvas;

    if (RUN_WHILE_ACTIVE_ONLY)
      addPauseHandler();

    addKeyListener();
  }

  public void dispose() {

  }

  /*
   * screenshots
   */

  public void takeScreenshot() {
    final String filename = "Screenshot_" + dateFormat.format(new Date()) + ".png";
    File targetFile;

    // If the folder is missing and mkdirs fails, the screenshot falls back to a bare relative
    // name, which resolves against the process working directory.
    if (!screenshotDir.exists() && !screenshotDir.mkdirs()) {
      targetFile = new File(filename);
    } else {
      targetFile = new File(screenshotDir, filename);
    }

    takeScreenshot(targetFile.getAbsolutePath());
  }

  public void takeScreenshot(String filename) {
    takeScreenshot(filename, null);
  }

  /**
   * Saving, logging and the callback all run inside the canvas receiver, so this method may return
   * before the file exists. The callback gets the same path string that was passed to save.
   */
  public void takeScreenshot(final String filename, final ScreenshotReceiver receiver) {
    takeScreenshot(new CanvasImage.CanvasImageReceiver() {
      @Override
      public void onImageReady(CanvasImage image) {
        image.save(filename);
        log.info("Saved screenshot to " + new File(filename).getAbsolutePath());
        if (receiver != null)
          receiver.onReady(filename);
      }
    });
  }

  private void takeScreenshot(CanvasImage.CanvasImageReceiver receiver) {
    canvas.takeScreenshot(receiver);
  }

  private void addKeyListener() {
    canvas.addKeyListener(new MtKeyListener() {

      @Override
      public void keyTyped(MtKeyEvent keyEvent) {}

      @Override
      public void keyPressed(MtKeyEvent keyEvent) {
        // The modifier set must equal {CTRL} exactly, so Ctrl+Shift+P does not match. Consuming
        // the event keeps other listeners from handling the shortcut.
        if (keyEvent.getKey() == Key.VK_P && keyEvent.getModifierSet().equals(EnumSet.of(KeyModifier.CTRL))) {
          takeScreenshot();
          keyEvent.consume();
        }
      }

      @Override
      public void keyReleased(MtKeyEvent keyEvent) {}
    });
  }

  /**
   * Works only for an AWT canvas with a component. The listener is attached to the top-level
   * ancestor, and only when that ancestor is a Frame.
   */
  private void addPauseHandler() {
    if (windowEventHandlerSet)
      return;
    windowEventHandlerSet = true;

    Component c = null;

    if (canvas instanceof MtAWTCanvas) {
      c = ((MtAWTCanvas) canvas).getComponent();
    }

    if (c == null) {
      log.severe("Unable to attach pause handler to canvas");
      return;
    }

    // Climbs to the root container, because window activation events are delivered to the
    // top-level window, not to the canvas component.
    while (c.getParent() != null)
      c = c.getParent();

    if (c instanceof Frame) {
      log.info("run while active only mode enabled.");
      ((Frame) c).addWindowListener(new WindowListener() {

        @Override
        public void windowOpened(WindowEvent e) {}

        @Override
        public void windowIconified(WindowEvent e) {}

        @Override
        public void windowDeiconified(WindowEvent e) {}

        @Override
        public void windowClosing(WindowEvent e) {}

        @Override
        public void windowClosed(WindowEvent e) {}

        @Override
        public void windowDeactivated(WindowEvent e) {
          log.info("pausing after deactivation");
          canvas.stop();
        }

        @Override
        public void windowActivated(WindowEvent e) {
          log.info("starting after activation");
          canvas.start();
        }
      });
    } else {
      log.warning("could not activate run while active only mode : no frame found");
    }
  }

  /***************************** INNER CLASSES *****************************/

  public static interface ScreenshotReceiver {
    void onReady(String filename);
  }

}
