/*
 * Parses small OBJ and MTL texts with ObjParser and checks the model it builds, both directly and
 * after a serialize and deserialize round trip into a new ModelImpl. The checks cover data types,
 * the vertex count, groups and their material ids, the stored index plus one for data index 0,
 * positions and material values. They also cover parsing of a face line and a GroupSetBoundingBox
 * whose regexp changes after loading.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.plugin.gl.rendering.extensions.GroupSetBoundingBox;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelStats;
import de.zendemex.mtsdk.plugin.gl.rendering.parser.obj.ObjParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The model that the OBJ parser builds, and its round trip through the disk cache format.
 */
class ModelImplTest {
	/**
	 * Three positions and one normal. Group lit uses material red with the normal on all three
	 * corners, and group plain has corners without normals.
	 */
	private static final String OBJ = "mtllib m.mtl\nv 0 0 0\nv 1 0 0\nv 1 1 0\nvn 0 0 1\n"
			+ "g lit\nusemtl red\nf 1//1 2//1 3//1\ng plain\nf 3 2 1\n";
	/**
	 * Sets only the diffuse color and Ns of red, so its ambient must come back as null.
	 */
	private static final String MTL = "newmtl red\nKd 1 0 0\nNs 5\n";

	@Test
	void parsedModelSurvivesTheCacheRoundTrip() throws Exception {
		Model parsed = ObjParser.parse(stream(OBJ), stream(MTL));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parsed.serialize(out);
		ModelImpl model = new ModelImpl();
		model.deserialize(new ByteArrayInputStream(out.toByteArray()));

		int vertexType = model.getDataType(DataType.Type.VERTEX).getIndex();
		int normalType = model.getDataType(DataType.Type.NORMAL).getIndex();
		assertNull(model.getDataType(DataType.Type.TEXTURE));
		// Six vertices for the two three-corner faces, whose corners differ because those of lit
		// carry a normal and those of plain do not.
		assertEquals(6, model.getVertexCount());

		Group[] groups = model.getGroups();
		// Index 0 is the group the parser starts with before any g line, so lit and plain sit at 1
		// and 2.
		assertEquals("lit", groups[1].getId());
		assertEquals("red", groups[1].getMaterialId());
		assertEquals("plain", groups[2].getId());
		assertNull(groups[2].getMaterialId());
		int[] lit = groups[1].getPrimitives()[0].getVertices();
		int[] plain = groups[2].getPrimitives()[0].getVertices();

		// the first normal has data index 0, which must not read as "no normal"
		assertTrue(model.hasVertexData(lit[0], normalType));
		assertEquals(0, model.getVertexData(lit[0], normalType));
		assertFalse(model.hasVertexData(plain[0], normalType));
		assertEquals(-1, model.getVertexData(plain[0], normalType));

		double[] position = new double[3];
		// plain's first corner is OBJ vertex 3 because its face lists 3 2 1, and that vertex's
		// position is (1, 1, 0).
		model.getData(vertexType, model.getVertexData(plain[0], vertexType), position);
		assertArrayEquals(new double[] {1, 1, 0}, position);
		assertArrayEquals(new double[] {1, 0, 0}, model.getMaterial("red").getDiffuse());
		assertEquals(5, model.getMaterial("red").getNs());
		assertNull(model.getMaterial("red").getAmbient());
	}

	@Test
	void trailingSpaceAfterAFaceAddsNoCorner() throws Exception {
		// The space after the last index must not be read as a fourth, empty corner. No MTL stream
		// is given here.
		Model parsed = ObjParser.parse(stream("v 0 0 0\nv 1 0 0\nv 1 1 0\nf 1 2 3 \n"), null);
		assertEquals(3, parsed.getGroups()[0].getPrimitives()[0].getVertexCount());
	}

	@Test
	void groupSetBoundingBoxFollowsAChangedRegexp() throws Exception {
		// small spans x from 0 to 1, while wide reaches x 4 through its second vertex.
		Model model = ObjParser.parse(stream("v 0 0 0\nv 1 0 0\nv 0 1 0\nv 4 0 0\ng small\nf 1 2 3\ng wide\nf 1 4 3\n"), null);
		GroupSetBoundingBox box = new GroupSetBoundingBox();
		box.setRegexp("small");
		// The box is computed once, when the model loads. The later setRegexp must recompute it
		// from the same stats, so maxX becomes 4 rather than the 1 of small.
		box.onModelLoaded(new ModelStats(model));
		box.setRegexp("wide");
		assertEquals(4, box.getMaxX());
	}

	private static ByteArrayInputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}
}
