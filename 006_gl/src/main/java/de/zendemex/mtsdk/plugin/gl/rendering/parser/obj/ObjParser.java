/*
 * Reads Wavefront OBJ text and its companion MTL material text into in-memory model structures.
 * parse walks the OBJ stream once. It creates vertex, texture and normal data types on first use,
 * starts groups on g/o lines and on material switches, and turns each face line into fresh model
 * vertices tied to data indices. parseMaterial is called from parse when an mtllib line appears.
 * parseLines reads only v and l lines, links polyline vertices into doubly linked chains, then
 * measures cumulative and relative lengths. All numbers go through parseInt and parseDouble, which
 * read only an optional leading minus, decimal digits and a dot.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.parser.obj;

import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjLine;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.DataTypeImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.GroupImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.MaterialImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.ModelImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.PrimitiveImpl;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Parses the OBJ format.
 */
public class ObjParser {
	/**
	 * Used only to warn about v-prefixed lines other than v, vt and vn.
	 */
	private static final Logger log = Logger.getLogger(ObjParser.class.getName());
	
	/**
	 * Parses an OBJ file into a Model. Faces become lines, triangles, quads or polygons
	 * depending on their vertex count.
	 * @return the Model
	 */
	public static Model parse(InputStream inObj, InputStream inMtl) throws MalformedURLException, IOException {
		ModelImpl objModel = new ModelImpl();
		
		// Name of the last g/o line, reused to name groups split off by usemtl; faces before any
		// g/o line land in the initial unnamed group.
		String groupRef = "";
		GroupImpl group = new GroupImpl("");

		HashMap<String, Material> materials = null;
		
		DataType dataTypeVertex = null; 
		DataType dataTypeNormal = null;
		DataType dataTypeTexture = null;
		
		// Count of items of each kind read so far: the next write index, and the base that
		// negative face references count back from.
		int dataVertexIdx = 0;
		int dataNormalIdx = 0;
		int dataTextureIdx = 0;

		// Without a material stream, mtllib and usemtl lines are ignored.
		boolean useMaterials = inMtl != null;
		
		BufferedReader readerObj = new BufferedReader(new InputStreamReader(inObj));
		
		String line;
		// Shared buffer reused for every line; a vt line fills only the first two slots.
		double[] values = new double[3]; // x, y, z
		while ((line = readerObj.readLine()) != null) {
			// A trailing backslash joins the next line onto this one; at end of stream the
			// backslash is just dropped.
			while (line.endsWith("\\")) {
				String next = readerObj.readLine();
				line = line.substring(0, line.length()-1) + (next != null ? next : "");
			}

			// Vertices
			if (line.startsWith("v")) {
				int idx = 0;
				// start skips the prefix and its space: two characters for "v ", three for "vt "
				// and "vn ".
				int start = 2;

				if (line.startsWith("v ")) start = 2;
				else if (line.startsWith("vt ")) start = 3;
				else if (line.startsWith("vn ")) start = 3;
				else {
					log.warning("Unsupported vertex line type: " + line);
					continue;
				}

				int length = line.length();
				// Running to i == length with a virtual trailing space flushes the last number.
				// Repeated spaces leave start == i, so empty fields are skipped. For "v 1 2 3",
				// fields are cut at i = 3, 5 and 7.
				for (int i=start; i<=length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					
					if (c == ' ') {
						if (start < i) {
							values[idx] = parseDouble(line, start, i);
							idx++;
						}
						
						start = i + 1;
					}
				}
				
				// Each data type is created and registered once, on the first line of its kind, so
				// a file without normals gets no normal data type.
				if (line.startsWith("v ")) {
					if (dataTypeVertex == null) {
						dataTypeVertex = new DataTypeImpl("vertex", DataType.Type.VERTEX,
								DataType.Precision.FLOAT, 3);
						objModel.createDataType(dataTypeVertex);
					}
					objModel.setData(dataTypeVertex.getIndex(), 
							dataVertexIdx++, values[0], values[1], values[2]);
				} else if (line.startsWith("vt ")) {
					if (dataTypeTexture == null) {
						dataTypeTexture = new DataTypeImpl("texture", DataType.Type.TEXTURE,
								DataType.Precision.FLOAT, 2);
						objModel.createDataType(dataTypeTexture);
					}
					objModel.setData(dataTypeTexture.getIndex(), 
							dataTextureIdx++, values[0], values[1]);
				} else if (line.startsWith("vn ")) {
					if (dataTypeNormal == null) {
						dataTypeNormal = new DataTypeImpl("normal", DataType.Type.NORMAL,
								DataType.Precision.FLOAT, 3);
						objModel.createDataType(dataTypeNormal);
					}
					objModel.setData(dataTypeNormal.getIndex(), 
							dataNormalIdx++, values[0], values[1], values[2]);
				}
			} else if (line.startsWith("g ") || line.startsWith("o ")) {
				// Group or Object
				if (group != null) {
					objModel.addGroup(group);
				}
				
				// The group being built is added first, even if it holds no faces.
				groupRef = line.substring(2);
				group = new GroupImpl(groupRef);
			} else if (line.startsWith("f ")) {
				// Polygon
				int vertexCount = 0;
				char pc = 'f';
				int length = line.length();
				// Counts non-space characters preceded by a space, one per corner: "f 1 2 3" gives 3.
				for (int i=1; i<length; i++) {
					char c = line.charAt(i);
					
					if (c != ' ' && pc == ' ') {
						vertexCount++;
					}
					
					pc = c;
				}
				
				// One new model vertex per corner, so corners shared between faces are not merged.
				int[] vertices = new int[vertexCount];
				
				for (int i=0; i<vertexCount; i++) {
					vertices[i] = objModel.createVertex();
				}
				
				int idx = 0;
				// A space resets type to 1 and each slash raises it. So "3/7/5" gives vertex 3,
				// texture 7 and normal 5, and in "3//5" the empty texture field is skipped because
				// start == i.
				int type = 0; // 1=Vertex, 2=Texture, 3=Normal
				int start = 0;
				int vertexIdx = 0;
				
				int refDataIndex = 0;
				DataType dataType = null;
				
				for (int i=1; i<=length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					
					if (c == '/' || c == ' ') {
						if (type != 0 && start < i) {
							idx = parseInt(line, start, i);
							
							// Index 0 is not a valid OBJ reference and sets no data.
							if (idx != 0) {
								switch (type) {
								case 1:
									dataType = dataTypeVertex;
									refDataIndex = dataVertexIdx;
									break;
								case 2:
									dataType = dataTypeTexture;
									refDataIndex = dataTextureIdx;
									break;
								case 3:
									dataType = dataTypeNormal;
									refDataIndex = dataNormalIdx;
									break;
								}
								
								// Positive indices are 1-based. Negative ones count back from the
								// items read so far: with 10 vertices, -1 maps to 9.
								objModel.setVertexData(vertices[vertexIdx], dataType.getIndex(), 
										(idx>0) ? idx - 1 : refDataIndex + idx);
							}
							
							// Only a space ends a corner; slashes stay within the same corner.
							if (c == ' ') {
								vertexIdx++;
							}
						}
						
						idx = 0;
						start = i + 1;
					}
					
					if (c == ' ') {
						type = 1;
					} else if (c == '/') {
						type++;
					}
				}
				
				// The primitive type follows the corner count found by the first scan.
				group.addPrimitive(new PrimitiveImpl(getPrimitveType(vertexCount), vertices));
			} else if (useMaterials && line.startsWith("mtllib ")) {
				// Materialfile
				materials = parseMaterial(inMtl);
				
				for (Material m : materials.values()) {
					objModel.addMaterial(m);
				}
			} else if (useMaterials && materials != null && line.startsWith("usemtl ")) {
				// Material usage
				String mtlName = line.substring(7);
				Material mtl = materials.get(mtlName);
				
				if (mtl != null) {
					// If the current group already has faces, a new group named groupRef_material
					// is started so earlier faces keep their material. For example, group "body"
					// with faces followed by "usemtl red" starts "body_red". An empty group simply
					// takes the material.
					if (group == null || group.getPrimitiveCount() > 0) {
						if (group != null) {
							objModel.addGroup(group);
						}
						
						group = new GroupImpl(groupRef + "_" + mtlName);
					}
					
					group.setMaterialId(mtl.getId());
				}
			}
		}
		readerObj.close();
		
		// The group still open at end of stream is added here.
		if (group != null) {
			objModel.addGroup(group);
		}
		
		return objModel;
	}
	
