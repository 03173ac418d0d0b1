package de.zendemex.mtsdk.plugin.gl.obj.parser;

/**
 * A polyline read from the "l" lines of an OBJ file, as a chain of vertices from start to end.
 * Each vertex carries its distance from the start along the line, absolute and relative.
 */
public class ObjLine {
	public ObjLineVertex start;
	public ObjLineVertex end;
	public float length;

	public static class ObjLineVertex {
		public final float x;
		public final float y;
		public final float z;
		public ObjLineVertex prev;
		public ObjLineVertex next;
		/** Distance from the line's start. */
		public float length;
		/** length divided by the whole line's length. */
		public float relLength;

		public ObjLineVertex(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
