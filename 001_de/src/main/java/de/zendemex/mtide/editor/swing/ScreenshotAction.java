/*
 * Captures the scene at full scale and lets the user save it as a PNG. The viewer first writes the
 * capture to a temporary file and calls onReady when done; the callback restores the previous
 * scale and then queues a save dialog that moves the temporary file to the chosen name or deletes
 * it.
 */
package de.zendemex.mtide.editor.swing;

import de.zendemex.mtide.share.image.ImageHook;
import de.zendemex.mtide.share.swing.SimpleView;
import de.zendemex.mtsdk.viewer.ViewerActionManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ScreenshotAction extends AbstractAction {

	private static final Logger log = Logger.getLogger(ScreenshotAction.class
			.getName());
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies both the viewer that takes the capture and the project scale that is changed around
	 * it.
	 */
	private final SimpleView simpleView;
	private JFileChooser fileChooser;

	public ScreenshotAction(SimpleView simpleView) {
		this.simpleView = simpleView;

		putValue(Action.NAME, "Take Screenshot");
		putValue(Action.SMALL_ICON, ImageHook.getIcon("camera.png"));
		putValue(Action.SHORT_DESCRIPTION,
				"Take a screenshot of the active project");
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
	}

	private void initFileChooser() {
		fileChooser = new JFileChooser();
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Only a display filter: a name typed without .png is still approved, which is why the
		// extension is appended later.
		fileChooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return "PNG-Files";
			}

			@Override
			public boolean accept(File f) {
				return f.isDirectory()
						|| f.getAbsolutePath().toLowerCase().endsWith(".png");
			}
		});

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (null == fileChooser)
			initFileChooser();

		// remember last scale and force full scale
		simpleView.getComponent();
		// Kept in a local that the callback reads later, e.g. a view shown at 0.5 is captured at
		// 1.0 and returned to 0.5 in onReady.
		double scale = simpleView.getProjectScale();
		simpleView.setProjectScale(1.0);

		File tmpFile;
		try {
			// If no temp file can be made, the capture falls back to screenshot.png in the working
			// directory.
			tmpFile = File.createTempFile("screenshot", ".png");
		} catch (IOException e1) {
			e1.printStackTrace();
			tmpFile = new File("screenshot.png");
		}

		// Returns without waiting for the image; the viewer later calls onReady with the written
		// file name.
		simpleView.getViewer().getActionManager()
				.takeScreenshot(tmpFile.getAbsolutePath(), new ViewerActionManager.ScreenshotReceiver() {
					@Override
					public void onReady(final String filename) {
						// reset scale
						simpleView.setProjectScale(scale);

						// show the chooser on the event dispatch thread
						SwingUtilities.invokeLater(new Runnable() {
							// The dialog is queued on the event dispatch thread, so the callback
							// returns without waiting for the user.
							@Override
							public void run() {
								final File tmpFile = new File(filename);

								fileChooser.setVisible(true);
								int result = fileChooser.showSaveDialog(null);
								fileChooser.setVisible(false);

								// save screenshot or kill it if no target given
								if (result == JFileChooser.APPROVE_OPTION) {
									String fileName = fileChooser.getSelectedFile()
											.getAbsolutePath();

									// For example "shot" becomes "shot.png", while "Shot.PNG" is
									// kept as typed.
									if (!fileName.toLowerCase().endsWith(".png"))
										fileName += ".png";

									try {
										// A move rather than a copy, so no temp file is left
										// behind; an existing target is overwritten.
										Files.move(tmpFile.toPath(),
												new File(fileName).toPath(),
												StandardCopyOption.REPLACE_EXISTING);
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else {
									// Cancel or close removes the temporary capture.
									tmpFile.delete();
								}
							}
						});
					}
				});
	}

}
