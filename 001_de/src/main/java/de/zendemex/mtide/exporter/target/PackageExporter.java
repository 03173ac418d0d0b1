package de.zendemex.mtide.exporter.target;

import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.ArtifactContext;
import de.zendemex.mtide.artifact.binding.ContentProvider;
import de.zendemex.mtide.artifact.binding.Info;
import de.zendemex.mtide.artifact.binding.InfoTranslation;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.artifact.binding.MediaFile;
import de.zendemex.mtide.artifact.binding.ObjectFactory;
import de.zendemex.mtide.artifact.binding.Property;
import de.zendemex.mtide.artifact.binding.SDK;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.LessCMSContext;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.MediaSource;
import de.zendemex.mtide.exporter.ExporterException;
import de.zendemex.mtide.exporter.ExporterUtility;
import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.binding.ExecRunDescription;
import de.zendemex.mtide.template.binding.ExecutableTarget;
import de.zendemex.mtide.template.binding.ExportAdapter;
import de.zendemex.mtide.template.binding.ExportTarget;
import de.zendemex.mtide.template.resolver.AdapterURIResolver;
import de.zendemex.mtide.util.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class PackageExporter {
	
    /** JSON files which should not be exported */
    private static final HashSet<String> JSON_EXCLUDES = 
      new HashSet<String>(Arrays.asList("system.json"));	
	
	private static Logger log = 
		Logger.getLogger(PackageExporter.class.getName());

	/**
	 * Export the project content data and media as a zip file.
	 * @param context stores an up to date project
	 * @param baseArtifact reference artifact for performing delta updates on
	 * media resources
	 * @throws ExporterException if the data could not be written
	 */
	public static void packageContentAndMedia(Context context, 
	  MTArtifact baseArtifact, File file, Progress progress)
	  throws ExporterException
	{
		log.info("packaging to "+file);
		
		// get baseArtifact context to omit media that is already there
		ArtifactContext baseContext = baseArtifact.getContext();
		// Media already listed in the base artifact's library are reused, not written again.
		List<MediaFile> mediaOmitList = baseContext.getMediaLibrary().getMediaFiles();
	
		// open zip file 
		List<ExportTarget> targets;
		try {
			targets = context.loadTemplate().getExportTargets();
		} catch (ContextException e1) {
			throw new ExporterException(e1);
		}
		ZipOutputStream out = null;
		try {
			FileOutputStream fout = new FileOutputStream(file);
			out = new ZipOutputStream(fout);
		} catch (FileNotFoundException e) {
			throw new ExporterException(e);
		}
		// Only the first export target decides about media; with no targets everything is
		// exported.
		boolean writeMediaFiles = targets.isEmpty() || targets.get(0).isIncludeMedia();
		// Project data gets the first tenth of the progress when media follow, otherwise all of
		// it.
		try {
			writeProjectDataForDataExport(context, out, targets.isEmpty() ? null : targets.get(0), 
			  writeMediaFiles ? progress.partition(0, 0.1).get(0) : progress);
			if(writeMediaFiles) {
				writeMediaFiles(context, mediaOmitList, out, progress.partition(0.1, 1).get(0));
			}
		} catch (ExporterException e) {
			try {
				out.close();
			} catch (IOException e2) {
				// the original failure is reported
			}
			throw e;
		}
		
		// close zip
		try {
			// Closing finishes the archive; without it the zip lacks its central directory and
			// cannot be read.
			out.close();
		} catch (IOException e) {
			throw new ExporterException(e);
		}
	}

	/**
	 * Export the project data and artifacts for executable SDKs as a zip file.
	 * @param context stores an up to date project
	 * @param template the template used for transformation
	 * @param target executable target which is used for the export
	 * @param baseArtifact reference artifact for performing delta updates on
	 * media resources
	 * @param apiRoot root location of the content definitions 
	 * @throws ExporterException if the data could not be written
	 */
	public static void packageExecutableTarget(Context context, Template template,
	  ExecutableTarget target, MTArtifact baseArtifact, String apiRoot, File file,
	  Progress progress)
	  throws ExporterException
	{
		log.info("exporting to "+file);
		
		// get baseArtifact context to omit media that is already there
		ArtifactContext baseContext = baseArtifact.getContext();
		List<MediaFile> mediaOmitList = baseContext.getMediaLibrary().getMediaFiles();
	
		// create program data
		MTArtifact artifactData = createArtifact(template, target, context, apiRoot);
		ArtifactContext artifactContext = artifactData.getContext();
		List<MediaFile> mediaList = artifactContext.getMediaLibrary().getMediaFiles();
		
		
		// open zip file 
		ZipOutputStream out = null;
		try {
			FileOutputStream fout = new FileOutputStream(file);
			out = new ZipOutputStream(fout);
		} catch (FileNotFoundException e) {
			throw new ExporterException(e);
		}
		
		// write project data
		try {
			progress.progress(0.05);
			writeSources(context, target, out);
			progress.progress(0.1);
			writeProjectDataForExecTarget(context, template, target, out);
			progress.progress(0.2);
			writeMediaFiles(context, target, mediaList, 
			  mediaOmitList, out, progress.partition(0.2, 1).get(0));
			writeArtifactXML(artifactData, out, "artifact.xml");
		} catch (ExporterException e) {
			try {
				out.close();
			} catch (IOException e2) {
				// the original failure is reported
			}
			throw e;
		}
		
		// close zip
		try {
			out.close();
		} catch (IOException e) {
			throw new ExporterException(e);
		}
		
	}

	/**
	 * Create and store the XML representation of a content project artifact
	 * @param artifactData the project data to be stored
	 * @param out the zip stream to store it to
	 * @param name the file name 
	 */
	protected static void writeArtifactXML(
	  MTArtifact artifactData, ZipOutputStream out, String name)
	  throws ExporterException
	{
		try {
			ZipEntry artifactEntry = new ZipEntry(name);
			// The artifact is written into the entry just opened; the next putNextEntry closes it.
			out.putNextEntry(artifactEntry);
			ArtifactFactory.storeArtifactData(artifactData, out);
		} catch(Exception e) {
			throw new ExporterException(e);
		}
	}
	
	/**
	 * Create the MT artifact object for a content project from current context
	 * and template parameters.
	 * @param template the template to get parameters from
	 * @param target the selected executable target
	 * @param context the context to get parameters from
	 * @param apiRoot root URL of the content API
	 * @return new artifact object
	 */
	protected static MTArtifact createArtifact(Template template, 
	  ExecutableTarget target, Context context, String apiRoot)
	{
		// set Artifact data
		String artifactName = template.getDescription().getName();
		MTArtifact artifactData = ArtifactFactory.createDefaultArtifactData(artifactName);
		
		ContentProvider contentProvider = artifactData.getContentProvider();
		contentProvider.setHref(apiRoot);
		
		// add properties from the context
		ArtifactContext artifactContext = artifactData.getContext();
		List<Property> propList = artifactContext.getProperties();
		// Artifacts produced here are always marked as version 3.
		artifactData.setArtifactversion(Integer.valueOf(3));
	
		ObjectFactory factory = new ObjectFactory();
		Map<String, String> props = context.getProperties();
		// Every context property is copied as a key/value pair.
		for(String key : props.keySet()) {
			Property p = factory.createProperty();
			p.setKey(key);
			p.setValue(props.get(key));
			propList.add(p);
		}
		
		// add info for executable target
		Info info_Target = new Info();
		InfoTranslation trans_en_Target = new InfoTranslation();
		trans_en_Target.setLang("EN");
		trans_en_Target.setCap("Target");
		trans_en_Target.setVal(target.getName());
		info_Target.getTranslations().add(trans_en_Target);
		artifactData.getInfos().add(info_Target);
		
		// set SDK data
		ExecRunDescription runDescription = target.getRunDescription();
		SDK sdk = artifactData.getSDK();
		String startup = runDescription.getExecutable();
		sdk.setStartup(startup);
		sdk.setArchitecture("Exec");
		List<String> args = sdk.getArguments();
		// Arguments are appended to the list the default artifact already holds.
		args.addAll(runDescription.getArguments());
	
		return artifactData;
	}
	
	private static enum ExportType { XML, JSON, ADAPTERS }
	
	/**
	 * Write the project data as XML, JSON and export adapter files, as
	 * selected by the export target
	 * @param exportTarget the export target selecting the data; if null all
	 * data is written
	 * @param progress progress object
	 * @throws ExporterException 
	 */
	private static void writeProjectDataForDataExport
	  (Context context, ZipOutputStream out, ExportTarget exportTarget, Progress progress)
	  throws ExporterException
	{
	    EnumSet<ExportType> types = EnumSet.noneOf(ExportType.class);
	    if (null == exportTarget || exportTarget.isIncludeXml()) types.add(ExportType.XML);
	    if (null == exportTarget || exportTarget.isIncludeJson()) types.add(ExportType.JSON);
	    if (null == exportTarget || exportTarget.isIncludeExportAdapters()) types.add(ExportType.ADAPTERS);
	    
	    // The parts are consumed in the order XML, JSON, adapters below; each selected type must
	    // take exactly one part so the counts match.
	    List<Progress> partitionedProgress = progress.equalPartition(types.size());
	    
	    if (types.contains(ExportType.XML)) {
	        addXmlContent(context, out, partitionedProgress.remove(0));
	    }
	    if (types.contains(ExportType.JSON)) {
	        addJsonContent(context, out, partitionedProgress.remove(0));
	    }
	    if (types.contains(ExportType.ADAPTERS)) {
	        addExportAdapterFiles(context, out, partitionedProgress.remove(0));
	    }
	}

    private static void addXmlContent(Context context, ZipOutputStream out,
      Progress progress) throws ExporterException {
        try {
            // create new entry in the zip file
            ZipEntry contentEntry = new ZipEntry("data.xml");
            out.putNextEntry(contentEntry);
            
            // load XML document tree
            ContentSource content = context.getContentDataSource();
    
            // export to the new entry using the default identity transform
            Transformer transform;
            // For LessCMS contexts the localizer rewrites media URLs below the root into "Media/"
            // paths; otherwise the document is copied unchanged.
            if(context instanceof LessCMSContext) {
                LessCMSContext lesscontext = (LessCMSContext)context;
                transform = TransformerFactory.newInstance().newTransformer(localizer(lesscontext.getRootURI().toString()));
            } else {
                transform = TransformerFactory.newInstance().newTransformer();           
            }
            transform.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(content.getDocument());
            StreamResult result = new StreamResult(out);
            transform.transform(source, result);
        } catch(Throwable t) {
            throw new ExporterException(t);
        }
        progress.progress(1);
    }

    private static void addJsonContent(Context context, ZipOutputStream out,
        Progress progress) throws ExporterException {
        try {
            Collection<URI> uris = context.getContentDataJsonURIs();
            HashSet<String> alreadyWritten = new HashSet<String>();
            progress.setSteps(uris.size());
            for (URI uri : uris) {
                String filename = uri.getPath();
                // Only the last path segment names the entry; when two URIs end in the same name
                // the first wins and the later ones are skipped but still count as a step.
                filename = filename.substring(filename.lastIndexOf('/') + 1);
                if (!alreadyWritten.contains(filename) && !JSON_EXCLUDES.contains(filename)) {
                    alreadyWritten.add(filename);
                    ZipEntry contentEntry = new ZipEntry(filename);
                    out.putNextEntry(contentEntry);
                    String body = context.getDownloadService().loadBody(uri.toURL()) ;
                    // Bodies are always stored as UTF-8.
                    out.write(body.getBytes("utf-8"));
                }
                progress.nextStep();
            }
        } catch(Throwable t) {
            throw new ExporterException(t);
        }
    }

    private static void addExportAdapterFiles(Context context,
        ZipOutputStream out, Progress progress) throws ExporterException {
        try {
            Template template = context.loadTemplate();
            progress.setSteps(template.getExportAdapters().size());
            
            for (ExportAdapter adapter : template.getExportAdapters()) {
                //create transform from the xslt
                URI xsltURI = template.resolveLocation(new URI(adapter.getXsltFile()));
                TransformerFactory tFactory = Template.createTransformFactory();
                
                // resolver base is the xslt directory with trailing slash
                String xsltBaseString = xsltURI.toString();
                // Base is the stylesheet's directory with its trailing slash, e.g.
                // "file:/t/adapters/a.xsl" gives "file:/t/adapters/".
                URI xsltBase = new URI(xsltBaseString.substring(0, xsltBaseString.lastIndexOf('/') + 1));
                tFactory.setURIResolver(new AdapterURIResolver(xsltBase));
                
                StreamSource transform = null;
                
                try {
                    transform = new StreamSource(xsltURI.toURL().openStream());
                    Transformer transformer = tFactory.newTransformer(transform);
                    
                    // create adapter export
                    String outFilename = adapter.getOutputFileName();
                    // "report" becomes "report.xml", and for Excel adapters also "report.xlsx".
                    if (!outFilename.endsWith(".xml")) {
                        outFilename += ".xml";
                    }
                    DOMSource source = new DOMSource(context.getContentDataSource().getDocument());
                    DOMResult transformResult = new DOMResult();
                    transformer.transform(source, transformResult);
                    // The intermediate XML is written unless an Excel adapter asks to exclude it.
                    if (!adapter.isExcel() || !adapter.isExcludeIntermediateXML()) {
                        out.putNextEntry(new ZipEntry(outFilename));
                        // A transformer without a stylesheet is the identity transform and only
                        // serializes the result tree.
                        Transformer copyTransformer = tFactory.newTransformer();                    
                        copyTransformer.transform(new DOMSource(transformResult.getNode()), new StreamResult(out));
                    }
                    
                    // create the excel export from the intermediate xml, if option set
                    if (adapter.isExcel()) {
                        out.putNextEntry(new ZipEntry(outFilename.replace(".xml", ".xlsx")));
                        out.write(new ExcelExport(transformResult.getNode(), outFilename.replace(".xml", "")).getByteArrayOfFile());
                    }
                    
                } finally {
                    // The stylesheet stream is closed even if the transform fails.
                    if (null != transform) {
                        transform.getInputStream().close();
                    }
                }
                progress.nextStep();
            }
        } catch(Throwable e) {
            throw new ExporterException(e);
        }
    }
	
	private static StreamSource localizer(String url_prefix) {
	  String xslt_transform = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
	  		"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\r\n" + 
	  		"\t<xsl:param name=\"prefix\" select=\"'"+url_prefix+"Media/'\"/>\r\n" + 
	  		"\t<xsl:template match=\"@*|node()\">\r\n" + 
	  		"\t  <xsl:copy>\r\n" + 
	  		"\t    <xsl:apply-templates select=\"@*|node()\"/>\r\n" + 
	  		"\t  </xsl:copy>\r\n" + 
	  		"\t</xsl:template>\r\n" + 
	  		"\t<xsl:template match=\"node()[starts-with(., $prefix) and count(./*) = 0]\">\r\n" + 
	  		"\t\t<xsl:element name=\"{local-name()}\">\r\n" + 
	  		"\t\t\t<xsl:value-of select=\"concat('Media/', substring-after(., $prefix))\"/>\r\n" + 
	  		"\t\t</xsl:element>\r\n" + 
	  		"\t</xsl:template>\r\n" +
	  		"\t<xsl:template match=\"//less/ftpHost\"/>\r\n" + 
	  		"\t<xsl:template match=\"//less/ftpUser\"/>\r\n" + 
	  		"\t<xsl:template match=\"//less/ftpPwd\"/>\r\n" + 
	  		"\t<xsl:template match=\"//less/ftpUrl\"/>\r\n" + 
	  		"</xsl:stylesheet>";
	  return new StreamSource(new StringReader(xslt_transform));
	}
	
	/**
	 * Write the project data transformed by an XSLT that expands all local
	 * media locations
	 * @throws ExporterException 
	 */
	private static void writeProjectDataForExecTarget
	  (Context context, Template template, ExecutableTarget target, ZipOutputStream out)
	  throws ExporterException
	{
		try {
			// load data
			ContentSource content = context.getContentDataSource();
			Document doc = content.getDocument();
			// The entry name comes from the target's compile description.
			String dataName = target.getCompileDescription().getProjectData().getTo();
		
			// create new entry in the zip file
			ZipEntry dataEntry = new ZipEntry(dataName);
			out.putNextEntry(dataEntry);
		
			// export to the new entry using the default identity transform
			Transformer transform;
			if(context instanceof LessCMSContext) {
				LessCMSContext lesscontext = (LessCMSContext)context;
				transform = TransformerFactory.newInstance().newTransformer(localizer(lesscontext.getRootURI().toString()));
			} else {
				transform = TransformerFactory.newInstance().newTransformer();			
			}
			// Set the indent option
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(out);
			transform.setOutputProperty(OutputKeys.INDENT, "yes");
			transform.transform(source, result);
		} catch(Throwable t) {
			throw new ExporterException(t);
		}
	}

	/**
	 * Write the media described by this media list into the zip output stream.
	 * @param context the context allowing access to media resources
     * @param omitList list of sources to ignore
     * @param progress progress object
	 * @throws ExporterException 
	 */
	private static void writeMediaFiles(Context context, 
	  List<MediaFile> omitList, ZipOutputStream out, Progress progress) 
	  throws ExporterException
	{
	    // Without a target, media go to the archive root and no media list is filled.
	    writeMediaFiles(context, null, null, omitList, out, progress);
	}
	  
	  
	/**
	 * Write the media described by this media list into the zip output stream.
	 * @param context the context allowing access to media resources
	 * @param target the target to take media paths from; may be null, in which
	 * case root is chosen. For export there should be a target
	 * @param mediaList list to which MediaFile objects for all media
	 * files are added; may be null
     * @param omitList list of MediaFile objects which specify the media
     * files to skip; may be null
     * @param progress progress object
	 * @throws ExporterException 
	 */
	private static void writeMediaFiles(Context context, 
	  ExecutableTarget target, List<MediaFile> mediaList, 
	  List<MediaFile> omitList, ZipOutputStream out, Progress progress) 
	  throws ExporterException
	{
		Set<String> omitSet = new HashSet<String>();
		if(omitList != null) {
	        for(MediaFile mf : omitList) {
	            omitSet.add(mf.getSrc());
	        }
		}
	
		String mediaFolder = "";
		if(target != null) {
			// The folder is prepended without a separator: "media/" plus "img/a.png" gives
			// "media/img/a.png", which normalize() also clears of "./" and "x/../" segments.
			mediaFolder = target.getCompileDescription().getMedia().getToDir();
		}
		byte[] buffer = new byte[1024*1024];
		
		// get media list
		MediaSource ms = null;
		try {
			ms = context.loadMediaList();
		} catch (ContextException e) {
			throw new ExporterException(e);
		}
	
		progress.setSteps(ms.getMediaList().size());

        for (URI mediaURI : ms.getMediaList()) {
	    
		    // create relative zip entry
		    URI entryNameURI = null;
		    try {
		        // A URI that cannot be built is logged and skipped without a progress step.
		        entryNameURI = new URI(mediaFolder + mediaURI.toString());
		        entryNameURI = entryNameURI.normalize();
		    } catch (URISyntaxException e) {
		        log.warning("error in media URI " + mediaFolder + mediaURI.toString());
		        continue;
		    }
	
		    MediaFile mediaFile = new MediaFile();
		    mediaFile.setSrc(mediaURI.toString());
		    mediaFile.setDst(entryNameURI.toString());
		    // Skipped media are listed too, so the resulting library names every media file.
		    if (mediaList != null) {
		      mediaList.add(mediaFile);
		    }
		
		    // if it is existing in the omitList, skip it
		    if (omitSet.contains(mediaFile.getSrc())) {
		    	log.info("omitting media source " + mediaFile.getSrc());
		    	continue;
		    }
		    
		    log.info("including media source " + mediaFile.getSrc());
	
		    // create media entry
		    ZipEntry entry = new ZipEntry(entryNameURI.toString());
		    // resolve media URI to this content location
	        mediaURI = context.resolveMediaURI(mediaURI);

	        try {
		        out.putNextEntry(entry);
	
		        // read media content and write it into the zip
		        InputStream mediaIn = mediaURI.toURL().openStream();
		        ExporterUtility.writeFromToUsingBuffer(mediaIn, out, buffer);
	        } catch(Throwable t) {
	            // A media file that cannot be read is only logged; the export continues with the
	            // next.
	            log.warning("could not load media file: " + t);
	        }
	        
	        progress.nextStep();
		}
	}
	
	/**
	 * Write zipped project sources to a zip stream.
	 * @throws ExporterException 
	 */
	private static void writeSources
	  (Context context, ExecutableTarget target, ZipOutputStream out)
	  throws ExporterException
	{
		byte[] buffer = new byte[16384];
		try {
			File source = null;
			try {
				source = context.loadExecutableSource(target);
			} catch(ZipException e) {
				// A ZipException while loading the sources leaves them out and the export
				// continues.
				log.info("packaging intermediate source zip: "+
				  e.getLocalizedMessage());
				return;
			}
			FileInputStream sourceIn = new FileInputStream(source);
			ZipInputStream sourceZipIn = new ZipInputStream(sourceIn);
					
			// The entries of the source archive are copied into the output archive.
			ExporterUtility.transferZipEntries(sourceZipIn, buffer, out);
		} catch(Throwable t) {
			throw new ExporterException(t);
		}
	}
	
}
