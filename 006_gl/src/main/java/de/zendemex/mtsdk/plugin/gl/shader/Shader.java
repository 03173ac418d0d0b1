/*
 * Turns a GLSL program into a scene-graph extension. It is built on demand when drawing first
 * starts it, then binds the program, its samplers and its uniforms, and toggles blending around a
 * container's drawing. The drawContainer, drawChildren, drawQuad and drawPoints flags decide which
 * of drawBeforeContainer, drawBeforeChildren and drawAfterChildren call startShader and endShader.
 * Those two calls must alternate, and shaderStarted guards that order. Setting any shader source
 * marks the program dirty, so the next start rebuilds it and drops the points buffer. After any
 * ShaderException is caught, hasErrors makes later start and end calls return without doing
 * anything.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GL3ES3;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GLTask;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.util.GLUtils;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.logging.Logger;

/**
 * <p>
 * This shader does not only serve as container for shader programs. It has also
 * good functionality when it comes to drawing quad for post processing image
 * filters. Furthermore it can set attached uniforms for every active program.
 * The settings of the shader are:
 * </p>
 * <ul>
 * <li>Fragment shader: String
 * <li>Vertex shader: String
 * <li>Geometry shader: String
 * <li>Alpha-blending: Boolean
 * <li>Draw quad: Boolean
 * </ul>
 * <p>
 * A shader can also contain multiple instances of {@link Uniform} extensions as
 * attribute objects. Please look at {@link Uniform} for further information about
 * uniforms.
 * </p>
 */
