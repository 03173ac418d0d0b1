package de.zendemex.mtide.exporter.target;

import de.zendemex.mtide.MTIDEException;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.binding.ArtifactContext;
import de.zendemex.mtide.artifact.binding.ContentProvider;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.artifact.binding.MediaFile;
import de.zendemex.mtide.artifact.binding.Navigation;
import de.zendemex.mtide.artifact.binding.ObjectFactory;
import de.zendemex.mtide.artifact.binding.Property;
import de.zendemex.mtide.artifact.binding.Resources;
import de.zendemex.mtide.context.Context;
import de.zendemex.mtide.exporter.ExporterException;
import de.zendemex.mtide.exporter.ExporterUtility;
import de.zendemex.mtide.template.CompiledTemplate;
import de.zendemex.mtide.template.binding.Font;
import de.zendemex.mtide.template.binding.Resource;
import de.zendemex.mtide.util.Progress;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.typography.fonts.FontConfig;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Exports an extracted and compiled project to a distributable multi-touch application bundle with all additional
 * resources and a manifest file.
 *
 */
public class AppExporter {

  private static Logger log = Logger.getLogger(AppExporter.class.getName());

  /**
   * Uses a default baseArtifact and calls export on a file basis.
   */
  public static void export(CompiledTemplate compiled, Context context, File file, String omitSDKVersion,
                            String apiRoot, Progress progress)
    throws ExporterException {
    // A freshly created default artifact is the comparison base, so media, fonts, plugins and
    // resources are skipped only if this default data already lists them.
    MTArtifact emptyArtifact = ArtifactFactory.createDefaultArtifactData("emptyArtifact");
    export(compiled, context, file, emptyArtifact, omitSDKVersion, apiRoot, progress);
  }

  /** export the given compiled and extracted project to the file, comparing its media and resources with the ones
   * of the base artifact.
   * @param compiled
   * @param context
   * @param file - export location of the resulting application bundle
   * @param baseArtifact - the artifact to compare media and resources with
   * @param omitSDKVersion - if there is an sdkVersion to omit
   * @param apiRoot - the server host root to use for the contentProvider
   * @param progress - the progress to update when doing work
   * @throws ExporterException
   */
  public static void export(CompiledTemplate compiled, Context context, File file, MTArtifact baseArtifact,
                            String omitSDKVersion, String apiRoot, Progress progress)
    throws ExporterException {

    log.info("exporting to " + file);

    /* prepare media and resources base data */

    ArtifactContext baseContext = baseArtifact.getContext();
    // The base lists are only read, to decide what to skip; everything recorded for this export
    // goes into the new artifact's lists below.
    List<MediaFile> baseMedia = baseContext.getMediaLibrary().getMediaFiles();
    Resources baseResources = baseContext.getResources();

    /* create new artifact definition */
    MTArtifact artifactData = createArtifact(compiled, context, apiRoot, baseArtifact);
    ArtifactContext artifactContext = artifactData.getContext();
    // The media visitor and the plugin, font and resource writers append to these lists, and
    // artifact.xml is serialized from them at the end.
    List<MediaFile> media = artifactContext.getMediaLibrary().getMediaFiles();
    Resources resources = artifactContext.getResources();
    progress.progress(0.1);

    /* create export stream */
    ZipOutputStream out = null;
    // FileOutputStream creates or truncates the target file; an unwritable location ends the
    // export before anything else is written.
    try {
      FileOutputStream fout = new FileOutputStream(file);
      out = new ZipOutputStream(fout);
    } catch (FileNotFoundException e) {
      throw new ExporterException(e);
    }

    // the zip entries are written without compression
    out.setLevel(Deflater.NO_COMPRESSION);

    /* write media content */

    MtProject project = compiled.getProject();

    // The media pass reports into the first partition; the calls around it set the overall
    // progress to 0.1 before and 0.9 after.
    Progress p_media = progress.partition(0.1, 0.9).get(0);

    // Counting pass with no stream, no target media list and a no-op progress, so p_media knows
    // its step count before the writing pass reports against it.
    ExportMediaVisitor countVisitor = new ExportMediaVisitor(null, context, null, baseMedia, Progress.noOperationProgress);
    countVisitor.setCountOnly(true);
    project.acceptMtContainerVisitor(countVisitor);
    p_media.setSteps(countVisitor.getCount());

    // This pass writes the media entries and fills media, which is later written into
    // artifact.xml.
    ExportMediaVisitor expVisitor = new ExportMediaVisitor(out, context, media, baseMedia, p_media);
    project.acceptMtContainerVisitor(expVisitor);

    try {
      /* write mt scene */
      writeScene(out, project, "scene.xml");
      progress.progress(0.9);

      /* write plugins */
      writePlugins(compiled, out, context, resources, baseResources);
      progress.progress(0.92);

      /* write fonts */
      writeFonts(compiled, out, context, resources, baseResources);
      progress.progress(0.94);

      /* write resources like css, property and image files */
      writeResources(compiled, out, context, resources, baseResources);
      progress.progress(0.98);

      /* include runtime */
      writeRuntimeFiles(context, omitSDKVersion, artifactData, out);
      // Only now is artifactData complete: the writers above appended their resource entries and
      // writeRuntimeFiles set the SDK version, so artifact.xml must stay the last entry written.
      progress.progress(0.99);

      /* write artifact xml */
      writeArtifactXML(artifactData, out, "artifact.xml");
      progress.progress(1.0);
    } catch (ExporterException e) {
      try {
        out.close();
      } catch (IOException ignored) {
        // the original failure is reported
      }
      throw e;
    }

    /* close stream */
    try {
      // Closing writes the zip central directory; without it the bundle cannot be read as an
      // archive.
      out.close();
    } catch (IOException e) {
      throw new ExporterException(e);
    }
  }

