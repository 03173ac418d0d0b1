package de.zendemex.mtide.uploader;

import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.data.UploadService;
import de.zendemex.mtide.template.TemplateFactory;
import de.zendemex.mtide.template.binding.MTTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Scans the data-area of the upload wizard and uploads the data with
 * the given upload service interface. Can be interrupted.
 */
public class UploadProcess extends Thread {

	private static Logger log = Logger.getLogger(UploadProcess.class.getName());

	private UploadWizardData data = null;
	private UploadService uploader = null;
	/**
	 * This flag is set by the caller's thread and read by the upload thread, so it is volatile.
	 */
	private volatile boolean uploadCancelled = false;

	/**
	 * List of listeners for process events like cancelling or finishing the process.
	 */
	protected List<UploadProcessListener> processListeners = Collections.synchronizedList(new LinkedList<UploadProcessListener>());

	/**
	 * Upload process for the given data.
	 */
	public UploadProcess(UploadWizardData data, UploadService uploader) {
		super("MTIDE Upload Process");

		this.data = data;
		this.uploader = uploader;
	}

	@Override
	public void run() {
		try {
			// generate template:
			MTTemplate template = data.createTemplate();

			// store template in byte array:
			ByteArrayOutputStream artifactOut = new ByteArrayOutputStream();
			try {
				TemplateFactory.storeTemplateData(template, artifactOut);
			} catch(Throwable e) {
				throw new ContextException(e);
			}

			ByteArrayInputStream artifactIn = new ByteArrayInputStream(artifactOut.toByteArray());

			// The template goes up first, to the server root, before any project file.
			fireUploadProgres("template.xml", 0);
			// upload template:
			uploader.upload(artifactIn, "/", "template.xml");

			// Cancellation is only checked between uploads, so an upload already running always
			// completes. A cancelled run returns before uploadFinished is fired.
			if(uploadCancelled) {
				fireUploadCancelled();
				return;
			}

			// files that will be uploaded:
			List<File> filesToUpload = new LinkedList<File>();

			// generate root path:
			URI rootURI = data.rootFolder;
			File root = new File(rootURI);

			// upload all files in the root folder:
			UploadUtility.listAll(root, filesToUpload);

			int numFiles = 0;
			URI serverDirURI = data.createServerDir();

			for(File f: filesToUpload) {
				// The fraction is taken before the counter is incremented. With 4 files it reports
				// 0, 0.25, 0.5 and 0.75, and never 1.0.
				fireUploadProgres(f.getName(), (double)numFiles++ / (double)filesToUpload.size());
				
				String name = f.getName();

				// The file's folder is made relative to the project root and placed under the
				// server dir. For example, root/Media/a.png ends up in executable_target/Media/.
				// The trailing slash on the server dir makes resolve append the path rather than
				// replace the last segment.
				URI pathURI = rootURI.relativize(f.getParentFile().toURI());
				pathURI = serverDirURI.resolve(pathURI);
				
				log.info("uploading file: " + pathURI + name);
				uploader.uploadFile(f, pathURI.getPath(), name);

				if(uploadCancelled) {
					fireUploadCancelled();
					return;
				}
			}
		} catch(Exception e) {
			fireUploadFailed(e);
			return;
		}

		fireUploadFinished();
	}

	/**
	 * Cancel the upload process.
	 */
	public void cancelUpload() {
		uploadCancelled = true;
		// If the thread is not running, run() will not report the cancel, so listeners are told
		// directly on the calling thread.
		if(!isAlive()){
			fireUploadCancelled();
		}
	}

	/**
	 * Add a process listener.
	 */
	public void addUploadProcessListener(UploadProcessListener l) {
		processListeners.add(l);
	}

	/**
	 * Remove a process listener.
	 */
	public void removeUploadProcessListener(UploadProcessListener l) {
		processListeners.remove(l);
	}

	/**
	 * Call to notify that the upload has finished.
	 */
	protected void fireUploadFinished() {
		// A synchronized list must be locked while iterating. Listeners run under this lock, so
		// add and remove from other threads wait until the notification ends.
		synchronized(processListeners) {
			for(UploadProcessListener l: processListeners) {
				l.uploadFinished();
			}
		}
	}

	/**
	 * Call by upload process to notify cancellation.
	 */
	protected void fireUploadCancelled() {
		synchronized(processListeners) {
			for(UploadProcessListener l: processListeners) {
				l.uploadCancelled();
			}
		}
	}

	/**
	 * Call by upload process to notify an exception and termination before finish.
	 */
	protected void fireUploadFailed(Exception e) {
		synchronized(processListeners) {
			for(UploadProcessListener l: processListeners) {
				l.uploadFailed(e);
			}
		}
	}

	/**
	 * Upload progress.
	 * @param done
	 */
	protected void fireUploadProgres(String filename, double done) {
		synchronized(processListeners) {
			for(UploadProcessListener l: processListeners) {
				l.uploadProgress(filename, done);
			}
		}
	}
}
