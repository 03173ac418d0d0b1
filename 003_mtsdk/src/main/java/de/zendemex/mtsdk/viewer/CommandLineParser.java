/*
 * Turns command-line arguments into settings on a Builder that the caller later builds into a
 * viewer. Each option is a constant of a private enum that registers itself once into a shared
 * static Options set and knows how to apply its value to the builder. The constructor parses with
 * GnuParser and applies every option present in enum declaration order. It then enables default
 * inputs when no input flag was given, and finally loads exactly one scene file, which is the
 * default file in the working directory if none is named. Parse and value errors print usage and
 * end the process with status 1.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.canvas.CanvasFactory;
import de.zendemex.mtsdk.input.tuio.TuioTransform;
import de.zendemex.mtsdk.mtos.MarkerContainer;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;

/**
 * Parses command line arguments and invokes corresponding actions of the related {@link Builder}.
 */
public class CommandLineParser {

    /**
     * True when the os.name property starts with "windows" in any letter case. It is used only to
     * choose the WinTouch setting when no input flag is given.
     */
    static final boolean WIN_TOUCH_ENABLED_DEFAULT = System.getProperty("os.name").toLowerCase().startsWith("windows");

    public static final String DEFAULT_FILE = "scene.xml";

    /**
     * We simply apply the given {@link ViewerOption}'s on the {@link Builder}, which then {@code build()}'s the
     * {@link Viewer} instance later.
     */
    private Builder builder = new Builder();

    /**
     * The generated command line parser.
     */
    private static final Options options = new Options();

    /**
     * The parsed arguments.
     */
    private CommandLine parsed;

    /**
     * You need to add all supported options to {@link #options} so the command line parameters are properly parsed.
     * We use the enum constants to store the option data and to apply them to {@link #builder}.
     */
    static {
        // Runs once at class load, so the shared options are complete before any constructor
        // parses arguments.
        generateOptions();
    }

