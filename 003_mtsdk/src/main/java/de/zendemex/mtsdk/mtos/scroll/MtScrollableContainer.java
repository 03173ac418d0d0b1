/*
 * Declares the per-axis scroll state and actions that ScrollBarX and ScrollBarY use: they read the
 * X or Y minimum, maximum and position, move content by a delta, and fade out when the
 * content-size check returns false.
 */
package de.zendemex.mtsdk.mtos.scroll;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public interface MtScrollableContainer extends MtContainer
{
	public boolean contentLargeEnoughForScrollingX();
	public boolean contentLargeEnoughForScrollingY();
	
	public double getScrollPosX();
	public double getScrollMinX();
	public double getScrollMaxX();
	public void overScrollXTo(double posX);
	public void scrollXTo(double posX);
	/**
	 * When a scroller drag calls this, updateTouch has already shortened the delta so the position
	 * stops exactly at the minimum or maximum.
	 */
	public void scrollXBy(double deltaX);
	
	public double getScrollPosY();
	public double getScrollMinY();
	public double getScrollMaxY();
	public void overScrollYTo(double posY);
	public void scrollYTo(double posY);
	public void scrollYBy(double deltaY);
	
	public MtProject getProject();
	
	public void scrollXStart();
	public void scrollXStartInertia(double velocity);
	public void scrollXEnd();
	
	public void scrollYStart();
	public void scrollYStartInertia(double velocity);
	public void scrollYEnd();
}
