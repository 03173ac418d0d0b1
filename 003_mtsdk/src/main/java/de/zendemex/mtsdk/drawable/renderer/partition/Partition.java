package de.zendemex.mtsdk.drawable.renderer.partition;

import java.util.Arrays;
import java.util.HashSet;

/**
 * <p>
 * Partitions are 2D grids of values and provide interpolation queries for these values.
 * </p>
 */
public class Partition {
	
	float x[];
	
	float y[];
	
	Values values[][];
	
	public static class Value4f {

		final float s;

		final float t;

		final float r;

		final float q;

		public Value4f(float s) {
			this(s, 0f, 0f, 0f);
		}

		public Value4f(float s, float t) {
			this(s, t, 0f, 0f);
		}

		public Value4f(float s, float t, float r) {
			this(s, t, r, 0f);
		}

		public Value4f(float s, float t, float r, float q) {
			super();
			this.s = s;
			this.t = t;
			this.r = r;
			this.q = q;
		}

		public float getS() {
			return s;
		}

		public float getT() {
			return t;
		}

		public float getR() {
			return r;
		}

		public float getQ() {
			return q;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null)  return false;
			if (getClass() != obj.getClass()) return false;
			Value4f other = (Value4f) obj;
			// Equality uses only s and t, compared by bit pattern; r and q are ignored.
			if (Float.floatToIntBits(s) != Float.floatToIntBits(other.s))	return false;
			if (Float.floatToIntBits(t) != Float.floatToIntBits(other.t)) return false;
			return true;
		}