    /**
     * Each constant holds its short name, long name and help text. Constants override buildOption
     * to declare an argument and processValue to act on the builder. Declaration order is also the
     * order in which options are applied, so PLUGINS comes before EXTRAPROJECT. This ordering
     * means the plugin URLs are set before the first projectFromUri call creates and caches the
     * plugin class loader.
     */
    private static enum ViewerOption {
        LOGFILE('l', "logfile", "log to < file>") {
                    protected void buildOption(OptionBuilder b) {
                        // OptionBuilder is configured through static calls, so the parameter is
                        // unused. The settings accumulate in OptionBuilder until create is called
                        // in addOption.
                        OptionBuilder.hasArg();
                        OptionBuilder.withArgName("file");
                    }

                    protected void processValue(String value, Builder builder) {
                        builder.logFile(value);
                    }
                },
        TUIO('t', "tuio", "enable tuio input, disables all other inputs unless explicitly enabled.") {
                    // Flag options take no argument, so the value passed here is ignored.
                    protected void processValue(String value, Builder builder) {
                        builder.tuioInput(true);
                    }
                },
        WINTOUCH('w', "wintouch", "enable WinTouch input, disables all other inputs unless explicitly enabled.") {
                    protected void processValue(String value, Builder builder) {
                        builder.winTouchInput(true);
                    }
                },
        MOUSE('m', "mouse", "enable mouse input, disables all other inputs unless explicitly enabled.") {
                    protected void processValue(String value, Builder builder) {
                        builder.mouseInput(true);
                    }
                },
        UNDECORATED('u', "undecorated", "disable window decoration") {
                    protected void processValue(String value, Builder builder) {
                        builder.undecorated(true);
                    }
                },
        HIDECURSOR('h', "hidecursor", "hide mouse cursor") {
                    protected void processValue(String value, Builder builder) {
                        builder.hideCursor(true);
                    }
                },
        NAME('n', "name", "<name> of the viewer for the frames title") {
                    protected void buildOption(OptionBuilder b) {
                        OptionBuilder.hasArg();
                        OptionBuilder.withArgName("name");
                    }

                    protected void processValue(String value, Builder builder) {
                        builder.title(value);
                    }
                },
        GEOMETRY('g', "geometry", "where <geometry> is of the form "
                + "<width>x<height>+<posX>+<posY>. Sets the project and viewers "
                + "dimension to <width>x<height> and positions the viewer at "
                + "(<posX>, <posY>) " + "on the screen.") {
                    protected void buildOption(OptionBuilder b) {
                        OptionBuilder.hasArg();
                        OptionBuilder.withArgName("geometry");
                    }

                    // For example, "800x600+10+20" sets width 800, height 600, posX 10 and posY
                    // 20, with fractions cut off by the int casts. A missing position defaults to
                    // 0, so "800x600" also places the window at (0, 0).
                    protected void processValue(String value, Builder builder) {
                        String exceptionString = "value of \"" + this.longOption + "\" \"" + value + "\" is not of the form <width>x<height>+<posX>+<posY>";
                        Rectangle2D geometry = parseGeometryOptionVlaue(value, exceptionString);
                        builder.width((int) geometry.getWidth());
                        builder.height((int) geometry.getHeight());
                        builder.posX((int) geometry.getX());
                        builder.posY((int) geometry.getY());
                    }
                },
        PLUGINS('p', "plugins", "adds plugin jar files as comma separated list") {
                    protected void buildOption(OptionBuilder b) {
                        OptionBuilder.hasArg();
                    }

                    protected void processValue(String value, Builder builder) {
                        // Each entry is a file path, and relative paths resolve against the
                        // working directory. Entries whose URL conversion fails are reported on
                        // stderr and skipped. A repeated call replaces the earlier plugin list.
                        String[] parts = value.split(",");
                        List<URL> urlList = new LinkedList<URL>();
                        for (String urlStr : parts) {
                            File plFile = new File(urlStr);
                            URL plURL;
                            try {
                                plURL = plFile.toURI().toURL();
                            } catch (MalformedURLException e) {
                                System.err.println("cannot parse plugin url " + urlStr);
                                continue;
                            }
                            urlList.add(plURL);
                        }
                        URL[] plugins = new URL[urlList.size()];
                        urlList.toArray(plugins);
                        builder.setPlugins(plugins);
                    }
                },
        EXTRAPROJECT('x', "extra", "<extra> comma separated list of URIs" + " of additional projects to switch upon") {
                    protected void buildOption(OptionBuilder b) {
                        OptionBuilder.hasArg();
                        OptionBuilder.withArgName("extra");
                    }

                    protected void processValue(String value, Builder builder) {
                        // Each URI is parsed and appended to the builder's project list. The scene
                        // file loaded later by readSceneFile is appended last, and the builder
                        // treats the last project as the default, so these become the extra switch
                        // targets.
                        String[] uris = value.split(",");
                        for (int i = 0; i < uris.length; i++) {
                            builder.projectFromUri(uris[i]);
                        }
                    }
                },
        /**
         * The help text lists the enum constants: brackets and spaces are stripped from
         * Arrays.toString, and the commas become " | ".
         */
        RENDERING_BACKEND('b', "renderBackend", "<renderBackend>=" + Arrays.toString(CanvasFactory.RenderBackends.values()).toString().replaceAll("[\\[\\] ]", "").replace(",", " | ") + ". The name of render backend.") {
                    protected void buildOption(OptionBuilder b) {
                        OptionBuilder.hasArg();
                        OptionBuilder.withArgName("renderBackend");
                    }

                    protected void processValue(String value, Builder builder) {
                        builder.renderBackendName(value);
                    }
                },
        ROTATION_OFFSET('r', "rotationOffset", "<rotationOffset> rotation offset of tangible objects") {
                    protected void buildOption(OptionBuilder b) {
                        OptionBuilder.hasArg();
                        OptionBuilder.withArgName("rotationOffset");
                    }

                    protected void processValue(String value, Builder builder) {
                        // This sets a static field for the whole process; a non-numeric value
                        // prints usage and exits.
                        try {
                            MarkerContainer.ROTATION_OFFSET = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            printUsageAndExit("value of \"" + this.longOption + "\" \"" + value + "\" is not a number: " + e);
                        }
                    }
                },
        TUIO_TRANSFORM('T', "tuio-transform", "where <transform> is of the form "
                + "<scaleX>x<scaleY>+<offsetX>+<offsetY>. Scales the input tuio coordinates "
                + "by <scaleX> and <scaleY>. If one of the scale factors" 
                + "is negative coordinates are rotated by 180\u00c2\u00b0 about the center." 
                + "Finally (<offsetX>, <offsetY>) is added to the coordinate vector.") {
                    protected void buildOption(OptionBuilder b) {
                        OptionBuilder.hasArg();
                        OptionBuilder.withArgName("transform");
                    }

                    protected void processValue(String value, Builder builder) {
                        String exceptionString = "value of \"" + this.longOption + "\" \"" + value + "\" is not of the form <scaleX>x<scaleY>+<offsetX>+<offsetY>";
                        Rectangle2D t = parseGeometryOptionVlaue(value, exceptionString);
                        
                        // A negative scale on either axis sets the rotate flag, while only
                        // absolute scales are passed on. For example, "-1x1+5+0" gives offsets 5
                        // and 0, scales 1 and 1, and rotate true. The constructor receives the
                        // offsets first and the scales after them.
                        boolean rotate = t.getWidth() < 0d || t.getHeight() < 0d;
                        
                        builder.setTuioTransform( new TuioTransform(t.getX(), t.getY(), Math.abs(t.getWidth()), Math.abs(t.getHeight()), rotate));
                    }
                };