  /**
   * Creates a new Artifact data model based on a baseArtifact and the provided parameters.
   * @param compiled
   * @param context
   * @param apiRoot
   * @param baseArtifact
   * @return
   */
  static MTArtifact createArtifact(CompiledTemplate compiled, Context context, String apiRoot, MTArtifact baseArtifact) {
    // Read the name from the template description
    String artifactName = compiled.getTemplate().getDescription().getName();
    // create a new default artifact data set
    MTArtifact artifact = ArtifactFactory.createDefaultArtifactData(artifactName);
    // Store project ID from the context information
    artifact.setProjectId(context.getProjectId());

    // Store the project name from the context information
    String projectName = context.getProjectName();
    // A null or empty project name is stored as "no name".
    if(projectName == null || projectName.isEmpty()) {
      projectName = "no name";
    }
    artifact.setName(projectName);

    // Write the provided apiRoot to the artifact
    ContentProvider contentProvider = artifact.getContentProvider();
    // apiRoot is stored as given, null included.
    contentProvider.setHref(apiRoot);

    // Prepare references to the new/default artifact
    ArtifactContext artifactContext = artifact.getContext();
    List<Property> propList = artifactContext.getProperties();
    ObjectFactory factory = new ObjectFactory();

    // Add all the properties of the context
    addProperties(context, propList, factory);

    // If multi-tree is supported, add the navigation trees and keep the user selected tree of the base artifact
    if (Boolean.TRUE.equals(compiled.getTarget().isMultiTreeSupport())) {
      addNavigation(context, baseArtifact, artifact, factory);
    }

    Document optionsDocument = compiled.getOptionsDocument();
    // Options are set only when the compiled template has an options document.
    if (null != optionsDocument) {
      artifact.setOptions(
          ArtifactFactory.unmarshalOptionsDocument(optionsDocument));
    }

    return artifact;
  }

  /**
   * Turns each ObjectTree element of the context's navigation trees into a Navigation.Tree. If the
   * trees cannot be read, this logs and returns before any navigation is set on the artifact.
   */
  private static void addNavigation(Context context, MTArtifact baseArtifact, MTArtifact artifact, ObjectFactory factory) {



    Document trees;
    try {
      trees = context.getNavigationTrees().getDocument();
    } catch (MTIDEException e) {
      log.severe("Could not add navigation trees to artifact!");
      e.printStackTrace();
      return;
    }
    NodeList objectTrees = trees.getElementsByTagName("ObjectTree");
    Navigation n = factory.createNavigation();
    artifact.setNavigation(n);
    // get the currently selected nav tree from the base artifact if any
    if(null != baseArtifact.getNavigation() && null != baseArtifact.getNavigation().getUserSelectedId()) {
      n.setUserSelectedId(baseArtifact.getNavigation().getUserSelectedId());
    }
    for (int i=0; i < objectTrees.getLength(); i++) {
      Node o =  objectTrees.item(i);
      Navigation.Tree t = factory.createNavigationTree();
      n.getTree().add(t);
      // Only child nodes named id, isDefault and tag are read; a tree missing one of them keeps
      // that field unset.
      for (int j=0; j < o.getChildNodes().getLength(); j++) {
        Node c = o.getChildNodes().item(j);
        // store tree info
        String nodeName = c.getNodeName();
        if ("id".equals(nodeName)) {
          // The id text must be a plain integer; any other text throws NumberFormatException,
          // which is not caught here and ends the export.
          t.setId(new BigInteger(c.getTextContent()));
        }
        if ("isDefault".equals(nodeName)) {
          // Only the exact text "1" marks the default tree; "true" or " 1" count as false.
          t.setDefault("1".equals(c.getTextContent()));
        }
        if ("tag".equals(nodeName)) {
          t.setName(c.getTextContent());
        }
      }
    }
  }

