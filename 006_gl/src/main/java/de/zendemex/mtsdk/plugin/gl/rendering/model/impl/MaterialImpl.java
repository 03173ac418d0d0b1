/*
 * Holds a mutable material whose color arrays are stored as given, with no copy. The setters fill
 * it field by field, as ModelImpl.deserialize does, and the copy constructor takes every value of
 * another material.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl;

import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;

public class MaterialImpl implements Material {
	private final String id;
	private double[] ambient;
	private double[] diffuse;
	private double[] specular;
	private double ns;
	private double ni;
	private double d;

	public MaterialImpl(String id) {
		this.id = id;
	}

	/**
	 * Stores the arrays that m's getters return without copying them. If those are m's own arrays,
	 * changing one element shows in both materials.
	 */
	public MaterialImpl(Material m) {
		this(m.getId());
		ambient = m.getAmbient();
		diffuse = m.getDiffuse();
		specular = m.getSpecular();
		ns = m.getNs();
		ni = m.getNi();
		d = m.getD();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public double[] getAmbient() {
		return ambient;
	}

	public void setAmbient(double[] ambient) {
		this.ambient = ambient;
	}

	@Override
	public double[] getDiffuse() {
		return diffuse;
	}

	public void setDiffuse(double[] diffuse) {
		this.diffuse = diffuse;
	}

	@Override
	public double[] getSpecular() {
		return specular;
	}

	public void setSpecular(double[] specular) {
		this.specular = specular;
	}

	@Override
	public double getNs() {
		return ns;
	}

	public void setNs(double ns) {
		this.ns = ns;
	}

	@Override
	public double getNi() {
		return ni;
	}

	public void setNi(double ni) {
		this.ni = ni;
	}

	@Override
	public double getD() {
		return d;
	}

	public void setD(double d) {
		this.d = d;
	}
}
