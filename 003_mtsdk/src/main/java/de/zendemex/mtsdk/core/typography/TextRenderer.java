/*
 * TextRenderer holds a text and its layout settings, turns them into a parsed program, then a
 * typeset program, then a GPU render backend, and draws that backend on a canvas. Each setter that
 * changes a value calls dirty(), which bumps a modification counter and queues a pool task that
 * runs prepareText() and then renderText() without a canvas. draw() runs the same two steps on the
 * GL thread and then displays the backend. It also releases backends that could not be freed off
 * that thread. The programs and backends are reference counted with incRef/decRef, and most
 * mutating methods lock on the instance, the same monitor the pool task and the dimension visitor
 * take.
 */
package de.zendemex.mtsdk.core.typography;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.TransformationTracker;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.TaskRemoteControl;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography.layout.Character;
import de.zendemex.mtsdk.core.typography.layout.DefaultLayoutMaster;
import de.zendemex.mtsdk.core.typography.layout.Line;
import de.zendemex.mtsdk.core.typography.layout.TextLayoutMaster;
import de.zendemex.mtsdk.core.typography.layout.TextTypesettingProg;
import de.zendemex.mtsdk.core.typography.layout.WordAtom;
import de.zendemex.mtsdk.core.typography.markup.Tag;
import de.zendemex.mtsdk.core.typography.renderers.dfield.Atlas;
import de.zendemex.mtsdk.core.typography.renderers.dfield.DistanceBackend;
import de.zendemex.mtsdk.mtos.TextStyle;
import de.zendemex.mtsdk.share.hyphenation.HyphenationTreeInstance;
import de.zendemex.mtsdk.share.hyphenation.HyphenationTreeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Prepares, typesets and draws a text.
 * 
 * It is only responsible for creating and drawing the model renderings.
 */
public class TextRenderer {
	/**
	 * Written to only when setTextScale receives a negative value.
	 */
	private static final Logger log = Logger.getLogger(TextRenderer.class.getName());

	/**
	 * 5% delta in zoom/rotation.
	 */
	public static final double TRANSFORMATION_DELTA = 0.05; 
	
	/**
	 * Stays null until attachToProject(); while null, prepareText() builds nothing and dirty()
	 * queues no task.
	 */
	private MtProject project;
	/**
	 * if detachFromProject() was already called.
	 */
	private boolean unregistered = false;

	private String text;
	/**
	 * Handed to the layout master in prepareText(); a width of exactly 0 makes prepareText() drop
	 * the typeset program instead of laying out.
	 */
	private double maxWidth = Double.MAX_VALUE;
	private double maxHeight = Double.MAX_VALUE;
	private int maxLines = Integer.MAX_VALUE;
	private TextStyle[] textStyles;
	/**
	 * Compared with each TextStyle's getState() by equals(); only styles whose state matches this
	 * value reach the parsing program.
	 */
	private String textStyleState = "";
	private String ellipsis = "";
	private String baseDirection = "auto";
	private double textScale = 1;
	private String hyphenation = null;
	private boolean justification = false;
	private boolean justificationToLongestLine = false;

	/**
	 * True, if there is something that needs to be rerendered.
	 */
	private boolean isDirty = false;
	/**
	 * Raised once per clean-to-dirty transition in dirty(), not once per setter call.
	 */
	private int statsModVersion = 0;
	/**
	 * Set to statsModVersion when a backend is built, so equal counters mean the last change has
	 * been rendered.
	 */
	private int statsRenderVersion = 0;

