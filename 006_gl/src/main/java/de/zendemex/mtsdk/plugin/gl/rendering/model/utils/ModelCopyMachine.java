package de.zendemex.mtsdk.plugin.gl.rendering.model.utils;

import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.DataTypeImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.GroupImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.MaterialImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.ModelImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.PrimitiveImpl;

import java.util.HashMap;

/**
 * The class handles copying (transforming) a model, which is mainly splitting structures to have smaller
 * datasets and removing unused data.
 * To easy copying a more advanced copiers can be implemented accessing a fine grained step pattern of
 * the copy mechanism.
 *
 */
public class ModelCopyMachine {

    /**
     * Mutable state for a single copy() call, passed to every hook and copy step so that
     * subclasses can read or adjust it.
     */
    public static class CopyState {

        //container for data snipets
        public double[] values = new double[32];

        public Model modelSrc;
        public ModelImpl modelDst;

        //mapping of data types
        public DataType[] dataTypeFrom;
        /**
         * An entry stays null when the filter excluded that source data type, and copyVertex skips
         * those entries.
         */
        public DataType[] dataTypeTo;

        // maps src data indices to dst data indices for each source data type in key.
        public HashMap<Integer, Integer>[] dataIndexMap;

        // maps src vertex indices to dst vertex indices
        public HashMap<Integer, Integer> vertexIndexMap;

        //next free data index in the dst model for each source data type
        public int[] dataIndices;

    }

    /**
     * The default filter keeps everything; override single methods to drop data types, materials,
     * groups or primitives.
     */
    public static class ModelCopyFilter {

        public boolean includeDataType(DataType type) {
            return true;
        }

        public boolean includeMaterial(Material m) {
            return true;
        }

        public boolean includeGroup(Group g) {
            return true;
        }

        public boolean includePrimitive(Primitive p) {
            return true;
        }

    }

    private final ModelCopyFilter filter;

    /**
     * Constructor will take a filter
     */
    public ModelCopyMachine(ModelCopyFilter filter) {
        this.filter = filter;
    }

    /**
     * Copies a model using the given filter
     */
    public Model copy(Model modelSrc) {
        // The steps run in a fixed order: data types, then materials, then groups, then the
        // finishing hook. Each hook sees the state left by the steps before it.
        CopyState state = new CopyState();
        state.modelSrc = modelSrc;
        state.modelDst = new ModelImpl();
        state.dataTypeFrom = new DataType[modelSrc.getDataTypeCount()];
        state.dataTypeTo = new DataType[modelSrc.getDataTypeCount()];
        state.dataIndices = new int[modelSrc.getDataTypeCount()];
        state.dataIndexMap = new HashMap[modelSrc.getDataTypeCount()];
        state.vertexIndexMap = new HashMap<>();

        onBeforeCopyDataTypes(state);

        //start with copying the data types
        for (int i = 0; i < modelSrc.getDataTypeCount(); i++) {
            state.dataTypeFrom[i] = modelSrc.getDataType(i);
            // An excluded type leaves dataTypeTo[i] and dataIndexMap[i] null, so none of its data
            // reaches the destination.
            if (filter.includeDataType(state.dataTypeFrom[i])) {
                state.dataTypeTo[i] = copyDataType(state.modelDst, state.dataTypeFrom[i]);
                state.modelDst.createDataType(state.dataTypeTo[i]);
                state.dataIndexMap[i] = new HashMap<Integer, Integer>();
            }
        }

        //copy the materials
        onBeforeCopyMaterials(state);
        // Materials are copied before groups because copyGroup only keeps a material id that
        // already exists in the destination.
        for (Material m : modelSrc.getMaterials()) {
            if (filter.includeMaterial(m)) state.modelDst.addMaterial(copyMaterial(state.modelDst, m));
        }

        //copy the groups, primitives and remap the vertices
        onBeforeCopyGroups(state);
        Group[] groups = modelSrc.getGroups();
        for (Group g : groups) {
            // Vertices are created only when a kept primitive references them, so vertices and
            // data used only by skipped groups never appear in the destination.
            if (!filter.includeGroup(g)) continue;
            state.modelDst.addGroup(copyGroup(state, g));
        }

        onBeforeFinished(state);

        return state.modelDst;
    }

