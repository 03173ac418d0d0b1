/*
 * Starts an MT SDK application in a separate Java VM from the app's install directory. The command
 * line is built in a fixed order: the VM executable, custom VM options, a GC logging flag, -jar
 * with the startup jar, an optional -p list of plugin jars, -u, touch input flags chosen from the
 * stored touch source, then custom launch arguments. When a LogSink is given, the full command,
 * the working directory and the app runtime manifest are written to it before the process starts.
 */
package de.zendemex.mtide.launcher.components.impl;

import de.zendemex.mtide.artifact.binding.MediaFile;
import de.zendemex.mtide.launcher.LogSink;
import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.Config;
import de.zendemex.mtide.launcher.components.Launchable;
import de.zendemex.mtide.launcher.exceptions.LaunchException;
import de.zendemex.mtide.launcher.utils.JVMUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MTSDKLaunchable implements Launchable {

    private final String workingDir;
    private final String startupJar;
    private final App app;
    private final Config config;

    MTSDKLaunchable(String workingDir, String startupJar, App app, Config config) {
        this.workingDir = workingDir;
        this.startupJar = startupJar;
        this.app = app;
        this.config = config;
    }

    @Override
    public String getWorkingDir() {
        return workingDir;
    }

    @Override
    public Process launch(LogSink logging) throws LaunchException {
        String[] env = null;

        // An empty VM path falls back to JVMUtils.JVM_PATH, and to a bare "java" resolved by the
        // system if that is empty too.
        String pathToVM = app.getPathToVM().trim();
        if (pathToVM.equals("")) {
            if (!JVMUtils.JVM_PATH.isEmpty()) {
                pathToVM = JVMUtils.JVM_PATH;
            } else {
                pathToVM = "java";
            }
        }

        List<String> argv = new ArrayList<String>();

        argv.add(pathToVM);

        String customVMArgs = app.getCustomVMArgs().trim();
        if (customVMArgs.length() > 0) {
            // Options are split on single spaces, so an argument containing a space cannot be
            // passed this way.
            for (String arg : customVMArgs.split(" ")) {
                argv.add(arg);
            }
        }

        argv.add("-XX:+PrintGCDetails");
        argv.add("-jar");
        // startup init directly
        if (startupJar != null) {
            argv.add(startupJar);
        } else {
            // Without a startup jar, this default path is resolved against the working directory.
            argv.add("bin/mtsdkinit.jar");
        }

        // gather plugin jars and pass them to the mt sdk init
        String pluginArgString = "";
        // Every resource whose destination starts with "plugin" and ends with ".jar" is resolved
        // against the working directory; plugin/a.jar and plugin/b.jar become
        // "<dir>/plugin/a.jar,<dir>/plugin/b.jar".
        for (MediaFile f : app.getArtifact().getContext().getResources().getResourceFiles()) {
            String filename = f.getDst();
            if (filename.startsWith("plugin")
                    && filename.endsWith(".jar")) {

                File file = new File(workingDir + File.separator + filename);
                pluginArgString += file.getAbsolutePath() + ",";

            }
        }
        // With no plugin jars the -p option is left out entirely.
        if (!pluginArgString.isEmpty()) {
            pluginArgString = pluginArgString.substring(0, pluginArgString.length() - 1); // remove trailing comma

            argv.add("-p");
            argv.add(pluginArgString);
        }

        argv.add("-u");
        String touchsrc = config.loadString(app.getConfigPrefix() + "mtsdk.touchsrc", "wt");

        // wt adds -h -w, mouse adds neither flag, and any other value, such as tuio, adds -h -t;
        // wt is assumed when nothing is stored.
        if (touchsrc.equals("wt")) {
            argv.add("-h");
            argv.add("-w");
        } else if (!touchsrc.equals("mouse")) {
            argv.add("-h");
            argv.add("-t");
        }
        String customArgs = app.getCustomLaunchArgs().trim();
        if (customArgs.length() > 0) {
            for (String arg : customArgs.split(" ")) {
                argv.add(arg);
            }
        }

        // Built only for the log; each part is preceded by a space, so the line starts with one.
        String argvLine = ""; //$NON-NLS-1$
        for (String s : argv) {
            argvLine += " " + s; //$NON-NLS-1$
        }

        if (logging != null) {
            logging.put("Starting: " + argvLine + "\n");
            logging.put("Working Dir: " + workingDir + "\n");

            addAppRuntimeManifest(logging);
        }

        try {
            // A null environment makes the VM inherit the launcher's environment.
            return Runtime.getRuntime().exec(argv.toArray(new String[0]), env, new File(workingDir));
        } catch (IOException e) {
            // The IOException is kept as the cause.
            throw new LaunchException(e);
        }
    }

    private void addAppRuntimeManifest(LogSink logging) {
        // Read from the app runtime inside the working directory.
        File metaInf = new File(this.workingDir + "/appRuntime/META-INF/MANIFEST.MF");
        if (metaInf.canRead()) {
            Scanner scanner = null;
            try {
                scanner = new Scanner(metaInf);
                while (scanner.hasNextLine()) {
                    logging.put(scanner.nextLine() + "\n");
                }
            } catch (FileNotFoundException e) {
                // A file that disappears between the readability check and opening is reported the
                // same way as an unreadable one.
                couldNotReadManifestError(logging, metaInf);
            } finally {
                if (null != scanner)
                    scanner.close();
            }
        } else {
            couldNotReadManifestError(logging, metaInf);
        }
    }

    private void couldNotReadManifestError(LogSink logging, File metaInf) {
        logging.put("Could not read manifest file: " + metaInf.toString() + "\n");
    }
}