	/**
	 * Its max width is compared with maxWidth in prepareText() to decide whether the text must be
	 * typeset again.
	 */
	private TextLayoutMaster layoutMaster = new DefaultLayoutMaster();
	private TextLayoutEffect layoutEffect = null;
	/**
	 * Parsed text; rebuilt only while isDirty is set and text is non-null.
	 */
	private TextParsingProg cprog = null;
	/**
	 * Typeset layout built from cprog; owned here through one reference, released with decRef()
	 * when it is replaced or dropped.
	 */
	private TextTypesettingProg sprog = null;
	/**
	 * GPU backend built from sprog; null until the first successful render or after detaching.
	 */
	private RenderBackend rendered = null;
	/**
	 * The sprog that rendered was built from; renderText() compares it with sprog by identity to
	 * see whether a rebuild is due.
	 */
	private TextTypesettingProg rendered_sprog = null;
	private final TransformationTracker transformationTracker = new TransformationTracker();
	/**
	 * Guards against re-entering renderText() while a backend is being constructed.
	 */
	private boolean renderInProgress = false;
	/**
	 * Old backends whose GL resources could not be released on the pool thread; draw() frees them
	 * on the GL thread and then clears the list.
	 */
	private final ArrayList<RenderBackend> progsToDecRef = new ArrayList<RenderBackend>(5);

	private final TextRendererListener textRendererListener;

	/**
	 * Non-null while an update task is queued; dirty() uses it to avoid queuing a second task.
	 */
	private TaskRemoteControl jobUpdateControl;
	/**
	 * Prepares and renders the text in a pool thread.
	 */
	private final SimpleTask jobUpdateRendering = new SimpleTask() {
		@Override
		public void run(final ThreadPoolPriorityExecutionService runningExecution) {
			// Cleared before the work starts, so a dirty() call during this run queues a fresh
			// task instead of changing the priority of one that already ran.
			synchronized(TextRenderer.this){
				jobUpdateControl = null;
			}
			// prepareText() and renderText() each take the lock on their own, so the lock is
			// released between the two steps.
			prepareText();
			renderText(null);
		}
	};

	/**
	 * Runs asynchronously on the container tree; it reports dimensions only if no further change
	 * has marked the text dirty since the layout.
	 */
	private final MtContainerVisitor jobPropagateDimensionAvailable = new MtContainerVisitorAsync(){
		@Override
		public void visit(MtContainer container) {
			synchronized (TextRenderer.this) {
				if(!isDirty && textRendererListener!=null){
					textRendererListener.onDimensionAvailable(TextRenderer.this);
				}
			}
		}
	};
	public interface TextRendererListener {
		void onDimensionAvailable(TextRenderer container);
	}

	//******************************* CONSTRUCTING
	

