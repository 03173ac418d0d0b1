/*
 * Lists the file names that make up an application runtime, each relative to a runtime root.
 * AppRuntimeDefinition turns every name into a URI, adds the manifest and startup jar, and zips
 * each file it can read under an appRuntime/ prefix.
 */
package de.zendemex.mtide.context.util;

/**
 * Contains files required for the runtime environment of an application
 *
 */
public class AppRuntimeDefinitionGenerated {
	/**
	 * Entries carry no folder, so "poi.jar" resolves directly under the root and is stored as
	 * "appRuntime/poi.jar"; a file that cannot be opened is only logged and skipped.
	 */
	public static final String[] RUNTIME_FILES = new String[] {
		"mtsdk.jar",
		"mtide.jar",
		"commons-cli-1.2.jar",
		"commons-lang3-3.1.jar",
		"commons-logging-1.1.1.jar",
		"httpclient-4.2.1.jar",
		"httpcore-4.2.1.jar",
		"javaosc.jar",
		"jvideo.jar",
		"sqlite-jdbc-3.8.7.jar",
		"gluegen-rt.jar",
		"joal.jar",
		"jogl-all.jar",
		"js.jar",
		"resolver.jar",
		"serializer.jar",
		"xercesImpl.jar",
		"xml-apis.jar",
		"xsom-20081112.jar",
		"relaxngDatatype.jar",
		"mtsdk-natives-windows-amd64.jar",
		"mtsdk-natives-linux-amd64.jar",
		"filters-2.0.235-1.jar",
		"java-image-scaling.jar",
		"beans.jar",
		"colorpicker.jar",
		"commons-codec-1.6.jar",
		"commons-net-3.1.jar",
		"scribe-1.3.0.jar",
		"substance-6.2.jar",
		"trident-6.2.jar",
		"poi-ooxml.jar",
		"poi.jar",
		"poi-ooxml-schemas.jar",
		"xmlbeans.jar",
		"commons-collections4-4.1.jar",
		"javax.activation-api-1.2.0.jar",
		"jogl-all-natives-linux-amd64.jar",
		"jogl-all-natives-windows-amd64.jar",
		"joal-natives-linux-amd64.jar",
		"joal-natives-windows-amd64.jar",
		"gluegen-rt-natives-linux-amd64.jar",
		"gluegen-rt-natives-windows-amd64.jar",
	};
}
