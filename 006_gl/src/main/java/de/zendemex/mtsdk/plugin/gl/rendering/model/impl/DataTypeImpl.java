/*
 * Holds a data type's name, type, precision and dimension, none of which change after
 * construction. The index starts at -1 and is set only through the package-private setIndex, which
 * ModelImpl calls when it registers or reads the type.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl;

import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;

public class DataTypeImpl implements DataType {
	/**
	 * -1 marks a type that no model has taken yet.
	 */
	private int index = -1;
	private final String name;
	private final Type type;
	private final Precision precision;
	private final int dimension;

	public DataTypeImpl(String name, Type type, Precision precision, int dimension) {
		this.name = name;
		this.type = type;
		this.precision = precision;
		this.dimension = dimension;
	}

	/** Copies all but the index, which the model that takes the copy assigns. */
	public DataTypeImpl(DataType dataType) {
		this(dataType.getName(), dataType.getType(), dataType.getPrecision(), dataType.getDimension());
	}

	@Override
	public int getIndex() {
		return index;
	}

	/**
	 * Package-private, so only model code in this package can assign the position that the type's
	 * storages share.
	 */
	void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public Precision getPrecision() {
		return precision;
	}

	@Override
	public int getDimension() {
		return dimension;
	}
}
