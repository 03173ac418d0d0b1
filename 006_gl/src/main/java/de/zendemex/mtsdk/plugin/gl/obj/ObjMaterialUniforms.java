/*
 * Copies the values of an OBJ material into uniforms of the shader program that is currently
 * bound. Each of the six string properties holds the name of a shader uniform. Setting a name
 * creates or renames a Uniform3f (ambient, diffuse, specular) or a Uniform1f (ns, ni, d) with
 * always-update switched on; setting null removes it. apply fills only the uniforms that exist,
 * from the matching fields of the given material, and attaches each one to the bound program.
 * ObjRendererContainer calls apply before each group is drawn when materials are in use.
 */
package de.zendemex.mtsdk.plugin.gl.obj;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES2;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjMaterials;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform1f;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform3f;

public class ObjMaterialUniforms extends MtAttributeObjectBase implements MtScriptable, MtExtension {
    private String ambient;
    private String diffuse;
    private String specular;
    private String ns;
    private String ni;
    private String d;

    private Uniform3f ambientUniform;
    private Uniform3f diffuseUniform;
    private Uniform3f specularUniform;
    private Uniform1f nsUniform;
    private Uniform1f niUniform;
    private Uniform1f dUniform;

    /**
     * Output buffer that glGetIntegerv fills on each apply call. It is reused rather than
     * allocated on every call.
     */
    private final int[] programId = new int[1];

    public void apply(GL2 gl, ObjMaterials.ObjMaterial material) {
        // GL_CURRENT_PROGRAM is 0 when no shader program is in use, in which case apply sets
        // nothing.
        gl.glGetIntegerv(GL2ES2.GL_CURRENT_PROGRAM, programId, 0);
        if (programId[0] != 0) {

            if (ambientUniform != null) {
                // The x, y and z components of the material colour go to value1, value2 and
                // value3, narrowed from double to float.
                ambientUniform.setValue1((float) material.ambient.x);
                ambientUniform.setValue2((float) material.ambient.y);
                ambientUniform.setValue3((float) material.ambient.z);
                ambientUniform.attachToProgram(gl, programId[0]);
            }

            if (diffuseUniform != null) {
                diffuseUniform.setValue1((float) material.diffuse.x);
                diffuseUniform.setValue2((float) material.diffuse.y);
                diffuseUniform.setValue3((float) material.diffuse.z);
                diffuseUniform.attachToProgram(gl, programId[0]);
            }

            if (specularUniform != null) {
                specularUniform.setValue1((float) material.specular.x);
                specularUniform.setValue2((float) material.specular.y);
                specularUniform.setValue3((float) material.specular.z);
                specularUniform.attachToProgram(gl, programId[0]);
            }

            if (nsUniform != null) {
                // Each scalar material value fills a single float uniform in the same way.
                nsUniform.setValue((float) material.ns);
                nsUniform.attachToProgram(gl, programId[0]);
            }

            if (niUniform != null) {
                niUniform.setValue((float) material.ni);
                niUniform.attachToProgram(gl, programId[0]);
            }

            if (dUniform != null) {
                dUniform.setValue((float) material.d);
                dUniform.attachToProgram(gl, programId[0]);
            }
        }
    }


    public String getAmbient() {
        return ambient;
    }

    /**
     * A null name drops the uniform, so apply skips ambient. A non-null name reuses an existing
     * Uniform3f and only renames it, so repeated calls keep one object. Example: setAmbient("a")
     * then setAmbient("b") leaves one uniform named "b"; setAmbient(null) then removes it.
     */
    public void setAmbient(String ambient) {
        this.ambient = ambient;
        if (ambient == null) {
            this.ambientUniform = null;
        } else {
            if (this.ambientUniform == null) {
                this.ambientUniform = new Uniform3f();
                this.ambientUniform.setAlwaysUpdate(true);
            }
            this.ambientUniform.setName(ambient);
        }
    }

    public String getDiffuse() {
        return diffuse;
    }

    /**
     * Same create-or-rename rule as setAmbient, for the diffuse colour.
     */
    public void setDiffuse(String diffuse) {
        this.diffuse = diffuse;
        if (diffuse == null) {
            this.diffuseUniform = null;
        } else {
            if (this.diffuseUniform == null) {
                this.diffuseUniform = new Uniform3f();
                this.diffuseUniform.setAlwaysUpdate(true);
            }
            this.diffuseUniform.setName(diffuse);
        }
    }

    public String getSpecular() {
        return specular;
    }

    /**
     * Same create-or-rename rule as setAmbient, for the specular colour.
     */
    public void setSpecular(String specular) {
        this.specular = specular;
        if (specular == null) {
            this.specularUniform = null;
        } else {
            if (this.specularUniform == null) {
                this.specularUniform = new Uniform3f();
                this.specularUniform.setAlwaysUpdate(true);
            }
            this.specularUniform.setName(specular);
        }
    }

    public String getNs() {
        return ns;
    }

    /**
     * Same rule with a Uniform1f, fed from material.ns.
     */
    public void setNs(String ns) {
        this.ns = ns;
        if (ns == null) {
            this.nsUniform = null;
        } else {
            if (this.nsUniform == null) {
                this.nsUniform = new Uniform1f();
                this.nsUniform.setAlwaysUpdate(true);
            }
            this.nsUniform.setName(ns);
        }
    }

    public String getNi() {
        return ni;
    }

    /**
     * Same rule with a Uniform1f, fed from material.ni.
     */
    public void setNi(String ni) {
        this.ni = ni;
        if (ni == null) {
            this.niUniform = null;
        } else {
            if (this.niUniform == null) {
                this.niUniform = new Uniform1f();
                this.niUniform.setAlwaysUpdate(true);
            }
            this.niUniform.setName(ni);
        }
    }

    public String getD() {
        return d;
    }

    /**
     * Same rule with a Uniform1f, fed from material.d.
     */
    public void setD(String d) {
        this.d = d;
        if (d == null) {
            this.dUniform = null;
        } else {
            if (this.dUniform == null) {
                this.dUniform = new Uniform1f();
                this.dUniform.setAlwaysUpdate(true);
            }
            this.dUniform.setName(d);
        }
    }

    @Override
    public String getXsdFileName() {
        return "obj";
    }

    @Override
    public String getScopeName() {
        // A fixed scope name, unlike ObjLines, which uses its id.
        return "objMaterialUniforms";
    }
}
