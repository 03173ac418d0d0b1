/*
 * Holds a text string and its layout settings, and lazily turns them into parsed XML, a line
 * layout and a distance-field renderer that draws into a canvas. Each setter that accepts a
 * changed value calls dirty(), which raises isDirty, bumps the modification counter and, once a
 * project is attached, enqueues a low-priority background job. Both that job and draw() run
 * prepareText() and then renderText(), so whichever comes first does the work. prepareText
 * reparses while dirty and relayouts when there is no layout yet or the width limit differs, then
 * visits the project so the listener learns the new size. Shared state is guarded by the instance
 * lock, which the job and the visitor also take.
 */
package de.zendemex.mtsdk.core.typography2;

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
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography2.layout.TextLayouter;
import de.zendemex.mtsdk.core.typography2.layout.ext.DefaultLayoutMaster;
import de.zendemex.mtsdk.core.typography2.layout.ext.TextLayoutMaster;
import de.zendemex.mtsdk.core.typography2.parser.TextParser;
import de.zendemex.mtsdk.core.typography2.parser.xml.XmlElement;
import de.zendemex.mtsdk.core.typography2.parser.xml.XmlParser;
import de.zendemex.mtsdk.core.typography2.rendering.Renderer;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceBackend;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceFieldAtlas;
import de.zendemex.mtsdk.mtos.TextStyle;
import de.zendemex.mtsdk.share.hyphenation.HyphenationTreeInstance;
import de.zendemex.mtsdk.share.hyphenation.HyphenationTreeManager;

import java.util.logging.Logger;

public class TextRenderer {
    private final static Logger log = Logger.getLogger(TextRenderer.class.getName());

    public static final double TRANSFORMATION_DELTA = 0.05d;

    /**
     * Called by the dimension visitor after a new layout is built, but only if no later change has
     * made it stale.
     */
    public static interface TextRendererListener {
        void onDimensionAvailable(TextRenderer renderer);
    }

    private MtProject project;
    private boolean unregistered = false;
    private String text; // This text will be parsed into the xmlDocument
    private double maxWidth = Double.MAX_VALUE;
    private double maxHeight = Double.MAX_VALUE;
    private int maxLines = Integer.MAX_VALUE;
    private TextStyle[] textStyles;
    private String textStyleState = "";
    private String ellipsis = "";
    private String baseDirection = "auto";
    private double textScale = 1.0d;
    private String hyphenation = null;
    private boolean justification = false;
    private boolean justificationToLongestLine = false;
    /**
     * Set by dirty() and cleared only after prepareText reparses; while set, dirty() does not
     * count or enqueue again and the listener is not notified.
     */
    private boolean isDirty = false;

    /**
     * Counts transitions into the dirty state, not individual setter calls.
     */
    private int statsModVersion = 0;
    /**
     * Copied from statsModVersion whenever renderText builds a renderer, so comparing the two
     * tells whether changes came after the last build.
     */
    private int statsRenderVersion = 0;
    /**
     * Besides the limits it receives, the master keeps the width of the current layout, which
     * prepareText compares with maxWidth to decide on a relayout.
     */
    private TextLayoutMaster layoutMaster = new DefaultLayoutMaster();

    private XmlParser xmlParser;
    private TextParser textParser;
    private TextLayouter textLayouter;
    private Renderer renderer = null;

    private final TransformationTracker transformationTracker = new TransformationTracker();
    /**
     * Stops renderText from starting a second build while one is underway.
     */
    private boolean renderInProgress = false;
    /**
     * Handle of the queued update job; null means none is queued, which lets dirty() enqueue a new
     * one.
     */
    private TaskRemoteControl jobUpdateControl;
    private final SimpleTask jobUpdateRendering = new SimpleTask() {
        @Override
        public void run(ThreadPoolPriorityExecutionService runningExecution) {
            // The handle is cleared first, under the lock, so a change arriving while this job
            // runs queues a fresh job instead of altering this one.
            synchronized (TextRenderer.this) {
                jobUpdateControl = null;
            }
            prepareText();
            // No canvas is available here; renderText does not use its argument.
            renderText(null);
        }
    };

    private final MtContainerVisitor jobPropagateDimensionAvailable = new MtContainerVisitorAsync() {
        @Override
        public void visit(MtContainer container) {
            synchronized (TextRenderer.this) {
                // A pending change would make the reported dimensions outdated, so the listener is
                // skipped until the next layout.
                if (!isDirty && textRendererListener != null) {
                    textRendererListener.onDimensionAvailable(TextRenderer.this);
                }
            }
        }
    };

    private final TextRendererListener textRendererListener;

    public TextRenderer(TextRendererListener listener) {
        super();
        this.textRendererListener = listener;
    }

    public void attach(MtProject project) {
        this.project = project;
    }