	/**
	 * Two corners give a line, three a triangle and four a quad; every other count, including 0
	 * and 1, gives a polygon.
	 */
	private static Primitive.Type getPrimitveType(int vertexCount) {
		if (vertexCount == 2) {
			return Primitive.Type.LINE;
		} else if (vertexCount == 3) {
			return Primitive.Type.TRIANGLE;
		} else if (vertexCount == 4) {
			return Primitive.Type.QUAD;
		} else {
			return Primitive.Type.POLYGON;
		}
	}
	
	/**
	 * Builds polylines from v and l lines only, with no line continuation. Vertices reached by any
	 * l line become chained ObjLineVertex nodes with cumulative and relative lengths.
	 */
	public static ObjLine[] parseLines(URI file) throws MalformedURLException, IOException {
		ArrayListWithAccessibleArray<ObjLine.ObjLineVertex> vertices = 
			new ArrayListWithAccessibleArray<ObjLine.ObjLineVertex>(new ObjLine.ObjLineVertex[]{}, 0);
		ArrayListWithAccessibleArray<ObjLine.ObjLineVertex> additional_vertices = 
			new ArrayListWithAccessibleArray<ObjLine.ObjLineVertex>(new ObjLine.ObjLineVertex[]{}, 0);
		
		InputStream in = file.toURL().openStream();
		
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
		
		
		String line;
		double[] values = new double[3]; // x, y, z
		while ((line = reader.readLine()) != null) {
			// Same field splitting as the vertex branch of parse; each v line appends one vertex
			// narrowed to float.
			if (line.startsWith("v ")) {
				int idx = 0;
				int start = 2;

				int length = line.length();
				for (int i=start; i<=length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					
					if (c == ' ') {
						if (start < i) {
							values[idx] = parseDouble(line, start, i);
							idx++;
						}
						
						start = i + 1;
					}
				}
				vertices.add(new ObjLine.ObjLineVertex(
						(float) values[0],
						(float) values[1],
						(float) values[2]
				));
				
			} else if (line.startsWith("l ")) {
				// Uses the same field state machine as faces, but only the first field of each
				// corner (type 1) picks a vertex.
				int idx = 0;
				int type = 0;
				int start = 0;
				
				ObjLine.ObjLineVertex vertex = null;
				ObjLine.ObjLineVertex prevVertex = null;
				
				int length = line.length();
				for (int i=1; i<=length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					
					if (c == '/' || c == ' ') {
						if (type != 0 && start < i) {
							idx = parseInt(line, start, i);
							
							switch (type) {
							case 1:
								if (idx > 0) {
									vertex = vertices.get(idx - 1);
								} else if (idx < 0) {
									vertex = vertices.get(vertices.size() + idx);
								}
								break;
							}
							if (c == ' ') {
								// A node keeps at most one next and one prev. If prevVertex
								// already continues elsewhere, a copy is linked instead and,
								// having no prev, starts a new chain. A vertex that already has a
								// predecessor is copied as well, so shared positions across l
								// lines give separate chains.
								if (prevVertex != null) {
									if (prevVertex.next != null) {
										prevVertex = new ObjLine.ObjLineVertex(
												prevVertex.x, prevVertex.y, prevVertex.z);
										additional_vertices.add(prevVertex);
									}
									if (vertex.prev != null) {
										vertex = new ObjLine.ObjLineVertex(
												vertex.x, vertex.y, vertex.z);
									}
									// Link the two vertices
									prevVertex.next = vertex;
									vertex.prev = prevVertex;
								}
								// The next corner links from this vertex, or from its copy.
								prevVertex = vertex;
							}
						}
						
						idx = 0;
						start = i + 1;
					}
					
					if (c == ' ') {
						type = 1;
					} else if (c == '/') {
						type++;
					}
				}
			}
		}
		} finally {
			reader.close();
		}
		
