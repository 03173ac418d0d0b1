/*
 * Declares a Swing frame subclass that adds nothing to JFrame beyond a serialization version.
 */
package de.zendemex.mtide.uploader;

import javax.swing.JFrame;

public class ProjectUploader extends JFrame {

	private static final long serialVersionUID = 1L;

}