  /**
   * Adds one Property per context entry, in the map's iteration order.
   */
  private static void addProperties(Context context, List<Property> propList, ObjectFactory factory) {
    Map<String, String> props = context.getProperties();
    for (String key : props.keySet()) {
      Property p = factory.createProperty();
      p.setKey(key);
      p.setValue(props.get(key));
      propList.add(p);
    }
  }

  /**
   * Write the serialized artifact xml file into the current Zip stream with a given name.
   * @param artifactData
   * @param out
   * @throws ExporterException
   */
  static void writeArtifactXML(MTArtifact artifactData, ZipOutputStream out, String name) throws ExporterException {
    try {
      ZipEntry artifactEntry = new ZipEntry(name);
      // Each writer leaves its entry open; the next putNextEntry or the final close finishes it.
      out.putNextEntry(artifactEntry);
      ArtifactFactory.storeArtifactData(artifactData, out);
    } catch (Exception e) {
      throw new ExporterException(e);
    }
  }


  /**
   * get the runtime archive from the context and write its entries into the
   * current zip stream.
   * @param context
   * @param omitSDKVersion
   * @param artifactData
   * @param out
   * @throws ExporterException
   */
  static void writeRuntimeFiles(Context context, String omitSDKVersion, MTArtifact artifactData, ZipOutputStream out) throws ExporterException {
    // One buffer is reused for every entry copied from the runtime archive.
    byte[] buffer = new byte[1024];
    try {
      String runtimeVersion = context.getRuntimeVersion();
      // The SDK version is recorded even when the runtime files are omitted, and is null if the
      // context has none.
      artifactData.getSDK().setVersion(runtimeVersion);
      // The runtime is copied only for a non-null version different from omitSDKVersion: with both
      // "x" it is omitted, and a null omitSDKVersion never omits a known version.
      if (runtimeVersion != null && !runtimeVersion.equals(omitSDKVersion)) {
        File runtimeArchive = context.loadRuntimeArchive();
        log.info("including app runtime files with version " + runtimeVersion);
        FileInputStream sdkIn = new FileInputStream(runtimeArchive);
        ZipInputStream sdkZipIn = new ZipInputStream(sdkIn);
        try {
          ExporterUtility.transferZipEntries(sdkZipIn, buffer, out);
        } finally {
          sdkZipIn.close();
        }
      } else {
        log.info("app runtime with version " + runtimeVersion + " is omitted");
      }
    } catch (Exception e) {
      throw new ExporterException(e);
    }
  }

