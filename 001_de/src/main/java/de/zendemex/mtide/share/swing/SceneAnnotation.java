package de.zendemex.mtide.share.swing;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import javax.swing.JComponent;

/**
 * Additional scene information that is displayed about the scene.
 */
public interface SceneAnnotation {

	/**
	 * A bean class used to transport specices of this annotations' mouse events
	 */
	public static class MtMouseEvent {
		/**
		 * Coordinates stay 0 until the sender fills them in. The sender in SceneView sets only
		 * container.
		 */
		public double xLocal;
		public double yLocal;
		public double xGlobal;
		public double yGlobal;
		/**
		 * The annotation's mouse over container for this event. It is null until set.
		 */
		public MtContainer container = null;
	}

	/**
	 * returns the container that currently shows the mouse over annotation.
	 * takes care that only if the mouse lies over this container, this
	 * annotation is visible in the scene view.
	 * 
	 * @return
	 * 		the current mouse over container or null if no acitve mouse
	 *      over container
	 */

	public MtContainer getMouseOverContainer();

	/**
	 * notifies the annotation that the mouse entered this annotations
	 * mouse over container.
	 * 
	 * note this event will always be sent before the annotation receives
	 * its first mouseOver event.
	 * 
	 * note that this event is standalone and does not manage any packages.
	 * the receiving annotation is responsible for getting the correct active
	 * targets, if necessary.
	 * 
	 * @param e
	 * 		the mouse event from this container.
	 */
	public void mouseEntered(MtMouseEvent e);

	/**
	 * notifies the annotation that the mouse moved over this annotations
	 * mouse over container.
	 * 
	 * note that this event is standalone and does not manage any packages.
	 * the receiving annotation is responsible for getting the correct active
	 * targets, if necessary.
	 * 
	 * @param e
	 * 		the mouse event from this container.
	 */
	public void mouseOver(MtMouseEvent e);

	/**
	 * notifies the annotation that the mouse left this annotations
	 * mouse over container.
	 * 
	 * note that this event is standalone and does not manage any packages.
	 * the receiving annotation is responsible for getting the correct active
	 * targets, if necessary.
	 * 
	 * @param e
	 * 		the mouse event from this container.
	 */
	public void mouseExited(MtMouseEvent e);

	/**
	 * the visual of this annotation.
	 * when adding this annotation to the scene, this visual will be added to
	 * the scene view, such that no addotional code is necessary to display 
	 * the annotation.
	 * 
	 * @return
	 * 		the current visual of this annotation if exists,
	 * 		otherwise null. in this case this annotation will not be added to
	 * 		the scene view.
	 */
	public JComponent getVisual();
}
