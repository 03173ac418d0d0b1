package de.zendemex.mtide.template;

import java.util.logging.Logger;

public enum CompilationMode {

	/** The export mode */
	Export,
	/** The design mode */
	Design,
	/** The design_detail mode */
	DesignDetail;
	
	private static Logger log = Logger.getLogger(CompilationMode.class.getName()); 
		
	/**
	 * Get the correct CompilationMode for the given modeName
	 * 
	 * @param modeName The mode name string
	 * 
	 * @return The compilation mode, defaults to design
	 */
	public static CompilationMode parseMode(String modeName){
		// Both the lowercase form returned by getName() and the constant name are accepted. For
		// example, "design_detail" and "DesignDetail" both give DesignDetail. Any other string is
		// logged and falls back to Design.
		if (modeName.equals("export") || modeName.equals("Export")){
			return CompilationMode.Export;
		} else
		if (modeName.equals("design") || modeName.equals("Design")){
			return CompilationMode.Design;
		} else
		if (modeName.equals("design_detail") || modeName.equals("DesignDetail")){
			return CompilationMode.DesignDetail;
		} else {
			log.warning("there is no context mode \""+modeName+"\". Using design mode");
			return CompilationMode.Design;
		}
	}
	
	/**
	 * Get the name of the mode as a string
	 * 
	 * @return Mode name as a string.
	 */
	public String getName(){
		// These strings are the ones parseMode accepts, so parseMode(m.getName()) returns m.
		switch (this){
		case Export:
			return "export";
		case Design:
			return "design";
		case DesignDetail:
			return "design_detail";
		}
		// This is reached only if a constant has no case above.
		return "design";
	}
}
