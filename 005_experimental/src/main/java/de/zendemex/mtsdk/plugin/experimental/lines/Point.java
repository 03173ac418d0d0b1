/*
 * Holds one vertex of a point strip: position, width, a packed color and an id that doubles as its
 * script scope name. The position, width and color setters store the value and then report the
 * change to the carrier if it implements PointChangeObserver; PointStrip does, and marks its
 * renderer dirty so the GPU buffers are rebuilt. setId reports nothing.
 */
package de.zendemex.mtsdk.plugin.experimental.lines;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

public class Point extends MtAttributeObjectBase implements MtScriptable,
    MtExtension {
  private double x;

  private double y;

  /**
   * Width and color are read by the renderers only when the owning strip has usePointWidth or
   * usePointColor set; color is read as 0xRRGGBB and the top byte is ignored.
   */
  private double width = 0;

  private int color = 0;

  private String id;

  public double getX() {
    return x;
  }

  public void setX(double x) {
    this.x = x;
    notifyObserver(PointChangeObserver.PointProperty.POSITION);
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    this.y = y;
    notifyObserver(PointChangeObserver.PointProperty.POSITION);
  }

  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    this.width = width;
    notifyObserver(PointChangeObserver.PointProperty.WIDTH);
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
    notifyObserver(PointChangeObserver.PointProperty.COLOR);
  }

  /**
   * When the point has no carrier, or the carrier is not an observer, the change is dropped
   * without error.
   */
  protected void notifyObserver(PointChangeObserver.PointProperty property) {
    if(carrier instanceof PointChangeObserver) {
      ((PointChangeObserver)carrier).onPointChanged(this, property);
    }
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getScopeName() {
    return id;
  }

  public static interface PointChangeObserver {
    public enum PointProperty {
      POSITION, COLOR, WIDTH
    }
    
    public void onPointChanged(Point point, PointProperty property);
  }

    @Override
    public String getXsdFileName() {
        return "lines";
    }
}
