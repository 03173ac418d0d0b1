package de.zendemex.mtide;

import de.zendemex.mtide.share.image.ImageHook;

import java.awt.Image;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * Static configuration shared by all entry points: properties given to setup, plus Mac-specific
 * system properties.
 */
public class MTIDEEnvironment {

    private static Logger log = Logger.getLogger(MTIDEEnvironment.class
            .getName());

    /**
     * Empty until setup replaces it, so the getters return their defaults before setup runs.
     */
    private static Map<String, String> properties = new LinkedHashMap<String, String>();

    // property names
    public static final String KEY_XSLT_INCLUDE = "jnlp.mtide.xslt.include";
    public static final String KEY_LANG = "jnlp.mtide.lang";
    public static final String KEY_GUI_MODE = "jnlp.mtide.guimode";
    private static final String KEY_WORKSPACE_LOCATION = "mtide.designer.workspace";
    
    public static final Image easireLogo = ImageHook
            .getImage("Easire_Logo.png");
    public static final Image easireLogoIcon = ImageHook
            .getImage("Easire_Icon_Small.png");
    
    /**
     * Load the native look and feel, for nicer interfaces.
     */
    public static void loadLookAndfeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            log.warning("cannot load look and feel: " + e.getMessage());
        }
    }
    
    /**
     * Initialize the environment. Sets locale defaults and disable the
     * security manager.
     * @param props configuration properties
     */
    public static void setup(Map<String, String> props) {
        // The map is copied, so later changes to the caller's map have no effect here.
        MTIDEEnvironment.properties = new LinkedHashMap<String, String>(props);
        System.setSecurityManager(null);
        try {
            // The language code arrives upper-cased and trimmed and is lowered again for the
            // Locale, e.g. " de " -> "DE" -> "de".
            Locale.setDefault(new Locale(getLanguageCode().toLowerCase()));
            log.info("using locale " + Locale.getDefault());
        } catch (Throwable t) {
            log.warning("could not locale to " + getLanguageCode());
        }
    }
    
    /**
     * Initialize the environment. Sets locale defaults and disable the
     * security manager.
     */
    public static void setup() {
        setup(new HashMap<String, String>());
    }

    /**
     * Set the title of the mac os application.
     */
    public static void setMacApplicationTitle(String title) {
        // These system properties must be set before the first Swing window is created, which is
        // why the editor calls this from a static block.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name",
                title);
    }

    /**
     * Set the icon of the mac os application.
     */
    public static void setMacApplicationIcon(Image icon) {
        String lnfClass = UIManager.getSystemLookAndFeelClassName();
        // This only runs under the Aqua look and feel. Reflection keeps com.apple.eawt out of the
        // compile-time dependencies, and any failure is printed, not thrown.
        if (lnfClass.contains("Aqua")) {
            try {
                Class<?> clazz = Class.forName("com.apple.eawt.Application");
                Method getAppMethod = clazz.getMethod("getApplication");
                Method setDockIconMethod = clazz.getMethod("setDockIconImage",
                        Image.class);
                // getApplication is static, so the target object passed to invoke is ignored.
                Object app = getAppMethod.invoke(clazz);
                setDockIconMethod.invoke(app, icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the includes for the xslt transformation, defined through the configured properties.
     * @return List<String> filenames or zip paths which are included in the xslt.
     */
    public static List<String> getXSLTIncludes() {
        List<String> r = new LinkedList<String>();
        String val = properties.get(KEY_XSLT_INCLUDE);
        if (val == null) {
            return r;
        }
        // Values are split on whitespace, so "a.xsl b.zip" yields two entries and a blank value
        // yields an empty list.
        StringTokenizer st = new StringTokenizer(val);
        while (st.hasMoreTokens()) {
            String incl = st.nextToken();
            r.add(incl);
        }
        return r;
    }

    /**
     * Get the configured mtIDE language code (EN, DE, etc.)
     * @return String language code
     */
    public static String getLanguageCode() {
        String code = properties.get(KEY_LANG);
        if (code == null) {
            code = "EN";
        }
        // Defaults to "EN" and is always returned trimmed and upper case.
        return code.trim().toUpperCase();
    }
    
    /**
     * Each workspace has a location in the file system. This may be given as
     * property mtide.designer.workspace. If nothing (null) is given, the user
     * home dir/.mtide is used.
     * 
     * @return File location of workspace
     */
    public static File getWorkspaceLocation() {
        // The location comes from a JVM system property, not from the configured properties. The
        // directory is created on demand.
        String def = System.getProperty("user.home") + "/.mtide";
        String wLoc = System.getProperty(KEY_WORKSPACE_LOCATION, def);
        File loc = new File(wLoc);
        if (!loc.exists()) {
            loc.mkdirs();
        }
        return loc;
    }
    
    public static enum GUIMode {
        TopParameters, SideParameters
    }
    
    /**
     * Get the alignment of parameter tables.
     * @return top or side
     */
    public static GUIMode getGUIMode() {
        String mode = System.getProperty(KEY_GUI_MODE, "SideParameters");
        // A configured property overrides the system property, which itself defaults to
        // SideParameters.
        if (properties.containsKey(KEY_GUI_MODE)) {
            mode = properties.get(KEY_GUI_MODE);
        }
        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
        return GUIMode.valueOf(mode);
    }
    
    /**
     * Get the value of a configured property.
     * @param key property name
     * @return property value
     */
    public static String getPropety(String key) {
        return properties.get(key);
    }
}