    protected void onBeforeFinished(CopyState state) {
        //nothing to do here
    }

    protected void onBeforeCopyGroups(CopyState state) {
        //nothing to do here...
    }

    protected void onBeforeCopyMaterials(CopyState state) {
        //nothing to do here...
    }

    protected void onBeforeCopyDataTypes(CopyState state) {
        //nothing to do here...
    }

    protected GroupImpl copyGroup(CopyState state, Group g) {
        GroupImpl groupDst = new GroupImpl(g.getId());
        // A group whose material was filtered out ends up with no material id rather than a
        // dangling one.
        if (state.modelDst.getMaterial(g.getMaterialId()) != null) {
            groupDst.setMaterialId(g.getMaterialId());
        }
        for (Primitive p : g.getPrimitives()) {
            if (!filter.includePrimitive(p)) continue;
            groupDst.addPrimitive(copyPrimitive(state, groupDst, p));
        }
        return groupDst;
    }

    protected PrimitiveImpl copyPrimitive(CopyState state, GroupImpl groupDst, Primitive p) {
        //split vertices of primitive into the destination data arrays and set the corresponding data
        int[] vertices = p.getVertices();
        int[] verticesDst = new int[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            // Vertices shared between primitives or groups map to one destination vertex through
            // vertexIndexMap.
            verticesDst[i] = copyVertex(state, vertices[i]);
        }
        //...and create primitive
        return new PrimitiveImpl(p.getType(), verticesDst);
    }

    protected int copyVertex(CopyState state, int vertexSrcIdx) {
        //check for same vertex
        if (state.vertexIndexMap.containsKey(vertexSrcIdx)) {
            return state.vertexIndexMap.get(vertexSrcIdx);
        }

        int vertexDstIdx = state.modelDst.createVertex();
        // The mapping is stored before the data loop, so any later reference to this source vertex
        // finds it.
        state.vertexIndexMap.put(vertexSrcIdx, vertexDstIdx);

        for (int d = 0; d < state.dataTypeTo.length; d++) {
            if (state.dataTypeTo[d] == null) continue;
            int dataIndexSrc = state.modelSrc.getVertexData(vertexSrcIdx, state.dataTypeFrom[d].getIndex());

            //check if the data point was already transferred to dst model
            int dataIndexDst;
            if (!state.dataIndexMap[state.dataTypeFrom[d].getIndex()].containsKey(dataIndexSrc)) {
                // Post-increment hands out destination indices from 0 per data type. For example,
                // source data indices 5, 9, 5 become 0, 1, 0.
                dataIndexDst = state.dataIndices[d]++;
                state.dataIndexMap[state.dataTypeFrom[d].getIndex()].put(dataIndexSrc, dataIndexDst);
                // The same state.values buffer is filled and then written straight away.
                state.modelSrc.getData(state.dataTypeFrom[d].getIndex(), dataIndexSrc, state.values);
                state.modelDst.setData(state.dataTypeTo[d].getIndex(), dataIndexDst, state.values);
            } else {
                dataIndexDst = state.dataIndexMap[state.dataTypeFrom[d].getIndex()].get(dataIndexSrc);
            }
            // The destination vertex points to the destination index under the destination data
            // type's index, not the source's.
            state.modelDst.setVertexData(vertexDstIdx, state.dataTypeTo[d].getIndex(), dataIndexDst);
        }
        return vertexDstIdx;
    }

    /**
     * This is an override point. modelDst is not used by the default copy.
     */
    protected DataType copyDataType(ModelImpl modelDst, DataType dataType) {
        return new DataTypeImpl(dataType);
    }

    /**
     * This is an override point. modelDst is not used by the default copy.
     */
    protected MaterialImpl copyMaterial(ModelImpl modelDst, Material m) {
        return new MaterialImpl(m);
    }

}
