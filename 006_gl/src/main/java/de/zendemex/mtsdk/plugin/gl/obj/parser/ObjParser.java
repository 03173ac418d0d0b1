/*
 * Reads Wavefront OBJ text line by line into an ObjModel. The v, vt and vn records fill indexed
 * lists, g and o lines choose the current group, f lines become faces in that group, and usemtl
 * splits groups by material loaded through parseMaterial. After reading, parse builds bounding
 * boxes for each group and for the whole model. parseLines reads only v and l records and links
 * the vertices into chains that carry cumulative and relative length. All three parsers read
 * numbers in place from character ranges through parseInt and parseDouble.
 */
package de.zendemex.mtsdk.plugin.gl.obj.parser;

import static de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjBoundingBox.updateBoundingBox;

import de.zendemex.mtsdk.plugin.gl.obj.model.Model;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjLine.ObjLineVertex;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjMaterials.ObjMaterial;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.IndexedVec2d;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.IndexedVec3d;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjFace;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjGroup;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.Vec3d;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.logging.Logger;

public class ObjParser {

	private static final Logger log = Logger.getLogger(ObjParser.class.getName());



	/**
	 * Passes no material file, so mtllib and usemtl lines are ignored and no group gets a
	 * material.
	 */
	public static Model parse(URI file) throws MalformedURLException, IOException {
		return parse(file, null);
	}

