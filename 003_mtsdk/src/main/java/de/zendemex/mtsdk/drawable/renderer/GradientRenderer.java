/*
 * Fills a shape with a linear gradient at a chosen angle. Instead of the default partition, it
 * builds one cell whose four corners carry the corner positions projected onto the angle
 * direction, normalised to 0..1. The shader blends the start and end colours by texCoords.x and
 * then premultiplies. partitionDirty forces the partition to be rebuilt after the angle changes.
 */
package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.partition.Partition;

/**
 * a renderer to draw linear gradient shapes. A similar renderer can be created by extending
 * {@link Renderer2D} and providing your own getFragmentShaderFunction implementation.
 */
public class GradientRenderer extends Renderer2D {

	/**
	 * The colours are stored without premultiplying. At texCoords.x 0.25 the result is 0.75 *
	 * start + 0.25 * end, then rgb is multiplied by alpha.
	 */
	private final static String FRAGMENT_SHADER_FUNCTION =
			"uniform vec4 uColorStart;" +
			"uniform vec4 uColorEnd;" +

			"vec4 computeColor(vec2 texCoords) {" +
				"vec4 color = uColorStart * (1. - texCoords.x) + uColorEnd * texCoords.x;" +
				"color.rgb *= color.a;" +
				"return color;" +
			"}";
			
	private final float[] colorStart = new float[] { 1, 1, 1, 1 };
	private final float[] colorEnd = new float[] { 1, 1, 1, 1 };

	private float angle = 0;
	/**
	 * Starts as true so that the first validity check fails and the custom partition gets built.
	 */
	private boolean partitionDirty = true;

	public GradientRenderer(){
		super(0, 0);
	}

	@Override
	protected boolean isPartitionValid(Partition partition, int partitionWidth, int partitionHeight){
		return !partitionDirty && super.isPartitionValid(partition, partitionWidth, partitionHeight);
	}

	@Override
	protected boolean isCustomPartitionUsed() {
		return true;
	}


	@Override
	protected int getCustomPartitionDimension(){
		return 1;
	}


	/**
	 * Reuses the given partition when one is passed in, so only a null input allocates new arrays.
	 * Its edges span 0..width and 0..height.
	 */
	@Override
	protected Partition getCustomPartition(int width, int height, Partition in){
		if(in == null) {
			in = new Partition(new float[2], new float[2], new Partition.Values[2][2]);
		}

		float[] x = in.getX();
		float[] y = in.getY();

		x[0] = 0;
		x[1] = width;
		y[0] = 0;
		y[1] = height;

		Partition.Values[][] values = in.getValues();

		// Converts the angle from degrees to radians.
		float cosAngle = (float) Math.cos(angle / 180f * Math.PI);
		float sinAngle = (float) Math.sin(angle / 180f * Math.PI);

		// project the corners onto the gradient direction
		float[] transformed = new float[4];
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;
		for(int a = 0; a < 2; a++){
			for(int b = 0; b < 2; b++){
				// Example: with angle 45 on a 100x100 area, the corners project to 0, 70.7, 70.7
				// and 141.4, which normalise to 0, 0.5, 0.5 and 1.
				float v = cosAngle * x[a] + sinAngle * y[b];
				if(v < min)
					min = v;
				if(v > max)
					max = v;
				// Stored at b * 2 + a and read back with the same index for values[a][b], so each
				// value stays with its corner.
				transformed[b * 2 + a] = v;
			}
		}

		for(int a = 0; a < 2; a++) {
			for (int b = 0; b < 2; b++) {
				values[a][b] = new Partition.Values(new Partition.Value4f((transformed[b * 2 + a] - min) / (max - min)));
			}
		}

		// Cleared only after the rebuild, so isPartitionValid goes on rejecting the old partition
		// until the new one exists.
		partitionDirty = false;
		return in;
	}

	@Override
	public boolean isReady(GL2 gl) {
		return true;
	}
	

	@Override
	public void init(IRendererContext gl, int partitionWidth, int partitionHeight) {
		super.init(gl, partitionWidth, partitionHeight);

		gl.glUniform4f("uColorStart", colorStart[0], colorStart[1], colorStart[2], colorStart[3]);
		gl.glUniform4f("uColorEnd", colorEnd[0], colorEnd[1], colorEnd[2], colorEnd[3]);
	}

	@Override
	public String getFragmentShaderFunction() {
		return FRAGMENT_SHADER_FUNCTION;
	}

	public float[] getColorStart() {
		return colorStart;
	}

	public void setColorStart(float r, float g, float b, float a) {
		colorStart[0] = r;
		colorStart[1] = g;
		colorStart[2] = b;
		colorStart[3] = a;
	}

	public float[] getColorEnd() {
		return colorEnd;
	}

	public void setColorEnd(float r, float g, float b, float a) {
		colorEnd[0] = r;
		colorEnd[1] = g;
		colorEnd[2] = b;
		colorEnd[3] = a;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		// Only a real change marks the partition dirty, so setting the same angle again does not
		// force a rebuild.
		if(this.angle != angle){
			this.angle = angle;
			partitionDirty = true;
		}
	}
}
