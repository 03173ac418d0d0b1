/*
 * Computes per-group and whole-model bounding boxes from a model's VERTEX-type data, and pairs
 * each group with its material. All work happens eagerly in the constructor. Each group's
 * primitives are walked vertex by vertex, and every group box is merged into the model box. Groups
 * are kept both in source order and in a map keyed by id. The getters return the stored objects
 * themselves.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.utils;

import de.zendemex.mtsdk.plugin.gl.rendering.model.BoundingBox;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.BoundingBoxImpl;

import java.util.HashMap;

/**
 * Collect stats information about a model
 */
public class ModelStats {

    private final ModelGroupStats[] groups;
    private HashMap<String, ModelGroupStats> groupsById = new HashMap<>();

    private final BoundingBox boundingBox;

    public ModelStats(Model model) {
        boundingBox = new BoundingBoxImpl();

        Group[] modelGroup = model.getGroups();
        groups = new ModelGroupStats[modelGroup.length];

        for (int i = 0; i < modelGroup.length; i++) {
            groups[i] = new ModelGroupStats(model, modelGroup[i]);
            // If two groups share an id, the later one replaces the earlier in the map, while both
            // stay in the array.
            groupsById.put(groups[i].id, groups[i]);
            // The model box grows by each group's box; with no groups it stays as freshly
            // constructed.
            boundingBox.union(groups[i].getBoundingBox());
        }
    }

    public ModelGroupStats[] getGroups() {
        return groups;
    }

    public ModelGroupStats getGroup(String id) {
        return groupsById.get(id);
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public static class ModelGroupStats {

        private final String id;
        private final BoundingBox boundingBox;
        private final Material material;

        public ModelGroupStats(Model model, Group group) {
            this.id = group.getId();
            // The material is stored as returned by the lookup, without a null check.
            this.material = model.getMaterial(group.getMaterialId());
            this.boundingBox = new BoundingBoxImpl();

            // Without a VERTEX data type no points are added, so the group box stays empty as
            // constructed.
            DataType vertexDataType = model.getDataType(DataType.Type.VERTEX);

            // One buffer is reused for every read; only its first three entries are used, as x, y
            // and z.
            double[] values = new double[3];
            if (vertexDataType != null) {
                for (Primitive p : group.getPrimitives()) {
                    for (int v : p.getVertices()) {
                        // Vertices lacking data of this type are skipped rather than read, so they
                        // never widen the box.
                        if (model.hasVertexData(v, vertexDataType.getIndex())) {
                            int dataIdx = model.getVertexData(v, vertexDataType.getIndex());
                            model.getData(vertexDataType.getIndex(), dataIdx, values);
                            boundingBox.union(values[0], values[1], values[2]);
                        }
                    }
                }

            }

        }

        public BoundingBox getBoundingBox() {
            return boundingBox;
        }

        public Material getMaterial() {
            return material;
        }

        public String getId() {
            return id;
        }
    }

}