		@Override
		public String toString() {
			return "Value2f [x=" + s + ", y=" + t + "]";
		}

	}

	/**
	 * <p>
	 * Values at one grid point, one entry per partition dimension
	 * </p>
	 */
	public static class Values {

		Value4f v[];

		public Values(Value4f v) {
			this(new Value4f[] { v });
		}

		public Values(Value4f v[]) {
			super();
			this.v = v;
		}
		
		public Value4f[] getValues() {
			return v;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null)  return false;
			if (getClass() != obj.getClass()) return false;
			Values other = (Values) obj;
			if (!Arrays.equals(v, other.v)) return false;
			return true;
		}

		@Override
		public String toString() {
			return "Values [v=" + Arrays.toString(v) + "]";
		}
		
	}
	
	/**
	 * Arrays are stored as given, not copied; values is indexed [x][y].
	 */
	public Partition(float x[], float y[], Values values[][]) {
		this.x = x;
		this.y = y;
		this.values = values;
	}
	
	/**
	 * <p>
	 * Init a partition from other partitions. The resulting partition contains the x,y points of all partitions
	 * </p>
	 * 
	 * <p>
	 * All partitions must have the same offset and size
	 * </p>
	 * 
	 * @param partitions
	 */
	public Partition(Partition... partitions) {
		// Check if the partitions can be sanely combined
		for (int i = 1; i < partitions.length; i++) {
			Partition q1 = partitions[i - 1];
			Partition q2 = partitions[i];
			// Only first and last coordinates are compared, so all partitions must span the same
			// rectangle; this keeps every merged coordinate inside each partition's range.
			if (q1.x[0] != q2.x[0] || q1.x[q1.x.length - 1] != q2.x[q2.x.length - 1] || q1.y[0] != q2.y[0] || q1.y[q1.y.length - 1] != q2.y[q2.y.length - 1]) 
				throw new IllegalArgumentException();
		}
		
		// Collect the new x and y coordinates
		HashSet<Float> setX = new HashSet<Float>();
		HashSet<Float> setY = new HashSet<Float>();
		int valuesInQuads = 0;
		for (Partition q : partitions) {
			// The count is read from point [0][0], so every point of a partition must hold the
			// same number of values.
			valuesInQuads += q.values[0][0].v.length;
			
			// Equal coordinates from different partitions collapse into one grid line.
			for (float x: q.x)	setX.add(x);
			for (float y: q.y)	setY.add(y);
		}
		
		// Turn it into arrays
		Float arrayX[] = setX.toArray(new Float[setX.size()]);
		Float arrayY[] = setY.toArray(new Float[setY.size()]);
		Arrays.sort(arrayX);
		Arrays.sort(arrayY);
		
		this.x = new float[arrayX.length];
		this.y = new float[arrayY.length];
		this.values = new Values[arrayX.length][arrayY.length];
		
		for (int i = 0; i < arrayX.length; i++)	this.x[i] = arrayX[i];
		for (int i = 0; i < arrayY.length; i++)	this.y[i] = arrayY[i];

		// Interpolate all values
		int indexX[] = new int[partitions.length];
		int indexY[] = new int[partitions.length];
		// The merged axes are sorted ascending, so each partition's indices only move forward.
		// Each partition's x and y must also be ascending with at least two entries, since ix + 1
		// and iy + 1 are read.
		for (int y = 0; y < this.y.length; y++) {
			float valY = this.y[y];
			
			// Reset the x index for the values
			for (int p = 0; p < partitions.length; p++)	indexX[p] = 0;
			
			// Check if y index must be incremented
			for (int p = 0; p < partitions.length; p++) while (indexY[p] < partitions[p].y.length - 1 && partitions[p].y[indexY[p] + 1] < valY)	indexY[p]++;
			
			for (int x = 0; x < this.x.length; x++) {
				float valX = this.x[x];

				// Check if x index must be incremented
				for (int p = 0; p < partitions.length; p++) while (indexX[p] < partitions[p].x.length - 1 && partitions[p].x[indexX[p] + 1] < valX)	indexX[p]++;
				
				// The result holds partition 0's values first, then partition 1's, in argument
				// order.
				Value4f values[] = new Value4f[valuesInQuads];
				int indexValues = 0;

				// Add all values of all partitions to values
				for (int p = 0; p < partitions.length; p++) {
					// Only s and t are blended; r and q of the result are 0.
					Partition q = partitions[p];

					int ix = indexX[p];
					int iy = indexY[p];
					
					// Indices stop at the last grid line strictly below the point, so a point on
					// an interior grid line uses the lower cell with a fraction of 1. Example: q.x
					// = {0, 5, 10}, valX = 5 gives ix 0 and px = (5 - 0) / (5 - 0) = 1.
					float px = (valX - q.x[ix]) / (q.x[ix+1] - q.x[ix]);
					float py = (valY - q.y[iy]) / (q.y[iy+1] - q.y[iy]);

					// An out-of-range fraction is only logged; the blend then extrapolates.
					if (px < 0 || py < 0 || px > 1 || py > 1)	System.out.println("Invalid values #" + p + " px: " + px + " py:" + py);
					
					// Add all the values of the partition
					for (int i = 0; i < q.values[0][0].v.length; i++) {
						
						// (  (1 - py) * (v[ix,  iy]  + px * (v[ix+1,iy]   -v[ix,  iy]))    
						// + py * (v[ix,  iy+1]+ px * (v[ix+1,iy+1] -v[ix,  iy+1])) )
						
						values[indexValues] = new Value4f(
								(q.values[ix + 0][iy + 0].v[i].s * (1 - px) + q.values[ix + 1][iy + 0].v[i].s * px) * (1 - py)
							  + (q.values[ix + 0][iy + 1].v[i].s * (1 - px) + q.values[ix + 1][iy + 1].v[i].s * px) * py,
								(q.values[ix + 0][iy + 0].v[i].t * (1 - px) + q.values[ix + 1][iy + 0].v[i].t * px) * (1 - py)
							  + (q.values[ix + 0][iy + 1].v[i].t * (1 - px) + q.values[ix + 1][iy + 1].v[i].t * px) * py
							);
						indexValues++;
					}
				}

				// Add the new values to the partition
				this.values[x][y] = new Values(values);
			}
		}
		
	}
	
	/**
	 * <p>
	 * Shift this partition to a new position. Offset/Width/Height will be the same.
	 * </p>
	 *  
	 * @param x the new X value of the first X value
	 * @param y the new Y value of the first Y value
	 */
	public void offsetTo(float x, float y) {
		// Moves the grid in place, so arrays obtained from getX and getY show the shift.
		float dx = x - this.x[0];
		float dy = y - this.y[0];
		
		for (int i = 0; i < this.x.length; i++)	this.x[i] += dx;
		for (int i = 0; i < this.y.length; i++)	this.y[i] += dy;
	}
	
	/**
	 * <p>
	 * @return X offset of the partition
	 * </p>
	 */
	public float getOffX() {
		return this.x[0];
	}
	
	/**
	 * <p>
	 * 
	 * @return Y offset of the partition
	 * </p>
	 */
	public float getOffY() {
		return this.y[0];
	}
	
	/**
	 * <p>
	 * @return Width of the partition
	 * </p>
	 */
	public float getWidth() {
		return this.x[this.x.length-1] - this.x[0];
	}

	/**
	 * <p>
	 * @return Height of the partition
	 * </p>
	 */
	public float getHeight() {
		return this.y[this.y.length-1] - this.y[0];
	}

	/**
	 * <p>
	 * @return X values
	 * </p>
	 */
	public float[] getX() {
		return x;
	}

	/**
	 * <p>
	 * @return Y values
	 * </p>
	 */
	public float[] getY() {
		return y;
	}

	/**
	 * <p>
	 * @return Values on the partition
	 * </p>
	 */
	public Values[][] getValues() {
		return values;
	}
	
	/**
	 * <p>
	 * Crop the partition. interpolate points as necessary.
	 * </p>
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param in the partition to store the values in. Can be null
	 * @return the partition with cropped values (might be "in")
	 */
	public Partition crop(float x1, float y1, float x2, float y2, Partition in) {
		// These checks run only with assertions enabled. Callers must keep the crop inside the
		// grid with x1 < x2 and y1 < y2, and in must not be this, because in's arrays are written
		// while this partition's are still read.
		assert in != this;
		assert x1 < x2 && y1 < y2;
		assert x1 >= x[0] && x2 <= x[x.length-1];
		assert y1 >= y[0] && y2 <= y[y.length-1];
		
		// Get the x values
		int startX = 0, endX = x.length - 1;
		while (startX < x.length && x[startX] <= x1)	startX++;
		while (endX >= 0 && x[endX] >= x2)	endX--;
		
		// After the two loops startX is the last index with x <= x1 and endX the first with x >=
		// x2, so the kept range brackets the crop. Example: x = {0, 10, 20, 30}, x1 = 5, x2 = 25
		// gives startX 0, endX 3, xx = {5, 10, 20, 25}.
		startX--;
		endX++;
		
		int xLength = endX - startX + 1;
		// in's arrays are reused only when their lengths match exactly. Interior cells of the
		// result reference the same Values objects as this partition.
		float xx[] = in != null && in.x.length == xLength ? in.x : new float[xLength];
		
		// Initialize X values
		xx[0] = x1;
		xx[xLength - 1] = x2;

		for (int i = 1; i < xLength - 1; i++)	xx[i] = x[startX + i];
		
		// Get the y values
		int startY = 0, endY = y.length - 1;
		while (startY < y.length && y[startY] <= y1)	startY++;
		while (endY >= 0 && y[endY] >= y2)	endY--;

		startY--;
		endY++;
		
		int yLength = endY - startY + 1;
		float yy[] = in != null && in.y.length == yLength ? in.y : new float[yLength];
		
		// Initialize Y
		yy[0] = y1;
		yy[yLength - 1] = y2;
		
		for (int i = 1; i < yLength - 1; i++)	yy[i] = y[startY + i];
		
		// Initialize values array
		Values vv[][] = in != null && in.values.length == xLength && in.values[0].length == yLength ? in.values : new Values[xLength][yLength];
	
		// Copy the values
		for (int x = 0; x < xLength; x++)
			for (int y = 0; y < yLength; y++)	vv[x][y] = values[startX+x][startY+y];
		
		// Interpolate first x
		float px1 = (x1 - x[startX]) / (x[startX+1] - x[startX]);
		// The edge passes blend in one direction only; the corner passes below run after them and
		// overwrite the four corners with both directions blended. With the example above, px1 =
		// (5 - 0) / (10 - 0) = 0.5; if x1 lies on a grid line, the copied column is kept as is.
		if (x1 != x[startX])	for (int y = 0; y < yLength; y++)	vv[0][y] = interpolateX(values[startX][startY+y], values[startX+1][startY+y], px1);
		
		// Interpolate last x
		float px2 = (x2 - x[endX - 1]) / (x[endX] - x[endX-1]);
		if (x2 != x[endX])	for (int y = 0; y < yLength; y++)	vv[xLength - 1][y] = interpolateX(values[endX-1][startY+y], values[endX][startY+y], px2);
		
		// Interpolate first y
		float py1 = (y1 - y[startY]) / (y[startY+1] - y[startY]);
		if (y1 != y[startY])	for (int x = 0; x < xLength; x++)	vv[x][0] = interpolateY(values[startX+x][startY], values[startX+x][startY+1], py1);

		// Interpolate last y
		float py2 = (y2 - y[endY - 1]) / (y[endY] - y[endY-1]);
		if (y2 != y[endY])	for (int x = 0; x < xLength; x++)	vv[x][yLength - 1] = interpolateY(values[startX+x][endY-1], values[startX+x][endY], py2);
		
		// Interpolate left upper corner
		if (x1 != x[startX] && y1 != y[startY])	vv[0][0] = interpolateXY(values[startX][startY], values[startX+1][startY], values[startX][startY+1], values[startX+1][startY+1], px1, py1);

		// Interpolate left lower corner
		if (x1 != x[startX] && y2 != y[endY])	vv[0][yLength-1] = interpolateXY(values[startX][endY-1], values[startX+1][endY-1], values[startX][endY], values[startX+1][endY], px1, py2);

		// Interpolate right upper corner
		if (x2 != x[endX] && y1 != y[startY])	vv[xLength-1][0] = interpolateXY(values[endX-1][startY], values[endX][startY], values[endX-1][startY+1], values[endX][startY+1], px2, py1);
		
		// Interpolate right lower corner
		if (x2 != x[endX] && y2 != y[endY])	vv[xLength-1][yLength-1] = interpolateXY(values[endX-1][endY-1], values[endX][endY-1], values[endX-1][endY], values[endX][endY], px2, py2);
		
		// in is returned only when all three of its arrays were reused; otherwise the new
		// partition may still share some of in's arrays.
		if (in != null && xx == in.x && yy == in.y && vv == in.values)
			return in;
		else
			return new Partition(xx, yy, vv);
	}

	/**
	 * px weights value2 over value1 and value4 over value3; py weights the value3/value4 pair over
	 * the value1/value2 pair. The result has as many entries as value1.
	 */
	private Values interpolateXY(Values value1, Values value2, Values value3, Values value4, float px, float py) {
		// value1	value3
		// value2	value4
		
		// (  (1 - py) * (v1   + px * (v2        - v1))    
		// + py * (v3   + px * (v4        - v3)) )
		
		Value4f out[] = new Value4f[value1.v.length];
		for (int i = 0; i < out.length; i++)	out[i] = new Value4f(
				(value1.v[i].s * (1 - px) + value2.v[i].s * px) * (1 - py) + (value3.v[i].s * (1 - px) + value4.v[i].s * px) * py,
				(value1.v[i].t * (1 - px) + value2.v[i].t * px) * (1 - py) + (value3.v[i].t * (1 - px) + value4.v[i].t * px) * py);
		
		return new Values(out);
	}

	/**
	 * Blends s along x only; t is copied from values1.
	 */
	private Values interpolateX(Values values1, Values values2, float p) {
		Value4f out[] = new Value4f[values1.v.length];
		for (int i = 0; i < out.length; i++)	out[i] = new Value4f(values1.v[i].s * (1 - p) + values2.v[i].s * p, values1.v[i].t);
		return new Values(out);
	}

	/**
	 * Blends t along y only; s is copied from values1.
	 */
	private Values interpolateY(Values values1, Values values2, float p) {
		Value4f out[] = new Value4f[values1.v.length];
		for (int i = 0; i < out.length; i++)	out[i] = new Value4f(values1.v[i].s, values1.v[i].t * (1 - p) + values2.v[i].t * p);
		return new Values(out);
	}

	@Override
	public String toString() {
		return "Partition [x=" + Arrays.toString(x) + ", y=" + Arrays.toString(y) + ", values=" + Arrays.toString(values) + "]";
	}

}