	/**
	 * Keep the listener null, if feedback is not required.
	 * @param listener
	 */
	public TextRenderer(TextRendererListener listener) {
		// The listener is final and may be null; the visitor then skips the callback.
		textRendererListener = listener;
	}
	/**
	 * Adds the rendered to the project in order to make it draw itself.
	 * This component must be {@link #detachFromProject()}ed, before removed from the canvas.
	 * @param project
	 */
	public void attachToProject(MtProject project){
		this.project = project;
		unregistered = false;
		// A change made before attaching set isDirty but queued nothing because project was null,
		// so the update is queued here.
		if(isDirty){
			jobUpdateControl = GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.LOWEST, jobUpdateRendering);
		}
	}

	/**
	 * Initializes the glyph atlas used in rendering
	 * @param canvas
	 */
	public void init(MtCanvas canvas) {
		// Sets up the shared atlas singleton for the canvas, not state owned by this renderer.
		Atlas.getInstance().init(canvas);
	}

	/**
	 * Must be called, when this is removed from Project's Canvas
	 */
	public synchronized void detachFromProject(){
		// Set first so that a pool task already running cannot build a new backend after the old
		// one is released below.
		unregistered = true;
		if(rendered!=null){
			rendered.decRef();
			rendered = null;
		}
	}
	/**
	 * @return Rendered or null.
	 */
	public RenderBackend getRendered() {
		// Not synchronized; a concurrent render or draw may replace the returned backend.
		return rendered;
	}

	public synchronized TextTypesettingProg getTypesettedProg() {
		if (sprog != null) {
			// The caller receives its own reference and must decRef() it when done.
			sprog.incRef();
		}

		return this.sprog;
	}

	/**
	 * - Creates the TextParsingProg when the text is dirty.
	 * - Creates the TextTypesettingProg when it needs preparing.
	 */
	private synchronized void prepareText() {
		if (isDirty) {
			if (text != null) {
				// Returning here keeps isDirty true, so the next prepareText() call after
				// attaching retries the parsing.
				if(project==null){
					// not attached to a project yet
					return;
				}
				MtFontProvider fontProvider = project.getFontProvider();
				if(fontProvider==null){
					fontProvider = MtFontProvider.DEFAULT_FONT_PROVIDER;
				}
				// Styles are filtered by textStyleState first; a project without its own font
				// provider falls back to the default one.
				cprog = new TextParsingProg(text, ellipsis, createStatefulTextStyleArray(), fontProvider, project, baseDirection, textScale);
			} else if (cprog != null) {
				cprog = null;
			}
			// Cleared only after parsing succeeds, or when a null text has removed cprog.
			isDirty = false;
		}

		// Typesetting is skipped when there is no parsed text or the width is zero; in both cases
		// the old sprog is released further down.
		if (cprog != null && maxWidth!=0) {
			// A change to max height or lines is not compared here, but it calls dirty() and so
			// produces a new cprog, which fails the identity check and forces a new layout.
			if (sprog == null 
					|| layoutMaster.getMaxWidth() != maxWidth 
					|| sprog.getCProg() != cprog) {
				HyphenationTreeInstance hyphTree = null;
				if (hyphenation != null) {
					hyphTree = HyphenationTreeManager.getHyphenation(hyphenation);
					if (hyphTree != null) {
						// wait until the dictionary has loaded
						if(hyphTree.isLoadedWithError()){
							hyphTree = null;
						}else if (!hyphTree.isLoaded()) {
							// While the dictionary is still loading, the old layout is kept and
							// the next draw() or task retries.
							return;
						}
					}
				}
				
				layoutMaster.setMaxWidth(maxWidth);
				layoutMaster.setMaxHeight(maxHeight);
				layoutMaster.setMaxLines(maxLines);
				// The previous layout is released only after hyphenation is ready, so it stays
				// usable during a wait.
				if(sprog!=null){
					sprog.decRef();
				}
				sprog = new TextTypesettingProg(cprog, layoutMaster, hyphTree,justification,justificationToLongestLine);
				// The effect edits the new lines in place. Containers are then visited so
				// listeners learn that the new dimensions are ready.
				if(layoutEffect!=null){
					layoutEffect.apply(sprog.getLines());
				}
				//let the container know, that the text has been calculated
				project.acceptMtContainerVisitor(jobPropagateDimensionAvailable);
			}
		} else if (sprog != null) {
			// With no parsed text or zero width, the layout is dropped, and draw() then releases
			// the backend as well.
			sprog.decRef();
			sprog = null;
		}
	}

	/**
	 * Updates {@link #rendered} when {@link #sprog} changed.
	 * 
	 * @param canvas This is <code>null</code>,
	 * if called from Threadpool thread.
	 */
	private synchronized void renderText(MtCanvas canvas) {
		// unregistered stops rendering after detachFromProject(), even if a task was already
		// queued.
		if(renderInProgress || unregistered){
			return;
		}
		if (sprog != null) {
			// Rebuilds only when there is no backend yet or the layout has changed since the last
			// build.
			if (rendered == null || sprog != rendered_sprog) {
				renderInProgress = true;
				if (rendered != null) {
					// Keep reference to the previous
					// rendered object.
					// It will be disposed in a thread
					// that draws.
					if(!rendered.decRefWhenUnbound()){
						progsToDecRef.add(rendered);
					}
				}
				// Recorded before construction, so a failing FontException does not cause a retry
				// until sprog changes or rendered is null.
				rendered_sprog = sprog;
				try {
					rendered = new DistanceBackend(sprog);
				} catch (FontException e) {
					// With rendered null, the next renderText() call tries again for the same
					// sprog.
					rendered = null;
					e.printStackTrace();
				}
				renderInProgress = false;
				// Marks the current modification count as rendered, even when construction failed.
				statsRenderVersion = statsModVersion;
			}
		}
	}

	/**
	 * Textstyles don't just carry a certain text attribute 
	 * associated with the range of the text they are applied on.
	 * They can be allowed or disallowed for use based on their {@link TextStyle#getState()}.
	 * If the {@link TextRenderer} is set into a state,
	 * only {@link TextStyle}s with this set {@link #textStyleState} are used.
	 * If this array has the same size as the full {@link #textStyles} array,
	 * it is returned instead. 
	 * 
	 * @return null, if {@link #textStyles} is also null 
	 */
	private TextStyle[] createStatefulTextStyleArray(){
		// Example: three styles with states "", "", "hover" and state "" give a new two-element
		// array in the original order; if all three match, the original array is returned.
		if(textStyles==null){
			return null;
		}
		int textStyleCount=0;
		for(TextStyle textStyle:textStyles){
			if(textStyleState.equals(textStyle.getState())){
				textStyleCount++;
			}
		}
		TextStyle[] statefulTextStyles;
		// Returning the same array when nothing is filtered avoids a copy in the common case.
		if(textStyleCount==textStyles.length){
			statefulTextStyles = textStyles;
		}else{
			statefulTextStyles = new TextStyle[textStyleCount];
			int idx=0;
			for(TextStyle textStyle:textStyles){
				if(textStyleState.equals(textStyle.getState())){
					statefulTextStyles[idx++]=textStyle;
				}
			}
		}
		return statefulTextStyles;
	}


	//*********************************** DRAWING + TRANSFORMATION
	public synchronized void draw(MtCanvas mtCanvas, float alpha) {
		// The current transform is captured before drawing, and the line at the end stores it as
		// the last transform.
		transformationTracker.updateTransformation(mtCanvas);

		// Repeating both steps on the GL thread picks up changes the pool task has not yet
		// processed, with canvas set to show the call is not from the pool.
		prepareText();
		renderText(mtCanvas);

		// GL calls are allowed only between beginGL() and endGL().
		GL2 gl = mtCanvas.beginGL().getGL2();
		//RenderBackends that must be disposed in this
		//thread, which is the only Thread where the GL context is present.
		for(RenderBackend renderBackend : progsToDecRef){
			// Frees the GL resources of each replaced backend before its reference is dropped.
			renderBackend.updateGLWhenBound(gl);// clean found resources
			renderBackend.decRef();
		}
		progsToDecRef.clear();
		
		
		// Blending is turned on just for this display call and off again afterwards.
		if (rendered != null && sprog != null) {
			mtCanvas.setBlendingEnabled(true);
			rendered.display(gl,alpha, transformationTracker.getTransformation(), 0, sprog.getTextHeight());
			mtCanvas.setBlendingEnabled(false);
		}else if (rendered != null) {
			// nothing to display anymore
			// clean up found resources
			rendered.updateGLWhenBound(gl);
			// With no layout left, the backend's GL resources are freed here, since this is the
			// thread that holds the context.
			rendered.decRef();
			rendered = null;
		}
		mtCanvas.endGL();
		transformationTracker.updateLastTransformationToActual();	
	}

	public String getTextStyleState() {
		return textStyleState;
	}

	public void setTextStyleState(String textStyleState) {
		// Not synchronized; the change takes effect through dirty().
		if(!this.textStyleState.equals(textStyleState)){
			this.textStyleState = textStyleState;
			dirty();
		}
	}

	/**
	 * New styles go to the front; adding B to [A] gives [B, A].
	 */
	public synchronized void addTextStyle(TextStyle textStyle) {
		// Create a buffer one larger than the existing list
		TextStyle[] styles = new TextStyle[textStyles != null ? textStyles.length + 1 : 1];

		// Copy elements
		if (textStyles != null) {
			System.arraycopy(textStyles, 0, styles, 1, textStyles.length);
		}

		// Add at first position
		styles[0] = textStyle;

		// Assign the extended list to the model
		textStyles = styles;

		this.dirty();
	}

	public synchronized void removeTextStyle(TextStyle textStyle) {
		if (textStyles == null) {
			return;
		}
		int idx = -1;
		for (int i = 0; i < textStyles.length; i++) {
			// Matches by identity and removes only the first occurrence; removing index 1 from [A,
			// B, C] copies A and then C into [A, C].
			if (textStyles[i] == textStyle) {
				idx = i;
				break;
			}
		}
		if (idx != -1 && idx < textStyles.length) {
			TextStyle[] styles = new TextStyle[textStyles.length - 1];
			// Removing the last style leaves an empty array, not null.
			if (styles.length > 0) {
				System.arraycopy(textStyles, 0, styles, 0, idx);
				System.arraycopy(textStyles, idx + 1, styles, idx, styles.length - idx);
			}
			textStyles = styles;
			this.dirty();
		}
	}

	public synchronized void clearTextStyles() {
		// Null here makes createStatefulTextStyleArray() pass null to the parsing program.
		textStyles = null;
		this.dirty();
	}

	public TextStyle[] getTextStyles() {
		return textStyles;
	}

	public double getMaxWidth() {
		return maxWidth;
	}

	public synchronized void setMaxWidth(double maxWidth) {
		// Exact double comparison; any different value, even a tiny one, marks the text dirty.
		if (maxWidth != this.maxWidth) {
			this.maxWidth = maxWidth;
			this.dirty();
		}
	}
	public double getMaxHeight() {
		return maxHeight;
	}

	public synchronized void setMaxHeight(double maxHeight) {
		if (maxHeight != this.maxHeight) {
			this.maxHeight = maxHeight;
			this.dirty();
		}
	}

	public String getText() {
		return text;
	}

	public synchronized void setText(String text) {

		// Null-safe equality: two nulls or equal strings are treated as no change.
		if (text == this.text || (text != null && text.equals(this.text)) || (this.text != null && this.text.equals(text))) {
			return;
		}

		this.text = text;

		this.dirty();
	}

	public int getMaxLines() {
		return maxLines;
	}

	public synchronized void setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			this.dirty();
		}
	}

	public double getTextScale() {
		return textScale;
	}

	public synchronized void setTextScale(double textScale) {
		if (this.textScale != textScale) {
			// Negative scales are rejected and logged; zero is accepted.
			if (textScale < 0) {
				log.severe("Negative textscale!");
				return;
			}
			this.textScale = textScale;
			this.dirty();
		}
	}

	public synchronized void setEllipsis(String s) {
		// Null-safe comparison; setting null when the value is already null changes nothing.
		if ((ellipsis == null && s!=null) || (ellipsis != null && !ellipsis.equals(s)) ) {
			this.ellipsis = s;
			this.dirty();
		}
	}

	public String getEllipsis() {
		return ellipsis;
	}

	public void setHyphenation(String hyphenation) {
		// Same null-safe change check as setEllipsis, but without taking the lock.
		if((this.hyphenation==null && hyphenation!=null)||(this.hyphenation!=null && !this.hyphenation.equals(hyphenation))){
			this.hyphenation = hyphenation;
			this.dirty();
		}
	}

	public String getHyphenation() {
		return hyphenation;
	}

	public boolean isJustification() {
		return justification;
	}

	public void setJustification(boolean justification) {
		if (this.justification!=justification) {
			this.justification = justification;
			this.dirty();
		}
	}

	public boolean isJustificationToLongestLine() {
		return justificationToLongestLine;
	}

	public void setJustificationToLongestLine(boolean justificationToLongestLine) {
		if (this.justificationToLongestLine!=justificationToLongestLine) {
			this.justificationToLongestLine = justificationToLongestLine;
			this.dirty();
		}
	}
	
	public synchronized void setBaseDirection(String s) {
		// Null-safe change check; the value is handed unchanged to the parsing program.
		if((baseDirection==null && s!=null) || (baseDirection !=null && !baseDirection.equals(s))){
			this.baseDirection = s;
			this.dirty();
		}
	}

	public String getBaseDirection() {
		return baseDirection;
	}

	public TextLayoutEffect getLayoutEffect() {
		return this.layoutEffect;
	}

	public void setLayoutEffect(TextLayoutEffect layoutEffect) {
		// Compared by identity; a new effect instance always triggers a new layout.
		if (this.layoutEffect != layoutEffect) {
			this.layoutEffect = layoutEffect;
			this.dirty();
		}
	}

	public TextLayoutMaster getLayoutMaster() {
		return layoutMaster;
	}

	public void setLayoutMaster(TextLayoutMaster layoutMaster) {
		if (this.layoutMaster != layoutMaster) {
			// prepareText() copies max width, height and lines into the new master before it
			// typesets again.
			this.layoutMaster = layoutMaster;
			this.dirty();
		}
	}
	/**
	 * Marks the text as changed and schedules preparing and rendering it.
	 */
	public synchronized void dirty(){
		// Further calls while already dirty do nothing, so several setter calls in a row lead to
		// one update.
		if(!isDirty){
			isDirty = true;
			statsModVersion++;
			// A task is queued only while attached; if one is already queued, its priority is
			// changed to BACKGROUND instead.
			if(project!=null && jobUpdateControl==null){
				jobUpdateControl = GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.LOWEST, jobUpdateRendering);
			}else if(jobUpdateControl!=null){
				jobUpdateControl.setPriority(Priority.BACKGROUND);
			}
		}
	}
	public int getStatsModVersion() {
		return statsModVersion;
	}
	public int getStatsRenderVersion() {
		return statsRenderVersion;
	}

	public double getTextWidth() {
		// Not synchronized; reads the current layout, or 0 before any layout exists.
		return sprog!=null?sprog.getTextWidth():0;
	}

	public double getTextHeight() {
		return sprog!=null?sprog.getTextHeight():0;
	}	

	public int getLineCount(){
		return sprog!=null?sprog.getLineCount():0;
	}
	
	public synchronized Line getLineAt(double y){
			// y is in text coordinates; points above 0 or below the text height return null before
			// the lines are scanned.
			if(sprog==null || y < 0 || y > sprog.getTextHeight()) {
				return null;
			}
			
			for(Line l:sprog.getLines()){
				// Returns the first line whose vertical span contains y, with both edges counted.
				if( (y - l.getY()) >= 0 && (y - l.getY()) <= l.getHeight() ){
					return l;
				}
			}
			return null;
	}
	
	public synchronized Line getLine(int row){
			if(sprog==null || row < 0 || row >= sprog.getLineCount()){
				return null;
			}
			// Rows are indexes into the layout's line list, from 0 to getLineCount() minus 1.
			return sprog.getLines().get(row);
	}
	
	public synchronized Character getCharacterAtCursorPosition(int row, int col){
		if(sprog==null || row < 0 || row >= sprog.getLineCount()){
			return null;
		} 
		List<Character> chars = sprog.getLines().get(row).getChars();
		// Columns past the end of the row give null.
		if(col >= chars.size()){
			return null;
		} else {
			return chars.get(col);
		}
	}
	
	/**
	 * Get the x-position of a character inside an atom.
	 * @param atom
	 * @param c
	 * @return the position, or -1 if the character is not in the atom
	 */
	public double getCharacterPositionInAtom(WordAtom atom, Character c){
		// Characters are matched by identity. Example: at idx 2 the result is the pitch of the
		// first two characters times the glyph scale, plus one letterspacing.
		for(int idx=0; idx<atom.chars.size(); idx++){
			if(atom.chars.get(idx) == c){
				if(idx==0){
					return 0d;
				} else {
					FontFactory font = sprog.getFonts().get(atom.fontIdx);
					// The font is borrowed from its factory and always given back in finally, even
					// when the pitch calculation throws.
					Font ft = font.acquire();
					try{
						String s = atom.atom.substring(0,  idx);
						return ft.horizontalPitch(s)*atom.horizontalGlyphScale+(idx-1)*atom.letterspacing;
					}finally{
						if(ft!=null){
							font.release(ft);
						}
					}
				}
			}
		}
		return -1d;
	}
	
	/**
	 * Combines a line and atom hit test with a search inside the atom; null when no atom is under
	 * the point.
	 */
	public Character getCharacterAt(double x, double y){
		WordAtom atom = getAtomAt(x, y);
		if(atom!=null){
			return getCharacterInAtom(atom, x, y);
		} else {
			return null;
		}
	}
	
	public Character getCharacterInAtom(WordAtom atom, double x, double y){
		// Converts x to atom-local coordinates; y is shifted but not used in the search.
		x = x-atom.x;
		y = y-atom.y;
		FontFactory font = sprog.getFonts().get(atom.fontIdx);
		Font ft = font.acquire();
		try{
			for(int i=1; i <= atom.atom.length(); i++){
				String s = atom.atom.substring(0, i);
				double length = ft.horizontalPitch(s)*atom.horizontalGlyphScale+(i-1)*atom.letterspacing;
				// Returns the first character whose prefix width passes x. Example: prefix widths
				// 5, 11, 18 with x=7 give the second character; an x past the last width gives
				// null.
				if(length > x){
					return atom.chars.get(i-1);
				}	
			}
		}finally{
			if(ft!=null){
				font.release(ft);
			}
		}
		return null;
	}

	public WordAtom getAtomAt(double x, double y){
		if(sprog==null){
			return null;
		}
		
		List<Line> lines = sprog.getLines();
		// A point on a shared edge matches the first line and the first character atom in list
		// order.
		for(Line l:lines){
			if(     x >= l.getX() && x <= l.getX() + l.getWidth() 
					&&  y >= l.getY() && y <= l.getY() + l.getHeight() ){

				for(Character c:l.getChars()){
					if( c.atom.x <= x && x <= (c.atom.x + c.atom.width) ){
						return c.atom;
					}
				}
			}
		}

		return null;
	}
	
	public String getWordAt(double x, double y){
		if(sprog==null){
			return null;
		}
		
		WordAtom atom = getAtomAt(x, y);
		if(atom != null){
			// Atoms linked through prev/next are joined: the loop walks back to the first atom and
			// then concatenates the chain forward.
			if(atom.nextWordAtom!=null || atom.prevWordAtom!=null){
				while(atom.prevWordAtom!=null){
					atom = atom.prevWordAtom;
				}
				StringBuilder stringBuilder = new StringBuilder();
				
				while(atom!=null){
					stringBuilder.append(atom.atom);
					atom = atom.nextWordAtom;
				}
				
				return stringBuilder.toString();
			} else {
				return atom.atom;
			}
		} else {
			return null;
		}
	}
	
	public Tag getTagAt(double x, double y){
		if(sprog==null){
			return null;
		}
		
		WordAtom atom = getAtomAt(x, y);
		if(atom != null){
			// Gives the markup tag stored on the atom under the point, which may itself be null.
			return atom.tag;
		}
		return null;
	}
	
	public boolean isOverlongLine(){
		// False when there is no layout; otherwise the typeset program decides.
		return null != sprog && sprog.isOverlongLine();
	}
}
