package de.zendemex.mtsdk.plugin.experimental.text;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.typography2.TextRenderer;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.Dimension;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;

/**
 * A scrollable container which renders text.
 */
public class TextContainer extends Container
        implements MtScrollableContainer, MtExtension {

    /**
     * The actual reference to the text renderer which provides the functionality needed to  render the text contents
     * of this container.
     */
    private final TextRenderer textRenderer;

    /**
     * Default Constructor.
     */
    public TextContainer() {
        super();
        // The listener ignores dimension notifications, so the container does nothing when the
        // renderer reports its text size.
        textRenderer = new TextRenderer(new TextRenderer.TextRendererListener() {
            @Override
            public void onDimensionAvailable(TextRenderer text) {
                // ignore
            }
        });
    }

    /**
     * Dimensions
     */
    private double textWidth;
    private double textHeight;
    /**
     * Scroll offsets. scrollXTo and scrollYTo keep them between the min and max. overScrollXTo and
     * overScrollYTo store any value given.
     */
    private double scrollX;
    private double scrollY;

    @Override
    protected void onInit(MtCanvas context) {
        super.onInit(context);
        // The renderer is initialised with the same canvas after the container's own init.
        this.textRenderer.init(context);
    }

    @Override
    public void onDraw(MtCanvas context) {
        super.onDraw(context);
        // Masking is on only while the text overflows on some axis, so text shifted by a scroll
        // offset is clipped to the container.
        setMasking(contentLargeEnoughForScrollingX() || contentLargeEnoughForScrollingY());

        // Translate by the negative offset so scrolling moves the text up and left. For example,
        // scrollY 30 draws the text 30 units higher. The inverse translate afterwards restores the
        // canvas for anything drawn next.
        context.translate((float) -scrollX, (float) -scrollY);
        textRenderer.draw(context, (float) getEffectiveAlpha());
        context.translate((float) scrollX, (float) scrollY);
    }

    @Override
    public void setDimension(Dimension dimension) {
        super.setDimension(dimension);
        // A null dimension leaves the renderer's max width unchanged.
        if (dimension != null) {
            if (dimension.isWidthAuto()) {
                // Auto width means no wrap limit. Double.MAX_VALUE is the unbounded value that
                // getMaxWidth reports as -1.
                this.textRenderer.setMaxWidth(Double.MAX_VALUE);
            } else {
                this.textRenderer.setMaxWidth(dimension.getWidth());
            }
        }
    }

    @Override
    public void setWidth(double width) {
        super.setWidth(width);
        // Keeps the renderer's wrap width equal to the container width.
        this.textRenderer.setMaxWidth(width);
    }

    @Override
    public void setWidthAuto(boolean widthAuto) {
        super.setWidthAuto(widthAuto);
        if (widthAuto) {
            this.textRenderer.setMaxWidth(Double.MAX_VALUE);
        } else {
            // Turning auto width off restores the wrap width to the current container width.
            this.textRenderer.setMaxWidth(getWidth());
        }
    }

    /**
     * Gets the total Height of the set text in mfp.
     *
     * @return the height in mfp.
     */
    public double getTextHeight() {
        return textRenderer.getTextHeight();
    }

    /**
     * Gets the total Width of the set text in mfp.
     *
     * @return The width in mfp.
     */
    public double getTextWidth() {
        return textRenderer.getTextWidth();
    }

    public TextRenderer getTextRenderer() {
        return textRenderer;
    }

    @Override
    protected void onAttach(MtProject project) {
        super.onAttach(project);
        this.textRenderer.attach(project);
    }

    @Override
    protected void onDetach(MtProject project) {
        super.onDetach(project);
        this.textRenderer.detach();
    }

    /**
     * Adds a text style to the attributeObject-list.
     *
     * @param textStyle The text style.
     */
    public void addTextStyle(TextStyle textStyle) {
        addAttributeObject(textStyle);
    }

    /**
     * Removes a text style from the attributeObject list.
     *
     * @param textStyle The text style.
     */
    public void removeTextStyle(TextStyle textStyle) {
        removeAttributeObject(textStyle);
    }

    /**
     * Gets all attached text styles.
     *
     * @return The text styles as an array.
     */
    public TextStyle[] getTextStyles() {

        // The returned array's runtime type must be TextStyle[]. A plain Object[]
        // would throw ClassCastException.
        return getAttributeObjects(TextStyle.class);
    }

    /**
     * Returns the text string.
     *
     * @return the text string.
     */
    public String getText() {
        return textRenderer.getText();
    }

    /**
     * Sets the text string.
     *
     * @param text the text string.
     */
    public void setText(String text) {

        // Replace &#x22;
        if (text != null) {
            // Encoded quote entities become literal double quotes. Null becomes the empty string,
            // so the comparison below never sees null.
            text = text.replace("&#x22;", "\"");
        } else {
            text = "";
        }

        // The message is sent only when the text really differs, so setting the same text twice
        // sends it once.
        if (!text.equals(getText())) {
            textRenderer.setText(text);
            sendMessage("ACTION_TEXT_CHANGED");
        }
    }

    public String getEllipsis() {
        return textRenderer.getEllipsis();
    }

    public void setEllipsis(String ellipsis) {
        textRenderer.setEllipsis(ellipsis);
    }

    public int getMaxLines() {
        // Integer.MAX_VALUE means no line limit and is reported as -1. The setter passes values to
        // the renderer as given, so -1 is not converted back here.
        return textRenderer.getMaxLines() == Integer.MAX_VALUE ? -1 : textRenderer.getMaxLines();
    }

    public void setMaxLines(int maxLines) {
        textRenderer.setMaxLines(maxLines);
    }

    public double getMaxHeight() {
        // Double.MAX_VALUE means unbounded and is reported as -1, as for max lines.
        return textRenderer.getMaxHeight() == Double.MAX_VALUE ? -1 : textRenderer.getMaxHeight();
    }

    public void setMaxHeight(double maxHeight) {
        textRenderer.setMaxHeight(maxHeight);
    }

    public double getMaxWidth() {
        return textRenderer.getMaxWidth() == Double.MAX_VALUE ? -1 : textRenderer.getMaxWidth();
    }

    public void setMaxWidth(double maxWidth) {
        textRenderer.setMaxWidth(maxWidth);
    }

    /**
     * Set the hyphenation for the text.
     * @param hyphenation A language id string, or "none" to disable hyphenation.
     */
    public void setHyphenation(String hyphenation) {
        // "none" maps to null in the renderer, and getHyphenation maps null back to "none", so the
        // value round-trips.
        if ("none".equals(hyphenation)) {
            textRenderer.setHyphenation(null);
        } else {
            textRenderer.setHyphenation(hyphenation);
        }
    }

    /**
     * Get the current hyphenation settings.
     * @return The settings as a string.
     */
    public String getHyphenation() {
        return textRenderer.getHyphenation() != null ? textRenderer.getHyphenation() : "none";
    }

    /**
     * Determin, wether the text should be justified.
     * @return True, if the text is justified.
     */
    public boolean isJustification() {
        return textRenderer.isJustification();
    }

    /**
     * Enable justification for the text.
     * @param enable True, if the text is justified.
     */
    public void setJustification(boolean enable) {
        textRenderer.setJustification(enable);
    }

    /**
     * True, if the longest line of the text is set to the full width.
     * @return True, iff the longest line is set to the full width.
     */
    public boolean isJustificationToLongestLine() {
        return textRenderer.isJustificationToLongestLine();
    }

    /**
     * En-/Disable longest line justification.
     * @param enable Enables or Disables longest line justification.
     */
    public void setJustificationToLongestLine(boolean enable) {
        textRenderer.setJustificationToLongestLine(enable);
    }

    /**
     * Get the current scale of the font.
     *
     * @return The scale of the text.
     */
    public double getTextScale() {
        return textRenderer.getTextScale();
    }

    /**
     * Scaling the text.
     * @param textScale The scale value for the new text scale.
     */
    public void setTextScale(double textScale) {
        textRenderer.setTextScale(textScale);
    }

    /**
     * This setter sets the base direction for the bidi formatting of the text.
     * @param baseDirection The base direction.
     */
    public void setBaseDirection(String baseDirection) {
        textRenderer.setBaseDirection(baseDirection);
    }

    /**
     * Gets base direction of the text.
     * @return The base direction for the bidi formatting of the text.
     */
    public String getBaseDirection() {
        return textRenderer.getBaseDirection();
    }

    /**
     * The method returns the modification version of the renderer statistics.
     *
     * @return The modification version.
     */
    public int getStatsModVersion() {
        return textRenderer.getStatsModVersion();
    }

    /**
     * The method returns the render version of the renderer statistics.
     *
     * @return The render version.
     */
    public int getStatsRenderVersion() {
        return textRenderer.getStatsRenderVersion();
    }

    @Override
    public boolean contentLargeEnoughForScrollingX() {

        //if content is not too wide, no scrolling.
        return (textWidth > getWidth());
    }

    @Override
    public boolean contentLargeEnoughForScrollingY() {

        //if content is not too high, no scrolling.
        return (textHeight > getHeight());
    }

    @Override
    public double getScrollPosX() {
        return scrollX;
    }

    @Override
    public double getScrollMinX() {
        return 0.0;
    }

    @Override
    public double getScrollMaxX() {
        // The maximum offset is the overflow and is never negative. Text 500 wide in a 300-wide
        // container gives 200, and narrower text gives 0.
        return Math.max(0.0d, textWidth - getWidth());
    }

    @Override
    public void overScrollXTo(double x) {

        // An unchanged position returns early, so no scroll message is sent.
        if (this.scrollX == x) {
            return;
        }

        //set new scroll pos x
        this.scrollX = x;

        // Send a message that this container has scrolled.
        if (null != getProject()) {
            // The message goes out only while the container is attached to a project.
            getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL", this));
        }

    }

    @Override
    public void scrollXTo(double x) {

        // Clamps into the min to max range before storing. overScrollXTo does no clamping, so
        // callers of it can move past either end.
        if (x > getScrollMaxX()) {
            overScrollXTo(getScrollMaxX());
        } else if (x < getScrollMinX()) {
            overScrollXTo(getScrollMinX());
        } else {
            overScrollXTo(x);
        }
    }

    @Override
    public void scrollXBy(double touchDx) {

        //move x back
        scrollXTo(scrollX + touchDx);
    }

    /**
     * No drag or inertia state is kept. The position changes only through the scroll-to and
     * scroll-by methods.
     */
    @Override
    public void scrollXStart() {
        // nothing happens
    }

    @Override
    public void scrollXEnd() {
        // nothing happens
    }

    @Override
    public void scrollXStartInertia(double inertia) {
        // nothing happens
    }

    @Override
    public double getScrollPosY() {
        return scrollY;
    }

    @Override
    public double getScrollMinY() {
        return 0.0;
    }

    @Override
    public double getScrollMaxY() {
        // Same rule as the X axis. Text 800 high in a 600-high container allows offsets from 0 to
        // 200.
        return Math.max(0.0d, textHeight - getHeight());
    }

    @Override
    public void overScrollYTo(double y) {

        // An unchanged position returns early, so no scroll message is sent.
        if (this.scrollY == y) {
            return;
        }

        // Set new Position
        this.scrollY = y;

        // Send a message that this container has scrolled.
        if (null != getProject()) {
            getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL", this));
        }
    }

    @Override
    public void scrollYTo(double y) {

        // Clamps into the min to max range. overScrollYTo itself does no clamping.
        if (y > getScrollMaxY()) {
            overScrollYTo(getScrollMaxY());
        } else if (y < getScrollMinY()) {
            overScrollYTo(getScrollMinY());
        } else {
            overScrollYTo(y);
        }
    }

    @Override
    public void scrollYBy(double touchDy) {

        //move y back
        scrollYTo(scrollY + touchDy);
    }

    @Override
    public void scrollYStart() {
        // nothing happens
    }

    @Override
    public void scrollYEnd() {
        // nothing happens
    }

    @Override
    public void scrollYStartInertia(double v) {
        // nothing happens
    }

    public void dirty() {
        // Marks only the renderer dirty. No field of the container is reset.
        this.textRenderer.dirty();
    }

    @Override
    public String getXsdFileName() {
        return "text";
    }
}
