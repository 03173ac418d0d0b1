/*
 * Helper functions over template data. They convert parameter values between their stored text and
 * their script or typed forms, look up parameters, bindings, translations, choices and targets by
 * name, and query the scene graph for the containers a binding affects, including marker
 * blueprints. Most lookups are linear scans that return the first match or null.
 */
package de.zendemex.mtide.template.util;

import de.zendemex.mtide.template.Template;
import de.zendemex.mtide.template.binding.Binding;
import de.zendemex.mtide.template.binding.BindingType;
import de.zendemex.mtide.template.binding.Choice;
import de.zendemex.mtide.template.binding.LangText;
import de.zendemex.mtide.template.binding.MTTarget;
import de.zendemex.mtide.template.binding.MTTemplate;
import de.zendemex.mtide.template.binding.NamedValue;
import de.zendemex.mtide.template.binding.Parameter;
import de.zendemex.mtide.template.binding.ParameterType;
import de.zendemex.mtide.template.binding.Target;
import de.zendemex.mtide.template.binding.Translation;
import de.zendemex.mtide.template.binding.TranslationEntry;
import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.MarkerContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Utility class for common operations on templates.
 * 
 */
public class TemplateUtility {
    
    /**
     * Colors are stored with a "#" prefix in the template and with "0x" in scripts, so "#ff8800"
     * becomes "0xff8800"; other types pass through unchanged.
     */
    public static String mapToScriptValue(String value, ParameterType type) {
        switch(type) {
            case COLOR:
                return value.replace("#", "0x");
            case DOUBLE:
            case INTEGER:
            default:
                return value;
        }
    }
    
    public static String mapToMTXMLValue(String value, ParameterType type) {
        switch(type) {
            case COLOR:
                return value.replace("0x", "#");
            case DOUBLE:
            case INTEGER:
            default:
                return value;
        }
    }
    
    /**
     * Expects at least one color, since the final substring drops the trailing comma; {255,
     * 0xFF0000} gives "#0000ff,#ff0000".
     */
    public static String colorArrayToTemplateValue(Integer[] colors) {
        String newValue = "";
        for(Integer color : colors) {
            newValue = newValue + colorToTemplateValue(color);
            newValue = newValue + ",";
        }
        newValue = newValue.substring(0, newValue.length() - 1);
        return newValue;
    }
    
    public static String colorToTemplateValue(Integer color) {
        // Masks off the alpha byte and pads to six hex digits: 0xFF123456 becomes 0x123456 and
        // then "#123456", while 255 gives "ff", padded to "000000ff", cut to "0000ff", and
        // returned as "#0000ff".
        color = color & 0x00FFFFFF;
        String hexColor = "000000" + Integer.toHexString(color); 		
        hexColor = "0x" + hexColor.substring(hexColor.length() -6);
        return TemplateUtility.mapToMTXMLValue(hexColor, ParameterType.COLOR);
    }
    
    public static Object parseValue(Parameter p) {
        return parseValue(p.getType(), p.isArray(), p.getValue());
    }
    
    /**
     * Returns null for a null value. Integer.decode accepts both the "0x" and "#" prefixes, so
     * "#ff0000" and "0xff0000" both decode to 16711680.
     */
    public static Object parseValue(ParameterType type, boolean isArray, String value) {
        if(value == null) {
            return null;
        }
        
        String val = mapToScriptValue(value, type);
        val = val.trim();
        
        switch(type) {
            case INTEGER:
                if(isArray) {
                    // Array elements are split from the raw string on commas and trimmed one by
                    // one; "1, 2, 0x10" gives {1, 2, 16}.
                    String[] intStrArray = value.split(",");
                    Integer[] intArray = new Integer[intStrArray.length];
                    for(int i = 0; i < intArray.length; i++) {
                        int intVal = Integer.decode(intStrArray[i].trim());
                        intArray[i] = Integer.valueOf(intVal);
                    }
                    return intArray;
                } else {
                    return Integer.decode(val);
                }
                            
            case DOUBLE:
                return Double.parseDouble(val);
                
            case BOOLEAN:
                return Boolean.parseBoolean(val);
                
            case COLOR:
                if(isArray) {
                    String[] intStrArray = value.split(",");
                    Integer[] intArray = new Integer[intStrArray.length];
                    for(int i = 0; i < intArray.length; i++) {
                        int intVal = Integer.decode(intStrArray[i].trim());
                        intArray[i] = Integer.valueOf(intVal);
                    }
                    return intArray;
                } else {
                    return Integer.decode(val);
                }
            
            // A font value is a comma-separated font scheme: an array parameter gets all its
            // fonts, a single parameter only the first.
            case FONT:
                FontScheme scheme = FontScheme.parseFontScheme(val);
                if(isArray) {
                    int numFonts = scheme.fonts.size();
                    return scheme.fonts.toArray(new FontDescription[numFonts]);
                } else {
                    return scheme.fonts.get(0);
                }
            
            // Other types return the trimmed string.
            default:
                return val;
        }
    }
    