    /**
     * Initializes the shared distance-field atlas for this canvas.
     */
    public void init(MtCanvas canvas) {
        DistanceFieldAtlas.getInstance().init(canvas);

        // Changes made before a project was attached did not enqueue a job in dirty(), so one is
        // queued here.
        if (isDirty) {
            jobUpdateControl = GlobalExecutionServiceProvider.getInstance()
                    .getCPUExecutionService().enqueue(Priority.LOWEST,
                            jobUpdateRendering);
        }
    }

    public void detach() {
        project = null;
    }

    /**
     * Runs in two stages: reparse the text while dirty, then build a layout if needed; both stages
     * may return early and are simply retried on the next draw or job.
     */
    private synchronized void prepareText() {
        if (isDirty) {
            if (text != null) {

                if (project == null) {
                    // Returning here leaves isDirty set, so parsing is retried once a project is
                    // attached.
                    return;
                }

                MtFontProvider fontProvider = project.getFontProvider();
                if (fontProvider == null) {
                    fontProvider = MtFontProvider.DEFAULT_FONT_PROVIDER;
                }

                xmlParser = new XmlParser();
                XmlElement root = xmlParser.parse(text);
                textParser = new TextParser(root, null, fontProvider, project, baseDirection);
            } else {
                // A null text drops the parser and layouter, so nothing new is laid out or
                // rendered.
                xmlParser = null;
                textParser = null;
                textLayouter = null;
            }
            isDirty = false;
        }

        // Relayout only when there is no layout yet or the width limit changed
        if (textParser != null && maxWidth != 0
                && (textLayouter == null || layoutMaster.getMaxWidth() != maxWidth)) {
            HyphenationTreeInstance hyphTree = null;
            if (hyphenation != null) {
                hyphTree = HyphenationTreeManager.getHyphenation(hyphenation);
                if (hyphTree != null) {
                    // A dictionary that failed to load is ignored and the text is laid out without
                    // hyphenation; one still loading aborts this pass so a later call can use it.
                    if (hyphTree.isLoadedWithError()) {
                        hyphTree = null;
                    } else if (!hyphTree.isLoaded()) {
                        return;
                    }
                }
            }

            // The limits are stored before the layouter is built so that the next width comparison
            // sees the width this layout used.
            layoutMaster.setMaxWidth(maxWidth);
            layoutMaster.setMaxHeight(maxHeight);
            layoutMaster.setMaxLines(maxLines);
            textLayouter = new TextLayouter(textParser.getDocument(), layoutMaster, hyphTree,
                    justification, justificationToLongestLine, ellipsis);
            // Clearing the renderer makes renderText rebuild it from the new layout.
            renderer = null;
            project.acceptMtContainerVisitor(jobPropagateDimensionAvailable);
        }
    }

    /**
     * Builds the renderer only when a layout exists and none was built yet; after unregistering it
     * does nothing.
     */
    private synchronized void renderText(MtCanvas canvas) {
        if (renderInProgress || unregistered) {
            return;
        }
        if (textLayouter != null && renderer == null) {
            renderInProgress = true;
            try {
                renderer = new DistanceBackend(textLayouter.getRoot());
            } catch (FontException e) {
                e.printStackTrace();
            }
            renderInProgress = false;
            statsRenderVersion = statsModVersion;
        }
    }

    /**
     * Refreshes the transformation, brings parsing, layout and renderer up to date, then draws
     * with blending enabled only around the renderer call.
     */
    public synchronized void draw(MtCanvas canvas, float alpha) {
        transformationTracker.updateTransformation(canvas);

        prepareText();
        renderText(canvas);

        GL2 gl = canvas.beginGL().getGL2();

        if (renderer != null) {
            canvas.setBlendingEnabled(true);
            renderer.display(canvas, gl, alpha, transformationTracker.getTransformation());
            canvas.setBlendingEnabled(false);
        }

        // endGL runs even when nothing was drawn, keeping the beginGL/endGL pair balanced.
        canvas.endGL();
        // Stores the current transformation as the last one for the next frame's comparison.
        transformationTracker.updateLastTransformationToActual();
    }

    public XmlParser getXmlParser() {
        return xmlParser;
    }

    public TextParser getTextParser() {
        return textParser;
    }