		// Chain heads are nodes without a prev. A v vertex never used by an l line becomes a
		// one-vertex line of length 0.
		ArrayList<ObjLine.ObjLineVertex> lineStarts = new ArrayList<ObjLine.ObjLineVertex>();
		
		for (ObjLine.ObjLineVertex v : vertices.getArray()) {
			if (v.prev == null) lineStarts.add(v);
		}
		for (ObjLine.ObjLineVertex v : additional_vertices.getArray()) {
			if (v.prev == null) lineStarts.add(v);
		}
		
		ObjLine[] lines = new ObjLine[lineStarts.size()];
		
		int length = lineStarts.size();
		for (int i=0; i<length; i++) {
			ObjLine.ObjLineVertex v = lineStarts.get(i);
			
			ObjLine objLine = new ObjLine();
			objLine.start = v;
			
			// Accumulates Euclidean segment lengths along the chain. From (0,0,0) to (3,4,0) to
			// (3,4,12), the nodes get lengths 0, 5 and 18.
			float lineLength = 0;
			while (v != null) {
				if (v.prev != null) {
					 lineLength += Math.sqrt(Math.pow(v.x - v.prev.x, 2) + 
						Math.pow(v.y - v.prev.y, 2) +
						Math.pow(v.z - v.prev.z, 2));
				}
				v.length = lineLength;
				
				objLine.end = v;
				
				v = v.next;
			}
			
			objLine.length = lineLength;
			
			v = objLine.start;
			while (v != null) {
				// The fraction of the total line length: 0, 5/18 and 1 in the example above; a
				// zero-length line gives 0 for every node.
				v.relLength = lineLength > 0 ? v.length / lineLength : 0;
				
				v = v.next;
			}
			
			lines[i] = objLine;
		}
		
		
		return lines;
	}
	
	/**
	 * Parses a Material definition file
	 * @return the parsed Materials in a HashMap, the key is the material-name
	 */
	public static HashMap<String, Material> parseMaterial(InputStream inMtl) throws MalformedURLException, IOException {
		HashMap<String, Material> materials = new HashMap<String, Material>();
		
		MaterialImpl m = null;
		
		BufferedReader readerMtl = new BufferedReader(new InputStreamReader(inMtl));
		
		String line;
		double[] values = new double[3]; // x, y, z
		double value;
		
		while ((line = readerMtl.readLine()) != null) {
			// Starts a material and stores it in the map under its id; following property lines
			// apply to it.
			if (line.startsWith("newmtl ")) {
				m = new MaterialImpl(line.substring(7));
				materials.put(m.getId(), m);
			} else if (line.startsWith("K")) {
				int idx = 0;
				int start = 3;
				
				int length = line.length();
				for (int i=start; i<=length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					
					if (c == ' ') {
						if (start < i) {
							values[idx] = parseDouble(line, start, i);
							idx++;
						}
						
						start = i + 1;
					}
				}
				
				if (line.startsWith("Ka ")) {
					m.setAmbient(new double[]{values[0], values[1], values[2]});
				} else if (line.startsWith("Kd ")) {
					m.setDiffuse(new double[]{values[0], values[1], values[2]});
				} else if (line.startsWith("Ks ")) {
					m.setSpecular(new double[]{values[0], values[1], values[2]});
				}
			} else if (line.startsWith("N")) {
				// Ns and Ni carry one number after their three-character prefix.
				value = parseDouble(line, 3, line.length());
				
				if (line.startsWith("Ns ")) {
					m.setNs(value);
				} else if (line.startsWith("Ni ")) {
					m.setNi(value);
				}
			} else if (line.startsWith("d ")) {
				// d is the OBJ dissolve value, read after its two-character prefix.
				value = parseDouble(line, 2, line.length());
				m.setD(value);
			}
		}
		readerMtl.close();
		
		return materials;
	}

	/**
	 * Each character is taken as a digit by subtracting '0'. Callers always pass start < end. For
	 * "-12", the sign is -1 and the digits give 12, so the result is -12.
	 */
	private static int parseInt(String s, int start, int end) {
		int value = 0;
		int sign = 1;
		
		if (s.charAt(start) == '-') {
			start ++;
			sign = -1;
		}
		
		for (int i=start; i<end; i++) {
			value *= 10;
			value += s.charAt(i) - '0';
		}
		
		return sign * value;
	}
	
	/**
	 * Builds the integer part until a dot, then adds the fraction digits with weights 0.1, 0.01
	 * and so on. For "-2.25": 2, then 0.2 + 0.05, giving -2.25.
	 */
	private static double parseDouble(String s, int start, int end) {
		double value = 0;
		double sign = 1;
		int idxSep = -1;
		
		if (s.charAt(start) == '-') {
			start ++;
			sign = -1;
		}
		
		for (int i=start; i<end; i++) {
			char c = s.charAt(i);
			
			if (c == '.') {
				idxSep = i;
				break;
			}
			
			value *= 10;
			value += c - '0';
		}
		
		if (idxSep != -1) {
			double base = .1d;

			for (int i=idxSep+1; i<end; i++) {
				char c = s.charAt(i);
				value += base * (c - '0');
				base /= 10.0d;
			}
		}
		
		return sign * value;
	}
}