public class Shader extends MtAttributeObjectBase implements MtExtension, MtGenericAttributeObject, MtScriptable, MtToBeDrawnBeforeContainer, MtToBeDrawnBeforeChildren, MtToBeDrawnAfterChildren,
    MtUniqueGenericAttributeObject {

    /**
     * Name of the vertex attribute that receives the per-point UV pairs built by
     * initPointsUVAttribute.
     */
    private static final String POINTS_UV_ATTRIBUT_NAME = "aPointUV";
    private static final Logger log = Logger.getLogger(Shader.class.getName());
    private String fragmentShader;
    private String vertexShader;
    private String geometryShader;
    private boolean alphaBlending = true;
    /**
     * Set by each of the three source setters and cleared by initProgram once createProgram has
     * returned, so a program is only rebuilt after a source change.
     */
    private boolean isDirty = false;
    /**
     * -1 means no linked program, and bindProgram, unbindProgram, bindSampler and unbindSampler
     * then do nothing.
     */
    private int programId = -1;
    private int fragmentShaderId = -1;
    private int vertexShaderId = -1;
    private int geometryShaderId = -1;
    /**
     * The program that was current when bindProgram ran, kept so unbindProgram can put it back.
     */
    private int oldProgramId = -1;
    /**
     * Blend state seen by enableBlending, so disableBlending only switches off blending that this
     * shader switched on.
     */
    private boolean wasBlendingEnabled;
    private boolean hasErrors = false;
    /**
     * True between a successful startShader and its endShader; a second start or an end without a
     * start throws.
     */
    private boolean shaderStarted = false;
    private boolean drawContainer = false;
    private boolean drawChildren = false;
    private boolean drawQuad = true;
    private boolean drawPoints = false;
    /**
     * Number of extra cuts per axis, so the grid has subdivisions + 1 cells along each axis for
     * both quads and points.
     */
    private int subdivisionsX = 0;
    private int subdivisionsY = 0;
    /**
     * -1 means the points UV buffer does not exist yet; initPointsUVAttribute creates it and
     * deletePointsUV sets this back to -1.
     */
    private int pointsUVVboBuffer = -1;
    /**
     * Equals (subdivisionsX + 1) * (subdivisionsY + 1) at the time the points buffer was filled,
     * and is used as the glDrawArrays count.
     */
    private int pointsUVAttributeVertexCount;
    /**
     * Looked up once per program; stays at 1 if the lookup raised a GL error.
     */
    private int pointsUVAttributeIndex = -1;

    @Override
    public void onInit(MtCanvas canvas) {
        super.onInit(canvas);
    }

    @Override
    public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        // GL objects can only be freed with a current context, so the deletion is queued as a
        // background GL task instead of running inside this call.
        super.onDestroy(glPriorityExecutionService);
        // try to delete the opengl program
        glPriorityExecutionService.enqueue(Priority.BACKGROUND, new GLTask() {
            @Override
            public void run(GLPriorityExecutionService runningExecution) {
                assert !shaderStarted;
                try {
                    GL2 gl = runningExecution.getGLContext().getGL().getGL2();
                    deleteProgram(gl);
                    deletePointsUV(gl);
                } catch (ShaderException e) {
                    // Failures during deletion are logged and flagged; they are not rethrown into
                    // the executor.
                    log.severe("Shader in \"" + container.getId() + "\": " + e.getMessage());
                    hasErrors = true;
                }
            }
        });
    }

    /**
     * Frees the points UV buffer and resets the id, so the next drawPoints rebuilds it; does
     * nothing when no buffer exists.
     */
    protected void deletePointsUV(GL2 gl) {
        if (pointsUVVboBuffer < 0) {
            return;
        }
        int[] buffer = new int[1];
        buffer[0] = pointsUVVboBuffer;
        gl.glDeleteBuffers(1, buffer, 0);
        pointsUVVboBuffer = -1;
    }

    /**
     * With drawContainer set, the program is already bound while the container itself draws;
     * drawBeforeChildren then skips its own start.
     */
    public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (drawContainer) {
            startShader(containingContainer, mtCanvas);
        }
    }

    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (!drawContainer && (drawChildren || drawQuad || drawPoints)) {
            startShader(containingContainer, mtCanvas);
        }

        // make base quad as raw opengl
        if (!hasErrors && (drawQuad || drawPoints)) {
            // Raw GL calls are bracketed by beginGL and endGL on the canvas; endGL below closes
            // this block.
            GL2 gl = mtCanvas.beginGL().getGL2();

            try {
                // These checks only print pending errors and do not set hasErrors, so drawing goes
                // on even when GL reports an error.
                checkGlError(gl, "Shader: Entering drawQuad with pending error");
            } catch (ShaderException e) {
                e.printStackTrace();
            }

            if (drawQuad) {
                drawQuad(gl, containingContainer.getWidth(), containingContainer.getHeight());
            }

            try {
                checkGlError(gl, "Shader: Left draw quads with pending error");
            } catch (ShaderException e) {
                e.printStackTrace();
            }

            if (drawPoints) {
                drawPoints(gl);
            }

            try {
                checkGlError(gl, "Shader: Left drawPoints with pending error");
            } catch (ShaderException e) {
                e.printStackTrace();
            }

            mtCanvas.endGL();
        }

        // Ends the shader when it was started for the container, quad or points, but not when
        // children still need it; in that case drawAfterChildren ends it.
        if ((drawContainer || drawQuad || drawPoints) && !drawChildren) {
            endShader(containingContainer, mtCanvas);
        }
    }

    public void drawAfterChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (drawChildren) {
            endShader(containingContainer, mtCanvas);
        }
    }

    /**
     * Does nothing once hasErrors is set, so a shader that failed once stays inactive until
     * something clears the flag.
     */
    private void startShader(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (hasErrors) {
            return;
        }
        // Raised outside the try block, so this RuntimeException reaches the caller instead of
        // being turned into hasErrors.
        if (shaderStarted) {
            throw new RuntimeException("Shader has already been started.");
        }

        // A pending error is checked first, so GL errors raised by earlier drawing are reported
        // here and not blamed on the program steps below.
        try {
            GL2 gl = mtCanvas.getGLContext().getGL().getGL2();
            checkGlError(gl, "entering start shader with pending error");

            // initProgram may replace programId, so it runs before binding. bindSampler assigns
            // each active sampler its unit before updateUniforms uploads uniform values to the
            // bound program.
            initProgram(gl);
            bindProgram(gl);
            bindSampler(gl);
            updateUniforms(gl);
            enableBlending(gl);

            shaderStarted = true;
        } catch (ShaderException e) {
            log.severe("Shader in \"" + containingContainer.getId() + "\": " + e.getMessage());
            hasErrors = true;
        }
    }

    /**
     * Undoes the start steps in reverse order: blending, then samplers, then the program.
     */
    private void endShader(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (hasErrors) {
            return;
        }
        if (!shaderStarted) {
            throw new RuntimeException("Shader has not been started.");
        }

        try {
            GL2 gl = mtCanvas.getGLContext().getGL().getGL2();

            disableBlending(gl);
            unbindSampler(gl);
            unbindProgram(gl);

            shaderStarted = false;
        } catch (ShaderException e) {
            log.severe("Shader in \"" + containingContainer.getId() + "\": " + e.getMessage());
            hasErrors = true;
        }
    }

    /**
     * Points are annotated with their natural, relative UV coordinates
     *
     * @param gl
     * @param width
     * @param height
     */
    private void drawQuad(GL2 gl, double width, double height) {
        // Each cell spans 1 / (subdivisions + 1) of the unit square. With subdivisionsX = 1 and
        // width = 200, the cell size is 0.5, giving columns 0..100 and 100..200 with texture
        // coordinates 0..0.5 and 0.5..1.
        double quadSizeRelativeX = 1.0f / (1 + subdivisionsX);
        double quadSizeRelativeY = 1.0f / (1 + subdivisionsY);

        // White vertex colour, so the colour passed to the shader for each vertex is (1, 1, 1, 1).
        gl.glColor4d(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBegin(GL2.GL_QUADS);
        // Emits (subdivisionsX + 1) * (subdivisionsY + 1) quads. Each quad lists its corners as
        // (from, from), (to, from), (to, to), (from, to), and each corner's texture coordinate
        // equals its relative position.
        for (int x = 0; x < 1 + subdivisionsX; x++) {
            double fromXRel = x * quadSizeRelativeX;
            double toXRel = fromXRel + quadSizeRelativeX;
            double fromX = width * fromXRel;
            double toX = width * toXRel;

            for (int y = 0; y < 1 + subdivisionsY; y++) {
                double fromYRel = y * quadSizeRelativeY;
                double toYRel = fromYRel + quadSizeRelativeY;
                double fromY = height * fromYRel;
                double toY = height * toYRel;

                gl.glTexCoord2d(fromXRel, fromYRel);
                gl.glVertex2d(fromX, fromY);

                gl.glTexCoord2d(toXRel, fromYRel);
                gl.glVertex2d(toX, fromY);

                gl.glTexCoord2d(toXRel, toYRel);
                gl.glVertex2d(toX, toY);

                gl.glTexCoord2d(fromXRel, toYRel);
                gl.glVertex2d(fromX, toY);
            }
        }
        gl.glEnd();
    }

    @SuppressWarnings("JavaDoc")
    private void drawPoints(GL2 gl) {
        // After the first call this returns at once, so the UV buffer keeps the grid from when it
        // was built.
        initPointsUVAttribute(gl); // creates the points UV buffer on first use

        if (pointsUVAttributeIndex >= 0) {
            // When the attribute was not found, the index stays negative and the attribute calls
            // are skipped, but the points are still drawn.
            gl.glEnableVertexAttribArray(pointsUVAttributeIndex);
        }
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, pointsUVVboBuffer);

        {
            if (pointsUVAttributeIndex >= 0) {
                // Two floats per point, tightly packed, read from offset 0 of the buffer bound
                // just above.
                gl.glVertexAttribPointer(pointsUVAttributeIndex, 2, GL2.GL_FLOAT, false, 0, 0l);
            }

            // now, actually draw the points
            gl.glEnable(GL3.GL_PROGRAM_POINT_SIZE);
            gl.glEnable(GL2.GL_POINT_SPRITE);
            // GL_PROGRAM_POINT_SIZE lets the shader set each point's size; both enables are
            // switched off again right after the draw, so later drawing is unaffected.
            gl.glDrawArrays(GL.GL_POINTS, 0, pointsUVAttributeVertexCount);
            gl.glDisable(GL3.GL_PROGRAM_POINT_SIZE);
            gl.glDisable(GL2.GL_POINT_SPRITE);
        }
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
        if (pointsUVAttributeIndex >= 0) {
            gl.glDisableVertexAttribArray(pointsUVAttributeIndex);
        }

    }

    @SuppressWarnings("JavaDoc")
    private void initPointsUVAttribute(GL2 gl) {
        // A buffer id of zero or above means the buffer is already filled for the current program;
        // initProgram deletes it when the program is rebuilt.
        if (pointsUVVboBuffer >= 0) {
            return; // this is state, so it will only be calculated once per program.
            // todo: check the subdivisions here for changes?
        }

        // get the attribute index only once per program
        if (pointsUVAttributeIndex < 0) {
            // glGetAttribLocation returns -1 when the program has no active attribute with this
            // name, which makes the later index checks skip the attribute setup.
            pointsUVAttributeIndex = gl.glGetAttribLocation(programId, POINTS_UV_ATTRIBUT_NAME);

            try {
                checkGlError(gl, "attribute query for \"" + POINTS_UV_ATTRIBUT_NAME + "\" failed");
            } catch (ShaderException e) {
                log.info("Vertex shader does not contain attribute: " + POINTS_UV_ATTRIBUT_NAME);
                pointsUVAttributeIndex = 1;
            }

        }

        int[] id = new int[1];
        gl.glGenBuffers(1, id, 0);
        pointsUVVboBuffer = id[0];

        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, pointsUVVboBuffer);
        if (pointsUVAttributeIndex >= 0) {
            gl.glEnableVertexAttribArray(pointsUVAttributeIndex);
            gl.glVertexAttribPointer(pointsUVAttributeIndex, 2, GL2.GL_FLOAT, false, 0, 0l);
        }

        // The grid has nX columns and nY rows, one point per cell, stored row by row: x = i % nX
        // and y = i / nX.
        int nX = subdivisionsX + 1;
        int nY = subdivisionsY + 1;
        pointsUVAttributeVertexCount = nX * nY;
        float[] data = new float[2 * pointsUVAttributeVertexCount];

        int idx = 0;
        for (int i = 0; i < pointsUVAttributeVertexCount; ++i) {
            float x = i % nX;
            float y = Math.round(i / nX);

            // Places each point at the centre of its cell. With nX = nY = 2 the four points are
            // (0.25, 0.25), (0.75, 0.25), (0.25, 0.75) and (0.75, 0.75).
            data[idx++] = (2.0f * x + 1) / (2.0f * nX);
            data[idx++] = (2.0f * y + 1) / (2.0f * nY);
        }
        // The size is given in bytes: with nX = nY = 2 there are 8 floats, so 32 bytes.
        gl.glBufferData(GL.GL_ARRAY_BUFFER, data.length * Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(data), GL.GL_STATIC_DRAW);
        data = null;

        if (pointsUVAttributeIndex >= 0) {
            gl.glDisableVertexAttribArray(pointsUVAttributeIndex);
        }
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);

        ErrorUtils.checkError(gl, "Initialization of points UV array failed.");
    }

    private void initProgram(GL2 gl) throws ShaderException {
        // When all three sources are null, nothing is built and isDirty stays set, so the check is
        // repeated on the next start.
        if (vertexShader == null && fragmentShader == null && geometryShader == null) {
            return;
        }

        // Attribute locations belong to one program, so the old points buffer and the stored index
        // are thrown away with the old program and looked up again for the new one.
        if (isDirty) {
            deleteProgram(gl); // delete old stuff
            deletePointsUV(gl);
            pointsUVAttributeIndex = -1;

            programId = createProgram(gl);
            isDirty = false;
        }
    }

    private int createProgram(GL2 gl) throws ShaderException {
        // Returns the new id; initProgram stores it in the field. Stage ids are kept in fields so
        // checkGlError can read their compile logs.
        int programId = gl.glCreateProgram();

        // Null or empty sources are skipped, so a program can be linked from any subset of the
        // three stages.
        boolean hasVertexShader = vertexShader != null && vertexShader.length() > 0;
        if (hasVertexShader) {
            vertexShaderId = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
            gl.glShaderSource(vertexShaderId, 1, new String[]{ vertexShader }, new int[]{ vertexShader.length() }, 0);
            gl.glCompileShader(vertexShaderId);
            gl.glAttachShader(programId, vertexShaderId);
        }

        boolean hasFragmentShader = fragmentShader != null && fragmentShader.length() > 0;
        if (hasFragmentShader) {
            fragmentShaderId = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);
            gl.glShaderSource(fragmentShaderId, 1, new String[]{ fragmentShader }, new int[]{ fragmentShader.length() }, 0);
            gl.glCompileShader(fragmentShaderId);
            gl.glAttachShader(programId, fragmentShaderId);
        }

        boolean hasGeometryShader = geometryShader != null && geometryShader.length() > 0;
        if (hasGeometryShader) {
            geometryShaderId = gl.glCreateShader(GL3ES3.GL_GEOMETRY_SHADER);
            gl.glShaderSource(geometryShaderId, 1, new String[]{ geometryShader }, new int[]{ geometryShader.length() }, 0);
            gl.glCompileShader(geometryShaderId);
            gl.glAttachShader(programId, geometryShaderId);
        }

        // Once linked, the stages are detached and deleted, since the linked program no longer
        // needs them.
        gl.glLinkProgram(programId);

        // delete shaders?
        deleteShader(gl, programId, vertexShaderId);
        deleteShader(gl, programId, fragmentShaderId);
        deleteShader(gl, programId, geometryShaderId);

        // check errors
        checkGlError(gl, "program creation finished with gl error");

        return programId;
    }

    private void deleteShader(GL2 gl, int programId, int shaderId) {
        // -1 marks a stage that was never created.
        if (shaderId < 0) {
            return;
        }
        gl.glDetachShader(programId, shaderId);
        gl.glDeleteShader(shaderId);
    }

    private void deleteProgram(GL2 gl) throws ShaderException {
        // Stage ids are reset together with the program id, so later error reports and deletions
        // do not look at objects that are gone.
        if (programId != -1) {
            gl.glDeleteProgram(programId);

            fragmentShaderId = -1;
            vertexShaderId = -1;
            geometryShaderId = -1;
            programId = -1;

            checkGlError(gl, "program deletion finished with gl error");
        }
    }

    /**
     * Returns without any change when no program has been linked.
     */
    private void bindProgram(GL2 gl) throws ShaderException {
        if (programId == -1) {
            return;
        }

        // remember currently used program id
        int[] i = new int[1];
        // Records the current program so that nested shaders can be unwound. For example, if
        // program 5 is current and this program is 7, unbindProgram restores 5.
        gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, i, 0);
        oldProgramId = i[0];

        if (oldProgramId != programId) {
            // only bind the program, if it is not already bound
            gl.glUseProgram(programId);
        }

        checkGlError(gl, "program binding finished with gl error");
    }

    private void unbindProgram(GL2 gl) throws ShaderException {
        if (programId == -1) {
            return;
        }

        // If this program was already current before binding, there is nothing earlier to restore,
        // so program 0 is bound instead.
        if (oldProgramId != programId) {
            // reset to previously bound program
            gl.glUseProgram(oldProgramId);
        } else {
            // unbind program
            gl.glUseProgram(0);
        }

        checkGlError(gl, "program unbinding finished with gl error");
    }

    private void updateUniforms(GL2 gl) throws ShaderException {
        // Each uniform looks up its location again when the program id changes and uploads its
        // value when dirty or when alwaysUpdate is set.
        for (Uniform<?> uniform : getUniforms()) {
            uniform.attachToProgram(gl, programId);
        }

        checkGlError(gl, "uniform updates finished with gl error");
    }

    /**
     * Only active samplers take texture units, numbered without gaps. With three samplers where
     * the second is inactive, the first gets unit 0 and the third gets unit 1.
     */
    private void bindSampler(GL2 gl) {
        Sampler[] samplers = getAttributeObjects(Sampler.class);
        if (programId == -1 || samplers.length == 0) {
            return;
        }

        {
            int unit = 0;
            for (int i = 0; i < samplers.length; i++) {
                if (!samplers[i].isActive()) {
                    continue;
                }
                gl.glActiveTexture(GL2.GL_TEXTURE0 + unit);
                samplers[i].bindTexture(gl);

                // The assigned unit is stored in the sampler, and unbindSampler reads it back to
                // clear the same unit.
                samplers[i].setValue(unit);

                ++unit;
            }
            // move the active texture unit behind the sampler units
            gl.glActiveTexture(GL2.GL_TEXTURE0 + samplers.length);
        }
    }

    private void unbindSampler(GL2 gl) {
        Sampler[] samplers = getAttributeObjects(Sampler.class);
        if (programId == -1 || samplers.length == 0) {
            return;
        }

        // Walks every sampler, inactive ones included, and unbinds the 2D texture on the unit
        // stored in each one.
        for (int i = samplers.length - 1; i >= 0; i--) {
            gl.glActiveTexture(GL2.GL_TEXTURE0 + samplers[i].getValue());
            gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
        }
        // reset active texture to 0
        gl.glActiveTexture(GL2.GL_TEXTURE0);
    }

    private void enableBlending(GL2 gl) {
        // Saves the earlier blend state; with alphaBlending off, blending is left exactly as it
        // was.
        wasBlendingEnabled = gl.glIsEnabled(GL2.GL_BLEND);
        if (alphaBlending) {
            gl.glEnable(GL2.GL_BLEND);
        }
    }

    private void disableBlending(GL2 gl) {
        // If blending was already on before start, it stays on after end.
        if (alphaBlending && !wasBlendingEnabled) {
            gl.glDisable(GL2.GL_BLEND);
        }
    }

    private void checkGlError(GL2 gl, String message) throws ShaderException {
        int glError = gl.glGetError();
        // glGetError returns one pending error and clears it. The message is then extended with
        // the info log of each stage and of the program.
        if (glError != GL.GL_NO_ERROR) {
            message += ": 0x" + Integer.toHexString(glError) + " " + GLUtils.getErrorString(glError) + "\n";
            // program or a shader
            String error = getShaderOrProgramError(gl, vertexShaderId);
            // A null result means that object compiled or linked; "unknown" means it failed with
            // an empty log. Both add nothing to the message.
            if (null != error && !"unknown".equals(error)) {
                message += error;
            }
            error = getShaderOrProgramError(gl, geometryShaderId);
            if (null != error && !"unknown".equals(error)) {
                message += error;
            }
            error = getShaderOrProgramError(gl, fragmentShaderId);
            if (null != error && !"unknown".equals(error)) {
                message += error;
            }
            error = getShaderOrProgramError(gl, programId);
            if (null != error && !"unknown".equals(error)) {
                message += error;
            }

            throw new ShaderException(message);
        }
    }

    private String getShaderOrProgramError(GL2 gl, int obj) {
        // Objects that are not shaders are queried as programs, so the same helper covers stages
        // and the linked program.
        boolean isShader = gl.glIsShader(obj);
        // query link/compile state
        IntBuffer intBuffer = IntBuffer.allocate(1);
        if (isShader) {
            gl.glGetShaderiv(obj, GL2.GL_COMPILE_STATUS, intBuffer);
        } else {
            gl.glGetProgramiv(obj, GL2.GL_LINK_STATUS, intBuffer);
        }

        // GL_TRUE means compile or link succeeded.
        if (intBuffer.get(0) != GL.GL_TRUE) {
            // query infolog
            if (isShader) {
                gl.glGetShaderiv(obj, GL2.GL_INFO_LOG_LENGTH, intBuffer);
            } else {
                gl.glGetProgramiv(obj, GL2.GL_INFO_LOG_LENGTH, intBuffer);
            }
            // The log length is taken from the GL query; a size of 0 or less yields "unknown".
            int size = intBuffer.get(0);
            if (size > 0) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(size);
                if (isShader) {
                    gl.glGetShaderInfoLog(obj, size, intBuffer, byteBuffer);
                } else {
                    gl.glGetProgramInfoLog(obj, size, intBuffer, byteBuffer);
                }
                return new String(byteBuffer.array());
            } else {
                // Failure reported, but no log text available.
                return "unknown";
            }

        }
        // Compile or link status was GL_TRUE.
        return null;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    /**
     * Marks the program dirty; the new source takes effect on the next startShader. The same holds
     * for the vertex and geometry setters.
     */
    public void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
        isDirty = true;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public void setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
        isDirty = true;
    }

    public String getGeometryShader() {
        return geometryShader;
    }

    public void setGeometryShader(String geometryShader) {
        this.geometryShader = geometryShader;
        isDirty = true;
    }

    public boolean isAlphaBlending() {
        return alphaBlending;
    }

    /**
     * Read on every start and end, so a change applies from the next startShader.
     */
    public void setAlphaBlending(boolean alphaBlending) {
        this.alphaBlending = alphaBlending;
    }

    /**
     * The drawContainer, drawChildren, drawQuad and drawPoints flags only change which callbacks
     * start, draw and end the shader.
     */
    public void setDrawQuad(boolean drawQuad) {
        this.drawQuad = drawQuad;
    }

    public boolean isDrawQuad() {
        return drawQuad;
    }

    public boolean isDrawContainer() {
        return drawContainer;
    }

    public void setDrawContainer(boolean drawContainer) {
        this.drawContainer = drawContainer;
    }

    public boolean isDrawChildren() {
        return drawChildren;
    }

    public void setDrawChildren(boolean drawChildren) {
        this.drawChildren = drawChildren;
    }

    /**
     * Uniforms are stored as attribute objects, and getUniforms collects them by class.
     */
    public void addUniform(Uniform<?> u) {
        addAttributeObject(u);
    }

    public void removeUniform(Uniform<?> u) {
        removeAttributeObject(u);
    }

    public Uniform<?>[] getUniforms() {
        return getAttributeObjects(Uniform.class);
    }

    /**
     * Checked exception used only inside this class; callers turn it into a log entry and set
     * hasErrors.
     */
    private static final class ShaderException extends Exception {

        private static final long serialVersionUID = 1L;

        private ShaderException(String err) {
            super(err);
        }
    }

    /**
     * Fixed name "shader" used as this extension's scope.
     */
    public String getScopeName() {
        return "shader";
    }

    public String getXsdFileName() {
        return "shader";
    }

	/* Drawpoint stuff */

    public boolean isDrawPoints() {
        return drawPoints;
    }

    /**
     * Checked in drawBeforeChildren; points use the UV buffer built for the current program.
     */
    public void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    public int getSubdivisionsX() {
        return subdivisionsX;
    }

    public void setSubdivisionsX(int subdivisionsX) {
        // Quads pick this up on the next draw; the points buffer is built only once per program, so
        // points keep their grid until the program is rebuilt.
        this.subdivisionsX = subdivisionsX;
    }

    public int getSubdivisionsY() {
        return subdivisionsY;
    }

    /**
     * With subdivisionsY = 3, quads are drawn in four rows.
     */
    public void setSubdivisionsY(int subdivisionsY) {
        this.subdivisionsY = subdivisionsY;
    }
}
