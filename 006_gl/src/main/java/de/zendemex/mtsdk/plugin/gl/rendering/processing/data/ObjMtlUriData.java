/*
 * Carries an OBJ geometry URI, held by the base URI data, plus a separate URI for the MTL material
 * file.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing.data;

import de.zendemex.mtsdk.drawable.pipeline.data.URIData;

import java.net.URI;

public class ObjMtlUriData extends URIData {
	private URI uriMtl;

	public ObjMtlUriData(URI uriObj, URI uriMtl) {
		super(uriObj);
		this.uriMtl = uriMtl;
	}

	public URI getUriMtl() {
		return uriMtl;
	}

	public void setUriMtl(URI uriMtl) {
		this.uriMtl = uriMtl;
	}
}