    public static String prepareScriptText(String script, Object value) {
        // Replaces every occurrence of the ##value## placeholder with value.toString().
        script = script.replace("##value##", value.toString());
        return script;
    }
        
    
    public static Parameter getParameter(String name, Template template) {
        return getParameter(name, template.getTemplateData());
    }
    
    /**
     * Returns the first parameter whose name equals the given one, or null.
     */
    public static Parameter getParameter(String name, MTTemplate template) {
        Parameter p = null;
        for (Parameter tp : template.getParameters()) {
            if (name.equals(tp.getName())) {
                p = tp;
                break;
            }
        }
        return p;
    }
    
    /**
     * Bindings without a parameter name are skipped, and the result keeps the target's binding
     * order.
     */
    public static List<Binding> getBindings(Parameter p, MTTarget t) {
        List<Binding> r = new LinkedList<Binding>();
        
        for(Binding b : t.getBindings()) {
            if(b.getParameter() == null) {
                continue;
            }
            if(b.getParameter().equals(p.getName())) {
                r.add(b);
            }
        }
        return r;
    }
    
    
    public static List<Parameter> getBoundParameters(MTTarget target, Template template) {
        // The LinkedHashSet drops parameters named by several bindings while keeping first-seen
        // order; a name with no matching parameter adds null.
        LinkedHashSet<Parameter> r = new LinkedHashSet<Parameter>();
        for(Binding b : target.getBindings()) {
            if(b.getParameter() == null) {
                continue;
            }
            Parameter p = getParameter(b.getParameter(), template);
            r.add(p);
        }
        return new ArrayList<Parameter>(r);
    }
    
    /**
     * Compares parsed values, so two COLOR parameters holding "#FF0000" and "0xff0000" are equal,
     * and arrays are compared element by element with Arrays.deepEquals. If either value is null
     * the result is false, so two unset parameters never count as equal.
     */
    public static boolean haveEqualValues(Parameter p1, Parameter p2) {
        Object v1 = parseValue(p1);
        Object v2 = parseValue(p2);
        
        if(v1 != null && v2 != null) {
            if(v1 instanceof Object[] && v2 instanceof Object[]) {
                return Arrays.deepEquals((Object[]) v1, (Object[]) v2);
            } else {
                return v1.equals(v2);
            }
        }
        
        return false;
    }
    
