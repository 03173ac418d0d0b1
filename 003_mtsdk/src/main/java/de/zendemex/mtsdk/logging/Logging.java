package de.zendemex.mtsdk.logging;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Logging functionality, e.g. writing action messages to a zipped data file.
 * <p>
 * Usage:
 * <ol>
 * <li>Implement the interface {@link LoggingContextServiceProvider} and let that class return the
 * desired context; it can be loaded with {@link Logging#loadLoggingContextViaSpi(ClassLoader)}.
 * <li>Call {@link Logging#initLogger(String, LoggingContext, MtProject)} with a file name and the
 * context to initialise the logger.
 * </ol>
 * If the file name is null, the file name of the context is used.
 */
public class Logging {
    /**
     * When true, the "Logging to" info line is not written; warnings are still logged.
     */
    public static boolean QUIET_MODE = false;
    /**
     * Minimum free bytes on the target directory, default 5,000,000,000 (about 5 GB). It can be
     * changed with the system property "minLoggingFreeSpace".
     */
    private static final long MIN_FREE_SPACE = Long.getLong("minLoggingFreeSpace", 5000000000L);

    private static final Logger log = Logger.getLogger(Logging.class.getCanonicalName());

    /**
     * Relative log paths are moved into this directory. Only this one directory is created if
     * missing, so the user's home must already exist.
     */
    private static final File DEFAULT_DIR = new File(System.getProperty("user.home"), "log");
    private static final SimpleDateFormat LOG_FILE_NAME_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");
    private static final String DEFAULT_LOG_FILE_EXTENSION = ".csv";
    /**
     * Create a log file with all events that
     * happen in the user tests.
     * 
     * @param logFileNameWithPath e.g. the filename "/tmp/log.txt" will result
     * in a file "/tmp/log2014-07-10T121405.zip" containing the entry
     * "log2014-07-10T121405.txt". The string ".csv" is used as extension of
     * the entry (if there is no other extension) and the timestamp is
     * added before the extension. The extension of the zip file is ".zip".
     * Relative paths are written to the directory "log" in the user's home.
     */
    public static ActionMessageLogger initLogger(String logFileNameWithPath, LoggingContext context,
            MtProject project) {
        // An explicit file name takes precedence over the context's file name. The context may be
        // null.
        String fileName = logFileNameWithPath;
        if (fileName == null && context != null) {
            fileName = context.getFileName();
        }
        if (fileName == null) {
            // Null means nothing is logged. Callers must handle a null logger.
            return null;
        }
        PrintWriter logWriter = initLogWriter(fileName);
        if (null == logWriter) {
            return null;
        }
        ActionMessageLogger logger = new ActionMessageLogger(project);
        // The writer and context must be set before start().
        logger.setWriter(logWriter);
        if (null != context) {
            logger.setLoggingContext(context);
        }
        logger.start();
        return logger;
    }

    private static PrintWriter initLogWriter(String logFileNameWithPath) {
        File logFile = new File(logFileNameWithPath);
        // The zip entry gets only the bare file name with its timestamp, while the zip file keeps
        // the path. For example, "/tmp/log.txt" gives entry "log2014-07-10T121405.txt" and file
        // "/tmp/log2014-07-10T121405.zip".
        String logFileName = replaceFileExtensionAndAddDate(logFile.getName(), null);
        File zipFile = new File(replaceFileExtensionAndAddDate(logFile.getPath(), ".zip"));
        rememberLogFileForUnitTests = zipFile;
        if (!zipFile.isAbsolute()) {
            zipFile = new File(DEFAULT_DIR, zipFile.getName());
            if (!DEFAULT_DIR.exists() && !DEFAULT_DIR.mkdir()) {
                log.warning("Can not write to log file \"" + zipFile + "\" because \"" + DEFAULT_DIR
                        + "\" does not exist and mkdir failed.");
                return null;
            }
        }
        // The space check runs after the relocation, so it looks at the directory that is actually
        // written to.
        if (!enoughUsableSpace(zipFile)) {
            return null;
        }
        return wrapLogfileIntoZipStream(logFileName, zipFile);
    }

    public static File rememberLogFileForUnitTests;

    /**
     * @param path e.g. "foo.txt"
     * @param extension e.g. ".csv"
     * @return e.g. "foo2014-07-10T121405.csv"
     */
    static String replaceFileExtensionAndAddDate(String path, String extension) {
        // The last dot in the file name part of the path counts as the extension start. A name
        // without a dot, such as "log", becomes "log2014-07-10T121405.csv".
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex < Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar))) {
            dotIndex = -1;
        }
        String pathWithoutExtension = path;
        if (-1 != dotIndex) {
            pathWithoutExtension = path.substring(0, dotIndex);
            // A given extension replaces the existing one. Without one, the existing extension is
            // kept.
            if (null == extension) {
                extension = path.substring(dotIndex, path.length());
            }
        }
        if (null == extension) {
            extension = DEFAULT_LOG_FILE_EXTENSION;
        }
        return pathWithoutExtension + LOG_FILE_NAME_TIME_FORMAT.format(System.currentTimeMillis()) + extension;
    }

    private static PrintWriter wrapLogfileIntoZipStream(String logFileName, File zipFile) {
        ZipOutputStream out = null;
        PrintWriter logWriter = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            ZipEntry entry = new ZipEntry(logFileName);
            // Deflated entries do not need size and CRC up front, so the entry can be streamed.
            entry.setMethod(ZipEntry.DEFLATED);
            out.putNextEntry(entry);
            // Auto-flush makes each println push its text into the zip stream. The entry is only
            // complete once the writer is closed.
            logWriter = new PrintWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")), true);
        } catch (IOException e) {
            log.warning("Can not write to logfile: \"" + zipFile + "\": " + e);
            // On failure the stream is closed and a null writer is returned. initLogWriter passes
            // that null on to initLogger.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {}
            }
        }
        if (!QUIET_MODE) {
            log.info("Logging to: " + zipFile.getAbsolutePath());
        }
        return logWriter;
    }

    private static boolean enoughUsableSpace(File zipFile) {
        File dir = zipFile.getParentFile();
        if (dir.getUsableSpace() < MIN_FREE_SPACE) {
            log.warning("Will not write logfile to: \"" + dir + "\", because the usable space is only "
                    + dir.getUsableSpace() + " bytes.");
            return false;
        }
        return true;
    }

    public static LoggingContext loadLoggingContextViaSpi(ClassLoader classLoader) {
        ServiceLoader<LoggingContextServiceProvider> loader = ServiceLoader.load(LoggingContextServiceProvider.class,
                null == classLoader ? Logging.class.getClassLoader() : classLoader);
        // Only the first registered provider is used; any further ones are ignored.
        if (loader.iterator().hasNext()) {
            try {
                LoggingContextServiceProvider provider = loader.iterator().next();
                return provider.getLoggingContext();
            } catch (ServiceConfigurationError e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

}