  /**
   * writes all additional resources used in a template as they are. Resources are considered for export if they either
   * changed in their time stamps or have not been included in the baseResources.
   *
   * @param compiled
   * @param out
   * @param context
   * @param newResources the new resources to build
   * @param baseResources the base resources imported to compare with
   */
  static void writeResources(CompiledTemplate compiled, ZipOutputStream out, Context context, Resources newResources, Resources baseResources) {

    // create map to look up a base resource by its source location
    Map<String, MediaFile> baseResourceMap = ExporterUtility.createResourceSourceMap(baseResources);

    // fetch list of new resources and work on
    List<MediaFile> newResourceList = newResources.getResourceFiles();

    byte[] buffer = new byte[1024];

    for (Resource resource : compiled.getResources()) {
      String fileName = resource.getFile();

      MediaFile mf = baseResourceMap.get(fileName);
      URI resourceURI = null;
      // -1 stands for an unknown time stamp, whether the context has none or the file name is not
      // a valid URI.
      long timestamp = -1;
      try {
        resourceURI = URI.create(fileName);
        timestamp = context.getResourceTimestamp(resourceURI);
      } catch (Exception e) {
        log.warning("could not create font time stamp from " +  resourceURI+ ": " + e);
      }

      // check if the resource has changed since the last time we created the resources xml
      // Resources with missing time stamps are always exported. Also new resources do not have an old time stamp at all.
      boolean include = mf == null || timestamp == -1 || mf.getTimestamp() == -1;
      if (mf != null) {
        long timestampOld = mf.getTimestamp();

        // Resources with a new time stamp or without time stamps at all are exported.
        if (timestamp != -1 && timestampOld != -1) {
          include = timestamp != timestampOld;
        }
      }

      if (include) {
        ZipEntry resourceEntry = new ZipEntry(fileName);
        try {
          out.putNextEntry(resourceEntry);
          URI resLoc = compiled.getTemplate().resolveLocation(fileName);
          InputStream in = resLoc.toURL().openStream();
          try {
            ExporterUtility.writeFromToUsingBuffer(in, out, buffer);
          } finally {
            in.close();
          }
        } catch (Exception ex) {
          log.warning("cannot export resource " + fileName + ": " + ex);
          // Skipping here also skips registration, so a resource that failed to export is not
          // listed in artifact.xml.
          continue;
        }
        log.info("exported resource " + fileName);
      } else {
        log.info("omitted resource " + fileName);
      }
      // always register the resources, even when not changed!
      MediaFile rf = new MediaFile();
      rf.setSrc(fileName);
      rf.setDst(fileName);
      rf.setTimestamp(timestamp);
      newResourceList.add(rf);
    }
  }


  /**
   * write all fonts to the artifact if their timestamps have changed or they have not been exported before.
   * Changed content without a new time stamp can not be handled by this!
   * @param compiled
   * @param out
   * @param context
   * @param newResources the new resources to build
   * @param baseResources the base resources imported to compare with
   */
  static void writeFonts(CompiledTemplate compiled, ZipOutputStream out, Context context, Resources newResources, Resources baseResources) {

    // create map to look up a base resource by its source location
    Map<String, MediaFile> baseResourceMap = ExporterUtility.createResourceSourceMap(baseResources);

    // fetch list of new resources and work on
    List<MediaFile> newResourceList = newResources.getResourceFiles();

    byte[] buffer = new byte[1024];

    Map<Font, File> fontMap = compiled.getFonts();

    for (Font f : fontMap.keySet()) {
      // check if the resource is new
      MediaFile mf = baseResourceMap.get(f.getFile());
      // URI to load the file from
      URI fontURI = null;
      // last modified time stamp of the font file
      long timestamp = -1;
      // try to get the current time stamp of the font file
      try {
        // Like resources, the time stamp comes from the font's source path; the bytes come from
        // the File in fontMap.
        fontURI = URI.create(f.getFile());
        timestamp = context.getResourceTimestamp(fontURI);
      } catch (Exception e) {
        log.warning("could not create font time stamp from " +  fontURI+ ": " + e);
      }

      // check if the font file has changed since the last time we created the resources xml
      // Fonts with missing time stamps are always exported. Also new Fonts do not have an old time stamp at all.
      boolean include = mf == null || timestamp == -1 || mf.getTimestamp() == -1;
      if (mf != null) {
        long timestampOld = mf.getTimestamp();

        // Resources with a new time stamp or without time stamps at all are exported.
        if (timestamp != -1 && timestampOld != -1) {
          include = timestamp != timestampOld;
        }
      }

      // Determine the location of the font in SDK
      String fontFileName = f.getFamily();
      if(f.isBold() && f.isItalic()) {
        fontFileName += "z";
      } else if(f.isBold()) {
        fontFileName += "b";
      } else if(f.isItalic()) {
        fontFileName += "i";
      }
      // guess font file suffix
      String suffix = "";
      // Matching uses the lowercased file name, so "A.TTF" matches ".ttf"; with no match the entry
      // name has no suffix.
      for (String fontSuffix : FontConfig.FONT_SUFFIXES) {
        if (f.getFile().toLowerCase().endsWith(fontSuffix)) {
          suffix = fontSuffix;
          break;
        }
      }
      String entryName = "Media/fonts/" + fontFileName + suffix;
      // copy marked fonts to new version dir
      if (include) {
        // Two fonts of the same family and style map to the same entry name; ZipOutputStream
        // rejects the duplicate, so the second is logged and not registered.
        ZipEntry fontEntry = new ZipEntry(entryName);
        File fontFile = fontMap.get(f);
        try {
          out.putNextEntry(fontEntry);
          InputStream in = new FileInputStream(fontFile);
          try {
            ExporterUtility.writeFromToUsingBuffer(in, out, buffer);
          } finally {
            in.close();
          }
        } catch (Exception e) {
          log.warning("cannot export font file: " + f.getFile() + ": " + e);
          continue;
        }
        log.info("exported font " + fontEntry.getName());
      } else {
        log.info("omitted font " + entryName);
      }
      // always register the resources, even when not changed!
      MediaFile rf = new MediaFile();
      rf.setSrc(f.getFile());
      rf.setDst(entryName);
      rf.setTimestamp(timestamp);
      newResourceList.add(rf);
    }
  }

