/*
 * Loads an image from a URI, turns its alpha channel into a shape, and uses that shape for hit
 * tests and for width and height. The pipeline is built at most once, and only after the object is
 * attached, because the source URI is resolved against the project. Both onInit and setSrc try to
 * start it, so the load begins on whichever call finds the object attached with no pipeline yet.
 * The shape is set later by onPipelineFinished, so the shape-based methods rely on that callback
 * having run.
 */
package de.zendemex.mtsdk.plugin.puzzle;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.drawable.pipeline.DrawablePipelineFactory;
import de.zendemex.mtsdk.drawable.pipeline.data.ShapeData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToAlphaShapeStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.UriToImageStage;

import java.net.URI;

public class Area extends MtAttributeObjectBase implements MtExtension, StagePipeline.StagePipelineListener {

  private String src;

  private StagePipeline pipeline;

  private ImageToAlphaShapeStage.AlphaShape shape;

  @Override
  public void onInit(MtCanvas canvas) {
    super.onInit(canvas);
    init();
  }

  private void init() {
    // Once a pipeline exists, later setSrc calls keep the old pipeline and do not reload.
    if (isAttached() && pipeline == null) {
      // The pipeline is acquired under the raw src string as key, and its stages run in order: URI
      // to image, then image to alpha shape.
      pipeline = DrawablePipelineFactory.getInstance().acquire(src, new UriToImageStage().setInput(new URIData(
              project.resolveURI(URI.create(src)))).setNext(new ImageToAlphaShapeStage()));
      pipeline.addStagePipelineListener(this);
      pipeline.execute(null);
    }
  }

  @Override
  public boolean onPipelineFailed(StagePipeline pipeline) {
    return true;
  }

  @Override
  public boolean onPipelineFinished(StagePipeline pipeline) {
    // The result of the last stage is ShapeData, and its shape is cast to the alpha-shape type
    // that supports contains.
    shape = (ImageToAlphaShapeStage.AlphaShape) ((ShapeData) pipeline.getResult()).getShape();
    return true;
  }

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
    init();
  }

  public String getXsdFileName() {
    return "puzzle";
  }

  public boolean containsLocal(double x, double y) {
    // The int cast truncates toward zero, so (3.9, -0.5) is tested as (3, 0).
    return shape.contains((int) x, (int) y);
  }

  public double getWidth() {
    return shape.getWidth();
  }

  public double getHeight() {
    return shape.getHeight();
  }
}
