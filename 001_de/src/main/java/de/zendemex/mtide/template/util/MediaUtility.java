/*
 * Rewrites the media URIs of every container in a compiled template's project, making them either
 * absolute or relative. Each public method builds a fresh visitor that owns a MediaURIEditor for
 * one mode and one point of reference, a context or a base URI, and hands it to the project. The
 * visitor passes the editor to each container and then recurses into the children, while the
 * editor computes each new URI.
 */
package de.zendemex.mtide.template.util;

import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.template.CompiledTemplate;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.mtos.VideoContainer;

import java.net.URI;
import java.util.logging.Logger;

/**
 * Utility class for visiting all containers in an <code>MtProject</code> and
 * resolving/relativizing the relative references to media files, using a context
 * or base URI. The scene graph is modified.
 * 
 */
public class MediaUtility {

	private static Logger log = Logger.getLogger(MediaUtility.class.getName());

	/**
	 * Selects which branch of MediaURIEditor.editURI runs.
	 */
	private enum Mode { Resolve, Relativize }

	private static class MediaURIProjectVisitor implements MtContainerVisitor {

		private final MediaURIEditor uriEditor;
		/**
		 * When true, only VideoContainer instances have their URIs edited, yet the traversal still
		 * descends through every container so that nested videos are reached.
		 */
		private boolean videosOnly = false;

		public MediaURIProjectVisitor(Context context, Mode mode) {
			this.uriEditor = new MediaURIEditor(mode, context, null);
		}

		public MediaURIProjectVisitor(URI baseURI, Mode mode) {
			this.uriEditor = new MediaURIEditor(mode, null, baseURI);
		}

		public void visit(MtContainer container) {

			if (!videosOnly) {
				container.acceptMediaURIEditor(uriEditor);
			} else {
				if (container instanceof VideoContainer) {
					container.acceptMediaURIEditor(uriEditor);
				}
			}

			// Children are visited in focus order, after their parent has been edited.
			container.acceptForChildrenInFocusOrder(this);
		}

		public void setVideosOnly(boolean videosOnly) {
			this.videosOnly = videosOnly;
		}
	}

	public static void resolveMedia(Context context, CompiledTemplate ct) {
		MediaURIProjectVisitor visitor = new MediaURIProjectVisitor(context,
				Mode.Resolve);
		MtProject project = ct.getProject();
		project.acceptMtContainerVisitor(visitor);
	}

	public static void relativizeMedia(Context context, CompiledTemplate ct) {
		MediaURIProjectVisitor visitor = new MediaURIProjectVisitor(context,
				Mode.Relativize);
		MtProject project = ct.getProject();
		project.acceptMtContainerVisitor(visitor);
	}

	/**
	 * Same as relativizeMedia with a context, but only video containers are edited.
	 */
	public static void relativizeVideos(Context context, CompiledTemplate ct) {
		MediaURIProjectVisitor visitor = new MediaURIProjectVisitor(context,
				Mode.Relativize);
		visitor.setVideosOnly(true);
		MtProject project = ct.getProject();
		project.acceptMtContainerVisitor(visitor);
	}

	public static void resolveMedia(URI baseURI, CompiledTemplate ct) {
		MediaURIProjectVisitor visitor = new MediaURIProjectVisitor(baseURI,
				Mode.Resolve);
		MtProject project = ct.getProject();
		project.acceptMtContainerVisitor(visitor);
	}

	public static void relativizeMedia(URI baseURI, CompiledTemplate ct) {
		MediaURIProjectVisitor visitor = new MediaURIProjectVisitor(baseURI,
				Mode.Relativize);
		MtProject project = ct.getProject();
		project.acceptMtContainerVisitor(visitor);
	}

	public static void relativizeVideos(URI baseURI, CompiledTemplate ct) {
		MediaURIProjectVisitor visitor = new MediaURIProjectVisitor(baseURI,
				Mode.Relativize);
		visitor.setVideosOnly(true);
		MtProject project = ct.getProject();
		project.acceptMtContainerVisitor(visitor);
	}

	private static class MediaURIEditor implements MtURIEditor {

		private final Mode mode;
		private final Context context;
		private final URI baseURI;

		public MediaURIEditor(Mode mode, Context context, URI baseURI) {
			this.mode = mode;
			this.context = context;
			this.baseURI = baseURI;
		}

			/**
			 * Null URIs and URIs with an empty path are returned unchanged. A context takes
			 * precedence over the base URI.
			 */
			public URI editURI(URI uri) {
			if (uri == null || uri.getPath().isEmpty()) {
				return uri;
			}
			switch (mode) {
			case Resolve:
				URI absSource = null;
				if (context != null) {
					absSource = context.resolveMediaURI(uri);
				} else if (baseURI != null ) {
					// Example: base file:/media/ with img/a.png gives file:/media/img/a.png.
					absSource = baseURI.resolve(uri);
				}
				// Logs only when the URI actually changed.
				if (!uri.equals(absSource)) {
					log.info("resolved " + uri + " to " + absSource);
				}
				return absSource;

			case Relativize:
				URI relSource = null;
				if (context != null) {
					relSource = context.relativizeMediaURI(uri);
				} else if (baseURI != null) {
					// java.net.URI.relativize returns the URI unchanged when it is not under the
					// base; file:/media/img/a.png against file:/media/ gives img/a.png.
					relSource = baseURI.relativize(uri);
				}
				if (!uri.equals(relSource)) {
					log.info("relativized " + uri + " to " + relSource);
				}
				return relSource;
			default:
				return uri;
			}
		}
	}
}
