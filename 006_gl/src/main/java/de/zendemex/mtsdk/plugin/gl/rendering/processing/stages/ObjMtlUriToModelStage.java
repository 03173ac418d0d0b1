package de.zendemex.mtsdk.plugin.gl.rendering.processing.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.stages.CPUStage;
import de.zendemex.mtsdk.plugin.gl.rendering.parser.obj.ObjParser;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ObjMtlUriData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;

public class ObjMtlUriToModelStage extends CPUStage<ObjMtlUriData, ModelData> {

	@Override
	protected ModelData process(ObjMtlUriData input) throws StageException {
		// The timing is logged in finally, so it is printed for failed parses too.
		long time = System.currentTimeMillis();
		InputStream inObj = null;
		InputStream inMtl = null;
		
		try {
			inObj = openURI(input.getURI());
			if ( inObj == null ) throw new IOException("Cannot read " + input.getURI());
			// The MTL stream is null when its URI is null or cannot be opened, and is passed to
			// ObjParser.parse as null.
			inMtl = openURI(input.getUriMtl());

			return new ModelData(input.getDebugName(), ObjParser.parse(inObj, inMtl));
		} catch (IOException e) {
			throw new StageException(e);
		} finally {
			System.out.println("Parsing of " + input.getURI() +" and " + input.getUriMtl() + " took " + (System.currentTimeMillis()-time) + "ms");
			// Close failures are ignored so they cannot replace the parse result or its exception.
			try {
				if ( inObj != null ) inObj.close();
				if ( inMtl != null ) inMtl.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Opens the given URI as a remote URL, a file URI or a plain file path.
	 * Returns null if the URI is null or cannot be read.
	 */
	private InputStream openURI(URI uri) throws FileNotFoundException, IOException, MalformedURLException {
		if ( uri == null ) return null;
		
		try {
			InputStream in;
			// A URI without a scheme is opened as a file path as written, relative to the working
			// directory.
			if(uri.isAbsolute() && !"file".equals(uri.getScheme())) {
				in = uri.toURL().openStream();
			} else if("file".equals(uri.getScheme())) {
				in = new FileInputStream(new File(uri.getSchemeSpecificPart()));
			} else {
				in = new FileInputStream(new File(uri.getPath()));
			}
			
			return in;
		} catch (Exception e) {
			System.out.println("Exception reading " + uri);
			e.printStackTrace();
		}
		return null;
	}
}