        /**
         * The short name serves both to register the option and to look it up in the parsed
         * command line.
         */
        final char shortOption;

        final String longOption;

        private String description;

        ViewerOption(char shortOption, String longOption, String description) {
            this.shortOption = shortOption;
            this.longOption = longOption;
            this.description = description;
        }

        /**
         * Builds the option (see {@link #buildOption(OptionBuilder)}) and adds it to the given options.
         */
        final void addOption(Options options) {
            // The static builder state must be filled in this order: long name, subclass hook,
            // description. Only then does create turn it into an Option.
            OptionBuilder optionBuilder = OptionBuilder.withLongOpt(longOption);
            buildOption(optionBuilder);
            OptionBuilder.withDescription(description);
            options.addOption(OptionBuilder.create(shortOption));
        }

        /**
         * This is where the {@link OptionBuilder} can be configured.
         */
        protected void buildOption(OptionBuilder optionBuilder) {
        }

        final void applyOption(CommandLine cl, Builder builder) {
            // Absent options are skipped, so the builder keeps its own defaults for them.
            if (cl.hasOption(shortOption)) {
                processValue(cl.getOptionValue(shortOption), builder);
            }
        }

        /**
         * This method can be used to process the option's value and apply it to the given builder.
         * @param value the processed options value
         * @param builder the builder to apply the value
         */
        protected void processValue(String value, Builder builder) {
        }
    }

    private static void generateOptions() {
        for (ViewerOption o : ViewerOption.values()) {
            o.addOption(options);
        }
    }

    private static Rectangle2D parseGeometryOptionVlaue(String value, String exceptionString) {
        // After splitting on '+', part 0 holds the "WxH" pair, part 1 holds x and part 2 holds y.
        // Any further parts are ignored.
        String[] parts = value.split("\\+");
        if (parts.length == 0) {
            printUsageAndExit(exceptionString);
        }
        String[] widthAndHeight = parts[0].split("x");
        // Values such as "800" or "800x600x3" fail here, because there must be exactly one 'x'
        // separating two numbers.
        if (widthAndHeight.length != 2) {
            printUsageAndExit(exceptionString);
        }
        // The zero starting values are what make a missing x or y offset default to 0.
        double w=0, h=0, x=0, y=0;
        try {
            w = Double.parseDouble(widthAndHeight[0]);
            h = Double.parseDouble(widthAndHeight[1]);
            if (parts.length > 1) {
                x = Double.parseDouble(parts[1]);
            }
            if (parts.length > 2) {
                y = Double.parseDouble(parts[2]);
            }
        } catch (NumberFormatException e) {
            // printUsageAndExit ends the process, so the return below only runs after all numbers
            // parsed.
            printUsageAndExit(exceptionString + ": " + e);
        }
        return new Rectangle2D.Double(x, y, w, h);
    }