	public static ObjModel parse(URI file, URI mtlFile) throws MalformedURLException, IOException {
		ObjModel objModel = new ObjModel();
		ObjGroup objGroup = null;
		// objGroup is the group that faces go to now, and usemtl may switch it to a material
		// sub-group; objGroupRef keeps the last group named by g or o, so sub-group names are
		// built from it.
		ObjGroup objGroupRef = null;

		boolean useMaterials = (mtlFile != null);

		long time = System.currentTimeMillis();

		InputStream in = file.toURL().openStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {

		double[] values = new double[3]; // only parse first 3 values of a vertex, ignore everything else

		String line;
		while ((line = reader.readLine()) != null) {

			// join lines continued with a trailing backslash
            while (line.endsWith("\\")) {
                // At end of file next is null, so a backslash on the last line is simply dropped.
                String next = reader.readLine();
                line = line.substring(0, line.length() - 1) + (next != null ? next : "");
            }



			// start is the column after the keyword: 2 for "v 1 2 3" and 3 for "vt 0.5 0.5". Any
			// other keyword starting with v is logged and skipped.
			if (line.startsWith("v")) {
				int idx = 0;
				int start = 2;

				if (line.startsWith("v ")) {
					start = 2;
				} else if (line.startsWith("vt ")) {
					start = 3;
				} else if (line.startsWith("vn ")) {
					start = 3;
				} else {
					log.warning("Unsupported vertex line type: " + line);
					continue;
				}

				int length = line.length();
				// Treating position length as a space flushes the last number, start < i skips
				// runs of spaces, and idx stops after three values; "v 1.0 2.5 -3" yields 1.0, 2.5
				// and -3.
				for (int i = start; i <= length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					if (c == ' ') {
						if (start < i && idx < values.length) {
							values[idx] = parseDouble(line, start, i);

							idx++;
						}
						start = i + 1;
					}
				}

				if (values[1] == 112705) {
					System.out.println("ouch");
				}

				if (line.startsWith("v ")) {
					objModel.vertices.add(new IndexedVec3d(objModel.vertices.size(), values[0], values[1], values[2]));
				} else if (line.startsWith("vt ")) {
					objModel.texCoords.add(new IndexedVec2d(objModel.texCoords.size(), values[0],values[1]));
				} else if (line.startsWith("vn ")) {
					objModel.normals.add(new IndexedVec3d(objModel.normals.size(), values[0],values[1], values[2]));
				}

			} else if (line.startsWith("g ") || line.startsWith("o ")) {
				// The text after the two-character keyword is the id; a repeated name returns the
				// existing group, so its later faces are appended there.
				objGroup = createGroup(objModel, line.substring(2));
				objGroupRef = objGroup;

			} else if (line.startsWith("f ")) {
				ObjFace face = new ObjFace();

				// create default object if no object is defined

				if (objGroup == null) {
					objGroup = createGroup(objModel, "");
				}

				// vertexCount counts spaces not preceded by another space, which is one per vertex
				// token: "f 1 2 3" gives 3.
				int vertexCount = 0;
				char pc = 'f';
				int length = line.length();

				for (int i = 1; i < length; i++) {
					char c = line.charAt(i);
					if (c == ' ' && c != pc) {
						vertexCount++;
					}
					pc = c;
				}

				face.vertices = new IndexedVec3d[vertexCount];
				// Normal and texture arrays exist only if the model had such records when this
				// face was read; slots whose index is absent stay null.
				face.normals = objModel.normals.isEmpty() ? null : new IndexedVec3d[vertexCount];
				face.texCoords = objModel.texCoords.isEmpty() ? null : new IndexedVec2d[vertexCount];

				int idx = 0;
				// type selects the slot the next number fills: a space sets it to 1 (vertex) and
				// each slash adds one, so 2 is a texture coordinate and 3 a normal. In "1//3" the
				// empty range between the slashes is skipped and 3 goes to the normal slot.
				int type = 0;

				int start = 0;

				IndexedVec3d vertex = null;
				IndexedVec3d normal = null;
				IndexedVec2d texCoord = null;

				length = line.length();

				for (int i = 1; i <= length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					if (c == '/' || c == ' ') {
						if (type != 0 && start < i) {
							idx = parseInt(line, start, i);

							// Index 0 is ignored; positive indices are one-based, and negative
							// ones count back from the current end, so -1 is the latest record.
							if (idx != 0) {
								switch (type) {
								case 1:
									vertex = objModel.vertices.get(idx > 0 ? idx - 1 : objModel.vertices.size() + idx);
									break;
								case 2:
									texCoord = objModel.texCoords.get(idx > 0 ? idx - 1 : objModel.texCoords.size() + idx);
									break;
								case 3:
									normal = objModel.normals.get(idx > 0 ? idx - 1 : objModel.normals.size() + idx);
									break;
								}
							}

							// A space ends a vertex token: the collected references fill the next
							// slot and are reset for the following token.
							if (c == ' ') {
								if (vertex != null)
									face.vertices[face.count] = vertex;
								if (normal != null)
									face.normals[face.count] = normal;
								if (texCoord != null)
									face.texCoords[face.count] = texCoord;

								face.count++;

								vertex = null;
								normal = null;
								texCoord = null;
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

				objGroup.faces.add(face);
			} else if (useMaterials && line.startsWith("mtllib ")) {

				// The explicit mtlFile is tried first. If materials is still null afterwards, the
				// name after mtllib is resolved against the OBJ file's directory: file:/a/m.obj
				// with "mtllib m.mtl" gives file:/a/m.mtl. Failures leave materials unset, and
				// parsing continues.
				if (mtlFile != null)
					try { objModel.materials = parseMaterial(mtlFile); } catch (Exception e) { log.severe("Unable to load material file: " + mtlFile); }

				if (objModel.materials == null) {
					try {
						String mtlPath = file.toString().substring(0, file.toString().lastIndexOf('/') + 1) + line.substring(7);
						objModel.materials = parseMaterial(URI.create(mtlPath));
					} catch (Exception e) { }
				}

			} else if (useMaterials && objModel.materials != null && line.startsWith("usemtl ")) {

				String mtlName = line.substring(7);
				ObjMaterial mtl = objModel.materials.materialMap.get(mtlName);
				if (mtl != null) {

					if (objGroup == null) {
						objGroup = createGroup(objModel, "");
					}

					// A group with no faces yet just takes the material. Otherwise, later faces go
					// to a group named after the last g/o group plus "_" and the material, such as
					// "body_red", or "_red" when there is none; createGroup reuses that group if
					// the name recurs.
					if(objGroup.faces.isEmpty()) {
						objGroup.material = mtl;
					} else {
						String groupName = (objGroupRef != null ? objGroupRef.id : "") + "_" + mtlName;
						objGroup = createGroup(objModel, groupName);
						objGroup.material = mtl;
					}
				}

			}
		}

		} finally {
			reader.close();
		}

		System.out.println("Parsing " + file + " took " + (System.currentTimeMillis() - time) + "ms");

		// build bounding volumes
		for (ObjGroup g : objModel.objGroups.getArray()) {
			for (ObjFace f : g.faces) {
				for (IndexedVec3d v : f.vertices) {
					if (v != null)
						updateBoundingBox(g.boundingBox, v.x, v.y, v.z);
				}
			}
			updateBoundingBox(objModel.boundingBox, g.boundingBox);
		}

		return objModel;
	}

	/**
	 * The id is looked up first so each id maps to one group; a new group is registered both by id
	 * and in creation order.
	 */
	private static ObjGroup createGroup(ObjModel objModel, String id) {
		ObjGroup objGroup = objModel.groupsById.get(id);
		if (objGroup == null) {
			objGroup = new ObjGroup(id);
			objModel.groupsById.put(objGroup.id, objGroup);
			objModel.objGroups.add(objGroup);
		}
		return objGroup;
	}

	/**
	 * Parse Obj file as line/path structure and pre-calculate relative
	 * paths.
	 *
	 * @param file URI of the obj file
	 * @return Line connectivity structure
	 */
	public static ObjLine[] parseLines(URI file) throws MalformedURLException, IOException {
		// vertices holds every v record in file order; additional_vertices holds copies of
		// predecessors made while linking, which vertices does not contain but which can start
		// chains.
		ArrayListWithAccessibleArray<ObjLineVertex> vertices = new ArrayListWithAccessibleArray<ObjLineVertex>(new ObjLineVertex[0], 0);
		ArrayListWithAccessibleArray<ObjLineVertex> additional_vertices = new ArrayListWithAccessibleArray<ObjLineVertex>(new ObjLineVertex[0], 0);

		InputStream in = file.toURL().openStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {

		double[] values = new double[3]; // only parse first 3 values of a vertex, ignore everything else

		String line;

		while ((line = reader.readLine()) != null) {

			if (line.startsWith("v ")) {

				int idx = 0;
				int start = 2;

				int length = line.length();

				for (int i = start; i <= length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					if (c == ' ') {
						if (start < i && idx < values.length) {
							values[idx] = parseDouble(line, start, i);

							idx++;
						}
						start = i + 1;
					}
				}

				vertices.add(new ObjLineVertex((float)values[0], (float)values[1], (float)values[2]));

			} else if (line.startsWith("l ")) {

				int idx = 0;
				int type = 0;

				int start = 0;

				ObjLineVertex vertex = null;
				ObjLineVertex prevVertex = null;

				int length = line.length();

				// Uses the same slot scheme as face parsing, but only the vertex index of each
				// token is used; texture and normal parts are parsed and then dropped.
				for (int i = 1; i <= length; i++) {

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
								if (prevVertex != null) {
									// A vertex has at most one prev and one next. When it is
									// already linked, a copy is used instead, so two
									// polylines sharing a vertex are not merged.
									if (prevVertex.next != null) {
										prevVertex = new ObjLineVertex(prevVertex.x, prevVertex.y, prevVertex.z);
										additional_vertices.add(prevVertex);
									}
									if (vertex.prev != null)
										vertex = new ObjLineVertex(vertex.x, vertex.y, vertex.z);
									// Linking each token to the one before turns "l 1 2 3" into
									// the chain 1 -> 2 -> 3.
									prevVertex.next = vertex;
									vertex.prev = prevVertex;
								}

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

		// A chain starts at every vertex that has no predecessor, including v records never used
		// by an l line, which become single-vertex lines of length 0.
		ArrayList<ObjLineVertex> lineStarts = new ArrayList<ObjLineVertex>();
		for (ObjLineVertex v : vertices.getArray()) {
			if (v.prev == null)
				lineStarts.add(v);
		}
		for (ObjLineVertex v : additional_vertices.getArray()) {
			if (v.prev == null)
				lineStarts.add(v);
		}

		ObjLine[] lines = new ObjLine[lineStarts.size()];

		// calculate relative lengths

		for (int i = 0, length = lineStarts.size(); i < length; i++) {
			ObjLineVertex v = lineStarts.get(i);
			ObjLine objLine = new ObjLine();
			objLine.start = v;
			float lineLength = 0;
			for (; v != null; v = v.next) {
				if (v.prev != null)
					lineLength += Math.sqrt(Math.pow(v.x - v.prev.x, 2)
							+ Math.pow(v.y - v.prev.y, 2) + Math.pow(v.z - v.prev.z, 2));
				v.length = lineLength;
				objLine.end = v;
			}

			objLine.length = lineLength;

			for (v = objLine.start; v != null; v = v.next) {
				v.relLength = lineLength > 0 ? v.length / lineLength : 0;
			}

			lines[i] = objLine;

		}

		return lines;
	}

	/**
	 * Property lines apply to the material most recently opened by newmtl, whose name is
	 * everything after "newmtl ".
	 */
	public static ObjMaterials parseMaterial(URI file) throws MalformedURLException, IOException {
		ObjMaterials materials = new ObjMaterials();
		ObjMaterial m = null;

		InputStream in = file.toURL().openStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {

		double[] values = new double[3]; // only parse first 3 values, ignore everything else

		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("newmtl ")) {
				m = new ObjMaterial(line.substring(7));
				materials.materialMap.put(m.id, m);
			} else if (line.startsWith("K")) {
				int idx = 0;
				// Ka, Kd and Ks are two characters plus a space, so numbers start at column 3;
				// other keywords starting with K are scanned but not stored.
				int start = 3;

				int length = line.length();
				for (int i = start; i <= length; i++) {
					char c = i < length ? line.charAt(i) : ' ';
					if (c == ' ') {
						if (start < i && idx < values.length) {
							values[idx] = parseDouble(line, start, i);

							idx++;
						}
						start = i + 1;
					}
				}
				if (line.startsWith("Ka ")) {
					m.ambient = new Vec3d(values[0], values[1], values[2]);
				} else if (line.startsWith("Kd ")) {
					m.diffuse = new Vec3d(values[0], values[1], values[2]);
				} else if (line.startsWith("Ks ")) {
					m.specular = new Vec3d(values[0], values[1], values[2]);
				}
			} else if (line.startsWith("N")) {
				// Ns and Ni hold one number starting at column 3; d starts at column 2.
				double value = parseDouble(line, 3, line.length());
				if (line.startsWith("Ns ")) {
					m.ns = value;
				} else if (line.startsWith("Ni ")) {
					m.ni = value;
				}
			} else if (line.startsWith("d ")) {
				m.d = parseDouble(line, 2, line.length());
			}
		}

		} finally {
			reader.close();
		}

		return materials;
	}

	/**
	 * Accumulates decimal digits by subtracting the code of '0', after an optional leading minus;
	 * "-42" gives -42.
	 */
	private static int parseInt(String s, int start, int end) {
		int value = 0;
		int sign = 1;

		if (s.charAt(start) == '-') {
			start++;
			sign = -1;
		}

		for (int i = start; i < end; i++) {
			value *= 10;
			value += s.charAt(i) - 48;
		}

		return sign * value;
	}

	/**
	 * Reads an optional minus, integer digits up to '.' or 'e', fraction digits with a shrinking
	 * place value, then an exponent through parseInt. For "-1.25e2" this gives integer 1, fraction
	 * 0.2 + 0.05, times 10^2, and the result is -125.
	 */
	private static double parseDouble(String s, int start, int end) {
		double value = 0;
		double sign = 1;

		int idxSep = -1;
		int idxExp = -1;


		if (s.charAt(start) == '-') {
			start++;
			sign = -1;
		}

		for (int i = start; i < end; i++) {
			char c = s.charAt(i);
			if (c == '.') {
				idxSep = i;
				break;
			} else if (c == 'e') {
				idxExp = i;
				break;
			}
			value *= 10;
			value += c - 48;
		}

		if (idxSep != -1) {
			double base = 0.1;

			for (int i = idxSep + 1; i < end; i++) {
				char c = s.charAt(i);

				if (c == 'e') {
					idxExp = i;
					break;
				}

				value += (double)(c - 48) * base;
				base /= 10f;
			}
		}

		if (idxExp != -1) {
			int exp = parseInt(s, idxExp + 1, end);
			value *= Math.pow(10, exp);
		}

		return sign * value;
	}

}