    public TextLayouter getTextLayouter() {
        return textLayouter;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public String getTextStyleState() {
        return textStyleState;
    }

    public void setTextStyleState(String textStyleState) {
        if (!this.textStyleState.equals(textStyleState)) {
            this.textStyleState = textStyleState;
            dirty();
        }
    }

    public synchronized void addTextStyle(TextStyle textStyle) {
        // The new style goes to index 0 and existing ones shift up by one; example: [A, B] plus C
        // gives [C, A, B]. A new array replaces the old one, so arrays returned earlier by
        // getTextStyles keep their old contents.
        TextStyle[] styles = new TextStyle[textStyles != null ? textStyles.length + 1 : 1];
        if (textStyles != null) {
            System.arraycopy(textStyles, 0, styles, 1, textStyles.length);
        }
        styles[0] = textStyle;
        this.textStyles = styles;

        dirty();
    }

    public synchronized void removeTextStyle(TextStyle textStyle) {
        if (textStyles == null) {
            return;
        }
        // Matches by identity and removes only the first occurrence.
        int idx = -1;
        for (int i = 0; i < textStyles.length; i++) {
            if (textStyles[i] == textStyle) {
                idx = i;
                break;
            }
        }

        if (idx != -1 && idx < textStyles.length) {
            // Copies the parts before and after the match; example: removing A from [C, A, B] at
            // index 1 gives [C] plus [B], that is [C, B]. Removing the last style leaves an empty
            // array, not null.
            TextStyle[] styles = new TextStyle[textStyles.length - 1];
            if (styles.length > 0) {
                System.arraycopy(textStyles, 0, styles, 0, idx);
                System.arraycopy(textStyles, idx + 1, styles, idx, styles.length - idx);
            }
            textStyles = styles;

            dirty();
        }
    }

    public synchronized void clearTextStyles() {
        this.textStyles = null;
        dirty();
    }

    public TextStyle[] getTextStyles() {
        return textStyles;
    }

    public double getMaxWidth() {
        return maxWidth;
    }

    public synchronized void setMaxWidth(double maxWidth) {
        if (maxWidth != this.maxWidth) {
            this.maxWidth = maxWidth;
            dirty();
        }
    }

    public double getMaxHeight() {
        return maxHeight;
    }

    public synchronized void setMaxHeight(double maxHeight) {
        if (maxHeight != this.maxHeight) {
            this.maxHeight = maxHeight;
            dirty();
        }
    }

    public String getText() {
        return text;
    }

    public synchronized void setText(String text) {
        // Compares with null in mind: the same reference or equal strings count as no change, and
        // switching between null and a string counts as a change.
        if (text != this.text
                && ((text != null && !text.equals(this.text)) || (this.text != null && !this.text
                .equals(text)))) {
            this.text = text;
            dirty();
        }
    }

    public int getMaxLines() {
        return maxLines;
    }

    public synchronized void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            dirty();
        }
    }

    public double getTextScale() {
        return textScale;
    }

    public synchronized void setTextScale(double textScale) {
        if (this.textScale != textScale) {
            // A negative scale is logged and ignored, leaving the old value in place.
            if (textScale < 0) {
                log.severe("Negative textscale!");
                return;
            }
            this.textScale = textScale;
            dirty();
        }
    }

    public synchronized void setEllipsis(String in) {
        // Treats null as a distinct value, so moving from null to a string or between different
        // strings marks the renderer dirty.
        if ((ellipsis == null && in != null)
                || ellipsis != null && !this.ellipsis.equals(in)) {
            this.ellipsis = in;
            dirty();
        }
    }

    public String getEllipsis() {
        return ellipsis;
    }

    public void setHyphenation(String hyphenation) {
        if ((this.hyphenation == null && hyphenation != null)
                || (this.hyphenation != null && !this.hyphenation.equals(hyphenation))) {
            this.hyphenation = hyphenation;
            dirty();
        }
    }

    public String getHyphenation() {
        return hyphenation;
    }

    public boolean isJustification() {
        return justification;
    }

    public void setJustification(boolean justification) {
        if (this.justification != justification) {
            this.justification = justification;
            dirty();
        }
    }

    public boolean isJustificationToLongestLine() {
        return justificationToLongestLine;
    }

    public void setJustificationToLongestLine(boolean justificationToLongestLine) {
        if (this.justificationToLongestLine != justificationToLongestLine) {
            this.justificationToLongestLine = justificationToLongestLine;
            dirty();
        }
    }

    public synchronized void setBaseDirection(String in) {
        if ((baseDirection == null && in != null)
                || baseDirection != null && !baseDirection.equals(in)) {
            baseDirection = in;
            dirty();
        }
    }

    public String getBaseDirection() {
        return baseDirection;
    }

    public TextLayoutMaster getLayoutMaster() {
        return layoutMaster;
    }

    public void setLayoutMaster(TextLayoutMaster layoutMaster) {
        if (this.layoutMaster != layoutMaster) {
            this.layoutMaster = layoutMaster;
            dirty();
        }
    }

    /**
     * Only the first change after a clean state counts; later changes are folded into the same
     * pending update.
     */
    public synchronized void dirty() {
        if (!isDirty) {
            isDirty = true;
            statsModVersion++;

            // A job is queued only when a project is attached; init() covers the other case. If
            // one is already queued, its priority is changed to BACKGROUND instead of queuing
            // another.
            if (project != null && jobUpdateControl == null) {
                jobUpdateControl = GlobalExecutionServiceProvider.getInstance()
                        .getCPUExecutionService().enqueue(Priority.LOWEST,
                                jobUpdateRendering);
            } else if (jobUpdateControl != null) {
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

    /**
     * Returns 0 while no layout exists, for example before the first prepareText pass or when the
     * text is null.
     */
    public double getTextWidth() {
        return (textLayouter != null ? textLayouter.getTextWidth() : 0);
    }

    public double getTextHeight() {
        return (textLayouter != null ? textLayouter.getTextHeight() : 0);
    }
}