    /**
     * Parses the given command line arguments and invokes corresponding actions
     * of related Builder.
     *
     * @param args command line arguments to parse
     */
    public CommandLineParser(String[] args) {
        final Parser parser = new GnuParser();
        this.parsed = null;
        try {
            // Unknown options or missing option arguments raise ParseException, which is shown
            // before the usage text.
            this.parsed = parser.parse(options, args);
        } catch (ParseException e) {
            printUsageAndExit(e.getMessage());
        }
        if (this.parsed == null) {
            printUsageAndExit();
        }
        // apply all set options.
        for (ViewerOption o : ViewerOption.values()) {
            o.applyOption(this.parsed, this.builder);
        }
        // Defaults are applied after the explicit flags so the check can see them. The scene file
        // is read last so that plugin and title settings are already on the builder.
        defaultInput();
        readSceneFile();
    }

    private void defaultInput() {
        // If none of -m, -w or -t was given, mouse and TUIO input are enabled, and WinTouch only
        // on Windows. Giving any one of these flags enables only the flags that were given.
        if (!this.parsed.hasOption(ViewerOption.MOUSE.shortOption)
                && !this.parsed.hasOption(ViewerOption.WINTOUCH.shortOption)
                && !this.parsed.hasOption(ViewerOption.TUIO.shortOption)
                ) {
            this.builder.
                    mouseInput(true).
                    tuioInput(true).
                    winTouchInput(WIN_TOUCH_ENABLED_DEFAULT);
        }
    }

    /**
     * Prints usage and call {@link System#exit(int)}.
     */
    private void printUsageAndExit() {
        this.printUsageAndExit("");
    }

    /**
     * Prints usage and call {@link System#exit(int)}.
     */
    private static void printUsageAndExit(String cause) {
        // A null or empty cause prints only the help text.
        if (cause != null && !cause.isEmpty()) {
            System.out.println(cause);
        }
        new HelpFormatter().printHelp( "java -jar mtsdk.jar [options] [<mtxmlfile>]", "<mtxmlfile> defaults to: " + DEFAULT_FILE, options, null);
        // Exits with a non-zero status, since every caller reports an invalid start.
        System.exit(1);
    }

    /**
     * Try to read the given file. If none is specified, use the default one
     * ({@link #DEFAULT_FILE}).
     */
    private void readSceneFile() {
        // These are the non-option arguments left after parsing, which are the scene file
        // candidates.
        List<?> files = this.parsed.getArgList();
        // no file was given
        if (files.size() == 0) {
            this.useDefaultFile();
        } // check if we got only one file
        else if (files.size() == 1) {
            // Failures here propagate as IllegalArgumentException from projectFromUri, whereas the
            // default-file path turns them into usage output.
            this.builder.projectFromUri((String) files.get(0));
        } else {
            // More than one file argument is rejected.
            printUsageAndExit();
        }
    }

    /**
     * Use an XML scene file from the current working directory (
     * {@link #DEFAULT_FILE}).
     */
    private void useDefaultFile() {
        // File.toURI ends an existing directory with '/', so appending the name gives an absolute
        // file URI such as file:/work/scene.xml. projectFromUri then reads it through its URL.
        final String uriString = new File(System.getProperty("user.dir")).toURI() + DEFAULT_FILE;
        try {
            this.builder.projectFromUri(uriString);
        } catch (Exception e) {
            // Any failure, such as a missing scene.xml, prints its message with the usage text and
            // exits.
            printUsageAndExit(e.getMessage());

        }
    }

    /**
     * Getter for builder from args.
     * @return builder from args
     */
    public Builder builderFromArgs() {
        // The builder is returned already configured with all options and the scene file, ready
        // for build().
        return this.builder;
    }
}
