package de.zendemex.mtide.exporter.target;

import de.zendemex.mtide.artifact.binding.MediaFile;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.util.Progress;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Export media referenced by the content items of a scene graph.
 */
class ExportMediaVisitor 
	implements MtContainerVisitor {
	
	/** logging */
	private static final Logger log = 
		Logger.getLogger(ExportMediaVisitor.class.getName());
	
	/** the output stream */
	private ZipOutputStream out = null;
	
	/** buffer for input from and output to zip streams */
	private final byte buffer[] = new byte[10000];
	
	/** map notes media sources to their media entries */
	private final Map<URI, ZipEntry> sourceMap = new HashMap<URI, ZipEntry>();
	
	/** list of media used in the exported container */
	private List<MediaFile> mediaList = null;

	/** list of sources to omit */
	private final Map<String, MediaFile> omitSources = new HashMap<String, MediaFile>();
	
    /** list of destinations to omit */
    private final Set<String> omitDestinations = new HashSet<String>();
	
	/** set of sources already processed */
	private final Set<String> mediaLibrarySources = new HashSet<String>();
	
	/** the context allowing access to media resources and timestamps */
	private Context context = null;
	
	/** the progress object */
	private Progress progress;
	
	/** index for creation of identifiers */
	private int count = 1;
	
	/** only a dry run without saving content should be made */
	private boolean countOnly = false;

	/**
	 * Constructor
	 * @param out zip output stream
	 * @param context the project context which must have been loaded
	 * @param mediaList the list to which all encountered media source are added
	 * @param omitList existing media entries stored in this list are reused
	 * and not exported again
	 */
	public ExportMediaVisitor(ZipOutputStream out, Context context, 
			List<MediaFile> mediaList, List<MediaFile> omitList, Progress progress)
	{
		// The constructor takes ownership of none of these streams or lists; it only keeps
		// references, and mediaList is filled while the graph is visited.
		this.out = out;
		this.context = context;
		this.mediaList = mediaList;
		this.progress = progress;
		// Reuse entries are keyed by their relative source string, so a later entry with the same
		// source replaces an earlier one, while every destination is still recorded in
		// omitDestinations.
		for(MediaFile mf : omitList) {
			omitSources.put(mf.getSrc(), mf);
			omitDestinations.add(mf.getDst());
		}
	}	
	
	@Override
	public void visit(MtContainer container)
	{
		// create a URI editor and apply it to all media URIs at the 
		// current container
		final String id = container.getId();
		MtURIEditor editor = new MtURIEditor() {
			private int index = 0;
			
			@Override
			public URI editURI(URI uri)
			{
				try {
					// Name hints per container run id, id_1, id_2, and so on; for a container "c7"
					// with three media URIs they are "c7", "c7_1", "c7_2".
					String nameHint = id;
					if(index != 0)	// first resource gets unmodified id
						nameHint += "_"+index;
					URI newURI = processMedia(uri, nameHint);
					// The index grows only after processMedia succeeds, so a URI that fails leaves
					// its hint to the next URI.
					index++;
					return newURI;
				} catch (Exception e) {
					// On failure the original URI is returned, so the container keeps pointing at
					// its source instead of losing the reference.
					e.printStackTrace();
					log.warning("could not process media file "+uri+": "+e);
					return uri;
				}
			}
		};
			
        // Media of a container are processed before those of its children, so parents claim their
        // entries first.
        container.acceptMediaURIEditor(editor);
	
		// descend in children
		container.acceptForChildrenInFocusOrder(this); 	
	}

	/**
	 * Process an absolute media URI. Add corresponding entry to zipfile if not already
     * exported, return URI relative to the media file in the zip stream
	 * @param source input URI
	 * @param id name hint of the usage, used in log messages
     * @return relative URI for this resource inside the Zip archive, the source
     * itself on a dry run or for relative sources, or null if no destination is known
	 */
	public URI processMedia(URI source, String id)
		throws Exception
	{
		String dstString = null;
		if(!source.isAbsolute()) {
			log.warning("cannot process relative media location \""+source+"\" at "+id);
			return source;
		}
		
		// get source string relative to content location
		URI relSourceURI = context.relativizeMediaURI(source);
		String srcString = relSourceURI.toString();
		
		// check whether there exists a source with the same name in
		// the reuse list - then we do not export it again only if the
		// timestamps of these files are equal
		long timestamp = context.getResourceTimestamp(source);
		MediaFile oldMediaFile = omitSources.get(srcString);
		// A source is exported when it is not in the reuse list or its current timestamp is
		// unknown (-1); when both timestamps are known it is exported only if they differ, and
		// when only the old one is -1 the old entry is reused.
		boolean include = oldMediaFile == null || timestamp == -1;
		if(oldMediaFile != null) {
			long timestampOld = oldMediaFile.getTimestamp();
			if(timestamp != -1 && timestampOld != -1)
				include = timestamp != timestampOld;
		}
		// On a dry run, reused media are neither counted nor entered in sourceMap.
		if(countOnly && !include)
			return source;
		
		if(include) {
			// media file not yet included in zip archive
			ZipEntry mediaEntry = sourceMap.get(source);
			if(mediaEntry == null) {
				progress.nextStep();
				// count starts at 1 and grows by one per distinct exported source; a dry run
				// finding 3 new sources leaves getCount() at 4.
				count += 1;
				String dstName = createDstName(source.toString(), id, omitDestinations);
				mediaEntry = new ZipEntry(dstName);
				
				if(!countOnly) {
					// load data of the media file
					InputStream in;
					// File URIs are opened by path; every other scheme goes through
					// URL.openStream().
					if("file".equals(source.getScheme())) {
						in = new FileInputStream(
							  new File(source.getSchemeSpecificPart()));
					} else {
						in = source.toURL().openStream();
					}
					
					// add to zip stream as new entry
					try {
						out.putNextEntry(mediaEntry);
						int numRead = in.read(buffer);
						while(numRead != -1) {
							out.write(buffer, 0, numRead);
							numRead = in.read(buffer);
						}
						out.flush();
					} finally {
						// The input is closed even when writing the entry fails.
						in.close();
					}
					log.info("including media source "+srcString);
				}
				// Also recorded on a dry run, so repeated sources are counted only once.
				sourceMap.put(source, mediaEntry);
			}
			dstString = mediaEntry.getName();
		} else {
			// media file in reuse list
			dstString = oldMediaFile.getDst();
			log.info("omitting media source "+source);
		}
		
		// A dry run leaves the scene graph URIs unchanged and adds nothing to the media list.
		if(countOnly)
			return source;
		
		// Only sources the context could relativize get a media library entry, and each relative
		// source only once.
		if(!relSourceURI.equals(source) && !mediaLibrarySources.contains(srcString)) {
			// process media entry for the media library:
			MediaFile mf = new MediaFile();
			mf.setSrc(srcString);
			mf.setDst(dstString);
			mf.setTimestamp(timestamp);
			mediaList.add(mf);
			mediaLibrarySources.add(srcString);
		}
		
		// null only when a reused entry has no destination.
		return dstString != null ? URI.create(dstString) : null;
	}
	
	/**
	 * Create destination location and name from source location;
	 * the directory is derived from a hash of the source directory
	 * and the file name is the source file name
	 * @param sourceName source location and file name
	 * @param usageId identifier for usage of the resource in the content tree
	 * @param dstSet set of locations/names already in use at the destination
	 * @return destination file name below "Media/"
	 */
	public String createDstName(String sourceName, 
			String usageId, Set<String> dstSet)
	{
		File srcFile = new File(sourceName);
		File dirFile = srcFile.getParentFile();
		String srcName = srcFile.getName();
		
		// create unique hex string per source directory
		String dirName;
		// getParentFile() is null when the name has no separator.
		if(dirFile == null) {
			// we have no parent directory - use a fixed folder name
			dirName = "resources";
		} else {
			// Sources in one directory share a folder named by the hex hash of the parent path
			// string, e.g. "Media/<hex>/img.png".
			dirName = Integer.toHexString(srcFile.getParent().hashCode());
		}
		
		return "Media/"+dirName+"/"+srcName;
	}
	
	/**
	 * @return the number of files to store temporarily.
	 * May be called after the run of the exporter
	 */
	public int getCount()
	{
		// Starts at 1, so this is one more than the number of distinct exported sources.
		return count;
	}
	
	/**
	 * Set whether to execute a trial run to compute the count of processed 
	 * nodes without writing to the zip output stream
	 */
	public void setCountOnly(boolean countOnly)
	{
		this.countOnly = countOnly;
	}
	
}
