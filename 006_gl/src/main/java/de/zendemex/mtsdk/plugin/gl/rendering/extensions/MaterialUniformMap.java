/*
 * Copies a material's ambient, diffuse and specular colours and its ns, ni and d values into
 * shader uniforms whose names come from the setters. A setter given a name creates its uniform
 * once and renames it on later calls, and a null name removes it. On each material draw, every
 * uniform that exists is filled from the material and attached to the current program, so
 * properties without a name send nothing.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.rendering.ObserverExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnMaterialDraw;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform1f;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform3f;

public class MaterialUniformMap extends ObserverExtension
	implements RendererOnMaterialDraw, MtAttributeObjectCarrier {
	/**
	 * Uniform names in the shader, not values; each decides whether its uniform below exists.
	 */
	private String ambient;
	private String diffuse;
	private String specular;
	private String ns;
	private String ni;
	private String d;
	/**
	 * Non-null exactly when the matching name field is non-null; built by the setters and read in
	 * onDrawMaterial.
	 */
	private Uniform3f ambientUniform;
	private Uniform3f diffuseUniform;
	private Uniform3f specularUniform;
	private Uniform1f nsUniform;
	private Uniform1f niUniform;
	private Uniform1f dUniform;
	private final int[] programId = new int[1];

	@Override
	public void onDrawMaterial(GL2 gl, Material m) {
		// Read on each draw, not cached, so values go to whichever program is bound at that
		// moment.
		gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, programId, 0);
		if (programId[0] != 0) {
			if (ambientUniform != null) {
				// Only the first three entries are read and narrowed to float, so the array needs
				// at least three; from four values, e.g. 0.2, 0.4, 0.6, 1.0, only 0.2, 0.4, 0.6
				// are sent.
				double[] ambient = m.getAmbient();
				ambientUniform.setValue1((float) ambient[0]);
				ambientUniform.setValue2((float) ambient[1]);
				ambientUniform.setValue3((float) ambient[2]);
				ambientUniform.attachToProgram(gl, programId[0]);
			}
			if (diffuseUniform != null) {
				double[] diffuse = m.getDiffuse();
				diffuseUniform.setValue1((float) diffuse[0]);
				diffuseUniform.setValue2((float) diffuse[1]);
				diffuseUniform.setValue3((float) diffuse[2]);
				diffuseUniform.attachToProgram(gl, programId[0]);
			}
			if (specularUniform != null) {
				double[] specular = m.getSpecular();
				specularUniform.setValue1((float) specular[0]);
				specularUniform.setValue2((float) specular[1]);
				specularUniform.setValue3((float) specular[2]);
				specularUniform.attachToProgram(gl, programId[0]);
			}
			if (nsUniform != null) {
				// Scalar properties are narrowed from double to float before sending.
				nsUniform.setValue((float) m.getNs());
				nsUniform.attachToProgram(gl, programId[0]);
			}
			if (niUniform != null) {
				niUniform.setValue((float) m.getNi());
				niUniform.attachToProgram(gl, programId[0]);
			}
			if (dUniform != null) {
				dUniform.setValue((float) m.getD());
				dUniform.attachToProgram(gl, programId[0]);
			}
		}
	}

	public String getAmbient() {
		return ambient;
	}

	public void setAmbient(String ambient) {
		this.ambient = ambient;
		// A null name drops the uniform, so onDrawMaterial skips ambient; a later name builds a
		// new instance.
		if (ambient == null) {
			ambientUniform = null;
		}
		else {
			if (ambientUniform == null) {
				ambientUniform = new Uniform3f();
				// Set only when the uniform is created; renaming afterwards keeps this instance
				// and this setting.
				ambientUniform.setAlwaysUpdate(true);
			}
			ambientUniform.setName(ambient);
		}
	}

	public String getDiffuse() {
		return diffuse;
	}

	public void setDiffuse(String diffuse) {
		// Same create, rename or drop pattern as setAmbient, for the diffuse colour.
		this.diffuse = diffuse;
		if (diffuse == null) {
			diffuseUniform = null;
		}
		else {
			if (diffuseUniform == null) {
				diffuseUniform = new Uniform3f();
				diffuseUniform.setAlwaysUpdate(true);
			}
			diffuseUniform.setName(diffuse);
		}
	}

	public String getSpecular() {
		return specular;
	}

	public void setSpecular(String specular) {
		// Same pattern as setAmbient, for the specular colour.
		this.specular = specular;
		if (specular == null) {
			specularUniform = null;
		}
		else {
			if (specularUniform == null) {
				specularUniform = new Uniform3f();
				specularUniform.setAlwaysUpdate(true);
			}
			specularUniform.setName(specular);
		}
	}

	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		// Same pattern, with a single-float uniform for ns.
		this.ns = ns;
		if (ns == null) {
			nsUniform = null;
		}
		else {
			if (nsUniform == null) {
				nsUniform = new Uniform1f();
				nsUniform.setAlwaysUpdate(true);
			}
			nsUniform.setName(ns);
		}
	}

	public String getNi() {
		return ni;
	}

	public void setNi(String ni) {
		// Same pattern, with a single-float uniform for ni.
		this.ni = ni;
		if (ni == null) {
			niUniform = null;
		}
		else {
			if (niUniform == null) {
				niUniform = new Uniform1f();
				niUniform.setAlwaysUpdate(true);
			}
			niUniform.setName(ni);
		}
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		// Same pattern, with a single-float uniform for d.
		this.d = d;
		if (d == null) {
			dUniform = null;
		}
		else {
			if (dUniform == null) {
				dUniform = new Uniform1f();
				dUniform.setAlwaysUpdate(true);
			}
			dUniform.setName(d);
		}
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
