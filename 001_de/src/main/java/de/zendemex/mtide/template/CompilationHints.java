package de.zendemex.mtide.template;

public class CompilationHints {
	
	public CompilationMode compilationMode = CompilationMode.Design;
	public String detailType = "noType";
	public String detailId = "noId";
	public String projectId = "noId";
	public String projectName = "noName";
	public String apiSecret = "secret";
	
	/**
	 * This is a single shared instance with public mutable fields. A change made through it is
	 * seen by every caller of getDefaulthints().
	 */
	public static final CompilationHints defaultHints = new CompilationHints();
	
	/**
	 * Initializes the compilation hints with default values.
	 */
	public CompilationHints() {
		
	}
	
	/**
	 * Initializes the compilation hints with an mode
	 * @param mode
	 */
	public CompilationHints(CompilationMode mode) {
		this.compilationMode = mode;
	}


	/**
	 * 
	 * @param compilationMode
	 * @param detailType
	 * @param detailId
	 */
	public CompilationHints(CompilationMode compilationMode, String detailType, String detailId) {
		// The project fields and apiSecret keep their defaults here.
		this.compilationMode = compilationMode;
		this.detailType = detailType;
		this.detailId = detailId;
	}

	/**
	 * Return the CompilationMode
	 * 
	 * @return
	 */
	public CompilationMode getCompilationMode(){
		return this.compilationMode;
	}
	
	/**
	 * Sets the CompilationMode
	 * 
	 * @param compilationMode
	 */
	public void setCompilationMode(CompilationMode compilationMode){
		this.compilationMode = compilationMode;
	}
	
	public String getDetailType() {
		return detailType;
	}

	public void setDetailType(String detailType) {
		this.detailType = detailType;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	/**
	 * @return the defaultHints
	 */
	public static CompilationHints getDefaulthints() {
		return defaultHints;
	}

	@Override
	public String toString(){
		// Only mode, detail type and detail id are included; the project fields are left out.
		return "Compilation Hints: "+compilationMode+", "+detailType+", "+detailId;
	}
}