  /**
   * write all used plugin jars of the compiled project to the artifact.
   * Plugins that have not changed since the base artifact was built are only exported in the resource list.
   * @param compiled
   * @param out
   * @param context
   * @param newResources the new resources to build
   * @param baseResources the base resources imported to compare with
   */
  static void writePlugins(CompiledTemplate compiled, ZipOutputStream out, Context context, Resources newResources, Resources baseResources) {

    Map<String, MediaFile> baseResourceMap = ExporterUtility.createResourceSourceMap(baseResources);

    // fetch list of new resources and work on
    List<MediaFile> newResourceList = newResources.getResourceFiles();

    byte[] buffer = new byte[1024];

    Map<String, URL> plugins = compiled.getPluginJars();

    for (String plugin : plugins.keySet()) {
      // check if the resource has been added since the last time we created the resources xml
      MediaFile mf = baseResourceMap.get(plugin);

      URL pluginURL = plugins.get(plugin);
      URI pluginURI = null;
      long timestamp = -1;
      try {
        // A plugin key that is not a valid URI leaves timestamp at -1, so that plugin is written
        // on every export.
        pluginURI = URI.create(plugin);
        timestamp = context.getResourceTimestamp(pluginURI);
      } catch (Exception e) {
        log.warning("could not create plugin time stamp from " +  pluginURL + ": " + e);
      }

      // check if the resource has changed since the last time we created the resources xml
      // Resources with missing time stamps are always exported. Also new resources do not have an old time stamp at all.
      boolean include = mf == null || timestamp == -1 || mf.getTimestamp() == -1;
      if (mf != null) {
        long timestampOld = mf.getTimestamp();

        // Resources with a new time stamp or without time stamps at all are exported.
        if (timestamp != -1 && timestampOld != -1) {
          include = timestamp != timestampOld;
        }
      }

      // With no '/' lastIndexOf returns -1 and the whole key is used; "lib/foo" becomes
      // "plugin/foo.jar".
      int nameIndex = plugin.lastIndexOf('/');
      String name = plugin.substring(nameIndex + 1);
      // make sure the entry name ends with .jar
      if (!name.endsWith(".jar")) {
        name += ".jar";
      }
      String entryName = "plugin/" + name;
      if (include) {
        ZipEntry pluginEntry = new ZipEntry(entryName);
        try {
          out.putNextEntry(pluginEntry);
          // Content is read from the URL in the map; the key is used only for comparison, the time
          // stamp and the entry name.
          InputStream in = pluginURL.openStream();
          try {
            ExporterUtility.writeFromToUsingBuffer(in, out, buffer);
          } finally {
            in.close();
          }
        } catch (Exception e) {
          log.warning("cannot export plugin jar file: " + name + ": " + e);
          continue;
        }
        log.info("exported plugin jar " + pluginEntry.getName());
      } else {
        log.info("omitting plugin " + plugin + " since its timestamp did not change: " + timestamp );
      }
      // always register the resources, even when not changed!
      MediaFile rf = new MediaFile();
      rf.setSrc(plugin);
      rf.setDst(entryName);
      rf.setTimestamp(timestamp);
      newResourceList.add(rf);
    }
  }

  /**
   * write an mt scene into the output stream.
   *
   * @param out   - output stream
   * @param project - project to generate the scene from
   * @param name  - scene file name
   * @throws ExporterException
   */
  static void writeScene(ZipOutputStream out, MtProject project, String name)
    throws ExporterException {

    ZipEntry sceneEntry = new ZipEntry(name);
    try {
      // The XML is serialized straight into the open scene entry with the default transformer
      // output settings.
      out.putNextEntry(sceneEntry);

      MtXmlGenerator generator = new MtXmlGenerator();
      Document doc = generator.generateMtXml(project);
      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(out);
      // serialize the scene document into the stream
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer tranformer = tf.newTransformer();
      tranformer.transform(source, result);
    } catch (Throwable e) {
      throw new ExporterException(e);
    }
  }


}