    public static boolean hasPersistenceBinding(MTTarget target) {
        for (Binding b : target.getBindings()) {
            if (b.getType() == BindingType.Persistence) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Uses the translation whose language equals lang exactly, or else the first one. Its
     * comma-separated value is trimmed part by part, so "Red, Green" gives {"Red", "Green"}, and
     * no translations at all yields an empty array.
     */
    public static String[] getArrayNames(Parameter p, String lang) {
        List<LangText> nameTexts = p.getNamesArrayTranslations();
        if(nameTexts.isEmpty()) {
            return new String[0];
        }
        LangText langText = nameTexts.get(0);
        for(LangText t : nameTexts) {
            if(t.getLang().equals(lang)) {
                langText = t;
                break;
            }
        }
        
        String namesString = langText.getValue();
        String[] result = namesString.split(",");
        for(int i = 0; i < result.length; i++) {
            result[i] = result[i].trim();
        }
        return result;
    }
                  
            
    /**
     * Language codes are compared case-insensitively. Without a match the first name translation
     * is used, and without any translation the parameter's own name.
     */
    public static String getParameterName(Parameter p, String requestedLang) {
        requestedLang = requestedLang.toLowerCase();
        
        boolean hasTranslation = false;
        for(LangText nt : p.getNameTranslations()) {
            hasTranslation = true;
            String lang = nt.getLang().toLowerCase();
            if(lang.equals(requestedLang)) {
                return nt.getValue();
            }
        }
        
        if(hasTranslation) {
            LangText lt = p.getNameTranslations().get(0);
            return lt.getValue();
        } else {
            return p.getName();
        }
    }
    
    /**
     * Returns null when the template has no translation list or when no entry has the key.
     */
    public static TranslationEntry getTranslationEntry(MTTemplate data, String key) {
        if(data.getTranslationList() == null) {
            return null;
        }
        
        for(TranslationEntry entry : data.getTranslationList().getEntries()) {
            if(entry.getKey().equals(key)) {
                return entry;
            }
        }
        
        return null;
    }
    
    /**
     * The language match is exact and case-sensitive; returns null when none matches.
     */
    public static Translation getTranslation(TranslationEntry entry, String lang) {
        for(Translation t : entry.getTranslations()) {
            if(t.getLang().equals(lang)) {
                return t;
            }
        }
        return null;
    }
    
    
    /**
     * Both choice lookups return the first NamedValue whose value or name equals the argument, or
     * null.
     */
    public static NamedValue getFirstNamedValueByValue(Choice choice, String value) {
        for(NamedValue nv : choice.getValues()) {
            if(nv.getValue().equals(value)) {
                return nv;
            }
        }
        return null;
    } 
    
    public static NamedValue getFirstNamedValueByName(Choice choice, String name) {
        for(NamedValue nv : choice.getValues()) {
            if(nv.getName().equals(name)) {
                return nv;
            }
        }
        return null;
    }    
    
    /**
     * Searches all targets of the template and returns null if none has the name.
     */
    public static Target getTarget(Template template, String name) {
        for(Target t : template.getAllTargets()) {
            if(t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }
    
    // Also selects the blueprints of auto-generated marker copies
    public static MtQueryResultSet queryAffectedContainers(MtProject project, Binding b) throws MtQuerySyntaxError {
        MtQueryResultSet r = project.mtQuery(b.getSelect());
        String query = b.getSelect();
        for(MtContainer c : r.getContainerList()){
            String id = c.getId();
            if(id.contains("_markerAutoGeneratedID")){
                // The blueprint id is the part before the first "_markerAutoGeneratedID", so id
                // "title_markerAutoGeneratedID2" adds ", #title" to the query.
                int autoIdIndex = id.indexOf("_markerAutoGeneratedID");
                String bluePrintId = c.getId().substring(0, autoIdIndex);
                query +=", #"+ bluePrintId;
            }            
        }
        return project.mtQuery(query);
    }
    
    
    public static MtQueryResultSet queryBlueprint(MtContainer c, MtProject project) throws MtQuerySyntaxError {
    	String query = "#"+c.getId();
        if(c.getId().contains("_markerAutoGeneratedID")){
            int autoIdIndex = c.getId().indexOf("_markerAutoGeneratedID");
            String bluePrintId = c.getId().substring(0, autoIdIndex);
            query +=", #"+ bluePrintId;
        }
    	return project.mtQuery(query);
    }
    
    /**
     * Collects the nearest MarkerContainer ancestor of each queried container, then discards
     * precopies once for each marker that is not a clone.
     */
    public static void discardPreCopiesOf(MtQueryResultSet containers, MtProject project) {
    	Set<MarkerContainer> mSet = new HashSet<MarkerContainer>();
    	for (MtContainer c : containers.getContainerList()) {
    		// The project itself is skipped.
    		if(c instanceof MtProject) {
    		    continue;
    		}
    		MtQueryResultSet bluePrint = null;
			try {
				bluePrint = queryBlueprint(c, project);
			} catch (MtQuerySyntaxError e) {
				e.printStackTrace();
				continue;
			}
			// Walks from the first container of the blueprint query up through its parents, itself
			// included, and records the first MarkerContainer found, if any.
			MtContainer parent, blue = bluePrint.get(0);
			for (parent = blue; parent != null; parent = parent.getParent()) {
				if (parent instanceof MarkerContainer) {
					mSet.add((MarkerContainer) parent);
					break;
				}
			}
        }
    	// The set ensures each marker is handled once, even when several containers share it.
    	for (MarkerContainer mc : mSet) {
    		if (!mc.isClone()) {
    			mc.discardPrecopies();
    		}
    	}
    }
  
}
