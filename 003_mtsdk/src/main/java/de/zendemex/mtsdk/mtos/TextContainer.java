/*
 * Lays out and draws text through a TextRenderer that the container owns, and passes most text
 * settings straight to that renderer, turning a few special values into -1 or "none". When the
 * renderer reports the measured text size through its listener, the container stores it, grows any
 * auto-sized width or height unless an optional auto-layout plugin manages this container, and
 * sends ACTION_DIMENSION_AVAILABLE. That stored size also bounds scrolling: scroll offsets stay
 * between zero and the part of the text that sticks out past the container, and they shift both
 * drawing and hit-testing. The renderer is attached to the project on attach or init and detached
 * on detach.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.typography.TextRenderer;
import de.zendemex.mtsdk.core.typography.layout.DefaultLayoutMaster;
import de.zendemex.mtsdk.core.typography.layout.TextLayoutMaster;
import de.zendemex.mtsdk.core.typography.markup.Tag;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public class TextContainer extends Container implements MtScrollableContainer {


    /**
     * Specifies whether MtOS has Autolayout available.
     * If true, there is a class "AutoLayout" which has a method named "getAutoLayout(MtContainer instance)"
     */
    private final static boolean sHasAutoLayout;
    /**
     * Null when the plugin class or its method could not be found; sHasAutoLayout is then false,
     * and the short-circuit in onInit keeps these from being used.
     */
    private final static Class<?> sAutoLayoutClass;
    private final static Method sAutoLayoutGetAutoLayoutMethod;

    private final TextRenderer textRenderer;
    /**
     * Kept in step with the attribute objects and the renderer by addTextStyle and
     * removeTextStyle.
     */
    private final ArrayList<TextStyle> textStyles = new ArrayList<TextStyle>();

    private TextEffect textEffect;
    /**
     * Text size last reported by the renderer listener; zero until the first report, so scrolling
     * is impossible before then.
     */
    private double textWidth;
    private double textHeight;

    // properties for scrolling
    private double scrollX;
    /**
     * Scroll offsets in px; scrollXTo and scrollYTo keep them between the min and max, but the
     * overScroll methods store any value given.
     */
    private double scrollY;
    /**
     * True from onInit until onDetach; onAttach uses it to avoid attaching the renderer a second
     * time.
     */
    private boolean initialized = false;

    /**
     * Decided once in onInit; when true, width changes and measured sizes are not pushed to the
     * renderer or the dimension.
     */
    private boolean usesAutoLayout = false;

    static {
        // Locals are used because each final static must be assigned exactly once; any exception
        // during the lookup leaves all three at their defaults.
        boolean autoLayout = false;
        Class<?> autoLayoutClass = null;
        Method autoLayoutMethod = null;
        try {
            autoLayoutClass = Class.forName("de.zendemex.mtsdk.plugin.layout.AutoLayout");
            autoLayoutMethod = autoLayoutClass.getMethod("getAutoLayout", MtContainer.class);
            autoLayout = true;
        } catch (Exception e) {
            // ignore
        }
        sAutoLayoutClass = autoLayoutClass;
        sAutoLayoutGetAutoLayoutMethod = autoLayoutMethod;
        sHasAutoLayout = autoLayout;
    }

    public TextContainer() {
        // The listener field's initializer runs before this constructor body, so
        // textRendererListener is already non-null here.
        textRenderer = new TextRenderer(textRendererListener);
    }

    public void addTextStyle(TextStyle textStyle) {
        // A style is registered as an attribute object, stored, and then handed to the renderer;
        // removal undoes the same three steps.
        addAttributeObject(textStyle);
        textStyles.add(textStyle);
        textRenderer.addTextStyle(textStyle);
    }

    public void removeTextStyle(TextStyle textStyle) {
        removeAttributeObject(textStyle);
        textStyles.remove(textStyle);
        textRenderer.removeTextStyle(textStyle);
    }

    public void setTextEffect(TextEffect textEffect) {
        // When the effect is null or supplies no layout master, a new DefaultLayoutMaster is set,
        // so the renderer always has a master.
        replaceAttributeObject(this.textEffect, textEffect);
        this.textEffect = textEffect;
        if (textEffect != null) {

            textRenderer.setLayoutEffect(textEffect.getLayoutEffect());

            TextLayoutMaster m = textEffect.getLayoutMaster();
            textRenderer.setLayoutMaster(m != null ? m : new DefaultLayoutMaster());
        } else {
            textRenderer.setLayoutEffect(null);
            textRenderer.setLayoutMaster(new DefaultLayoutMaster());
        }
    }

    public TextEffect getTextEffect() {
        return textEffect;
    }

    @Override
    protected void onInit(MtCanvas mtCanvas) {
        super.onInit(mtCanvas);

        initialized = true;

        try {
            // A non-null result from the plugin means auto-layout manages this container; a
            // reflection failure leaves usesAutoLayout false.
            usesAutoLayout = sHasAutoLayout && sAutoLayoutGetAutoLayoutMethod.invoke(sAutoLayoutClass, this) != null;
        } catch (Exception e) {
            // ignore
        }

        // The renderer is initialised with the canvas before it is attached to the project.
        textRenderer.init(mtCanvas);
        textRenderer.attachToProject(project);
    }

    @Override
    public void onDraw(MtCanvas mtCanvas) {
        super.onDraw(mtCanvas);

        // Clipping is switched on only while the text is larger than the container in at least one
        // direction.
        setMasking(contentLargeEnoughForScrollingX() || contentLargeEnoughForScrollingY());

        // Drawing is shifted by the negative scroll offset and then shifted back, so later drawing
        // is not moved; with scrollY 40 the text is drawn 40 px higher.
        mtCanvas.translate((float) -scrollX, (float) -scrollY);
        textRenderer.draw(mtCanvas, (float) getEffectiveAlpha());
        mtCanvas.translate((float) scrollX, (float) scrollY);
    }

    @Override
    public void setDimension(Dimension dimension) {
        super.setDimension(dimension);
        if (dimension != null) {
            // An auto width gives an unlimited wrap width (Double.MAX_VALUE); otherwise lines wrap
            // at the fixed width.
            if (dimension.isWidthAuto()) {
                textRenderer.setMaxWidth(Double.MAX_VALUE);
            } else {
                textRenderer.setMaxWidth(dimension.getWidth());
            }
        }
    }

    @Override
    public void setWidth(double inWidth) {
        super.setWidth(inWidth);
        // Under auto-layout the wrap width is left to the plugin.
        if (!usesAutoLayout) {
            textRenderer.setMaxWidth(inWidth);
        }
    }

    @Override
    public void setWidthAuto(boolean auto) {
        super.setWidthAuto(auto);
        if (!usesAutoLayout) {
            if (auto) {
                textRenderer.setMaxWidth(Double.MAX_VALUE);
            } else {
                textRenderer.setMaxWidth(getWidth());
            }
        }
    }


    public double getTypesettedHeight() {
        return textRenderer.getTextHeight();
    }

    public double getLongestLineWidth() {
        return textRenderer.getTextWidth();
    }

    public TextRenderer getTextRenderer() {
        return textRenderer;
    }

    private void fireDimensionAvailable() {
        sendMessage("ACTION_DIMENSION_AVAILABLE");
    }

    @Override
    protected void onAttach(final MtProject project) {
        super.onAttach(project);

        // Before init or after a detach, the renderer is attached here. After init, onInit has already done it.
        if (!initialized) {
            textRenderer.attachToProject(project);
        }
    }

    @Override
    protected void onDetach(final MtProject project) {
        super.onDetach(project);
        textRenderer.detachFromProject();
        initialized = false;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public Collection<TextStyle> getTextStyles() {
        return this.textStyles;
    }

    public String getTextStyleState() {
        return textRenderer.getTextStyleState();
    }

    public void setTextStyleState(String textStyleState) {
        textRenderer.setTextStyleState(textStyleState);
    }

    public String getText() {
        return textRenderer.getText();
    }

    public void setText(String text) {
        if (text != null) {
            // The escaped quote entity is turned into a literal quote, and null becomes the empty
            // string.
            text = text.replace("&#x22;", "\"");
        } else {
            text = "";
        }
        // ACTION_TEXT_CHANGED is sent only when the text really changes, so setting the same text
        // twice sends it once.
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
        // Integer.MAX_VALUE is reported as -1 for no limit; the setter passes its value straight
        // to the renderer.
        return textRenderer.getMaxLines() == Integer.MAX_VALUE ? -1 : textRenderer.getMaxLines();
    }

    public void setMaxLines(int maxLines) {
        textRenderer.setMaxLines(maxLines);
    }

    public double getMaxHeight() {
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

    public void setHyphenation(String hyphenation) {
        // "none" is stored in the renderer as null, and getHyphenation turns null back into
        // "none".
        if ("none".equals(hyphenation)) {
            textRenderer.setHyphenation(null);
        } else {
            textRenderer.setHyphenation(hyphenation);
        }
    }

    public String getHyphenation() {
        return textRenderer.getHyphenation() != null ? textRenderer.getHyphenation() : "none";
    }

    public boolean isJustification() {
        return textRenderer.isJustification();
    }

    public void setJustification(boolean enable) {
        textRenderer.setJustification(enable);
    }

    public boolean isJustificationToLongestLine() {
        return textRenderer.isJustificationToLongestLine();
    }

    public void setJustificationToLongestLine(boolean enable) {
        textRenderer.setJustificationToLongestLine(enable);
    }

    public double getTextScale() {
        return textRenderer.getTextScale();
    }

    public void setTextScale(double textScale) {
        textRenderer.setTextScale(textScale);
    }

    public void setBaseDirection(String in) {
        textRenderer.setBaseDirection(in);
    }

    public String getBaseDirection() {
        return textRenderer.getBaseDirection();
    }

    public int getStatsModVersion() {
        return textRenderer.getStatsModVersion();
    }

    public int getStatsRenderVersion() {
        return textRenderer.getStatsRenderVersion();
    }

    @Override
    public boolean contentLargeEnoughForScrollingX() {
        // True only when the measured text is wider than the container.
        return textWidth > getWidth();
    }

    @Override
    public boolean contentLargeEnoughForScrollingY() {
        return textHeight > getHeight();
    }

    @Override
    public double getScrollPosX() {
        return scrollX;
    }

    @Override
    public double getScrollMinX() {
        return 0;
    }

    @Override
    public double getScrollMaxX() {
        // Example: text 500 px wide in a 300 px container gives 200; narrower text gives 0.
        return Math.max(0, textWidth - getWidth());
    }

    @Override
    public void overScrollXTo(double overscrollX) {
        // No clamping happens here; an unchanged value returns early and sends no message, and the
        // message is sent only while attached to a project.
        if (scrollX == overscrollX) {
            return;
        }
        scrollX = overscrollX;
        if (null != this.getProject()) {
            this.getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL", this));
        }
    }

    public void setScrollPosX(double x) {
        scrollXTo(x);
    }

    public void setScrollPosY(double y) {
        scrollYTo(y);
    }

    @Override
    public void scrollXTo(double x) {
        // Example: with a max of 200, x = 250 becomes 200 and x = -10 becomes 0.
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
        // The delta is added to the current offset and then clamped by scrollXTo.
        scrollXTo(scrollX + touchDx);
    }

    // Called when X scrolling is started.
    @Override
    public void scrollXStart() {
    }

    // Called when X scrolling is ended.
    @Override
    public void scrollXEnd() {
    }

    /**
     * Empty body, so no inertia scrolling follows here.
     */
    @Override
    public void scrollXStartInertia(final double deltaOfTouchEvent) {
    }

    @Override
    public double getScrollPosY() {
        return scrollY;
    }

    @Override
    public double getScrollMinY() {
        return 0;
    }

    @Override
    public double getScrollMaxY() {
        // Example: text 900 px high in a 600 px container allows 300 px of vertical scroll.
        return Math.max(0, textHeight - getHeight());
    }

    @Override
    public void overScrollYTo(double overscrollY) {
        // Same early return and conditional message as the horizontal case.
        if (scrollY == overscrollY) {
            return;
        }
        scrollY = overscrollY;
        if (null != this.getProject()) {
            this.getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL", this));
        }
    }

    @Override
    public void scrollYTo(double y) {
        // Clamped to the range from getScrollMinY to getScrollMaxY before it is stored.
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
        scrollYTo(scrollY + touchDy);
    }

    // Called when Y scrolling is started.
    @Override
    public void scrollYStart() {
    }

    // Called when Y scrolling is ended.
    @Override
    public void scrollYEnd() {
    }

    @Override
    public void scrollYStartInertia(final double deltaOfTouchEvent) {
    }

    public String getWordAt(double x, double y) {
        // Container coordinates become text coordinates by adding the scroll offset: x 10 with
        // scrollX 200 asks the renderer at 210.
        return textRenderer.getWordAt(getScrollPosX() + x, getScrollPosY() + y);
    }

    public Tag getTagAt(double x, double y) {
        return textRenderer.getTagAt(getScrollPosX() + x, getScrollPosY() + y);
    }

    public void dirty() {
        // Passed straight to the renderer; this container keeps no layout state of its own to
        // reset.
        textRenderer.dirty();
    }

    public boolean isOverlongLine() {
        return textRenderer.isOverlongLine();
    }


    /**
     * A field initializer, so it exists before the constructor hands it to the renderer.
     */
    private final TextRenderer.TextRendererListener textRendererListener = new TextRenderer.TextRendererListener() {

        @Override
        public void onDimensionAvailable(final TextRenderer textRenderer) {
            // The size is stored first, so the scroll limits and clipping use the new size before
            // the message goes out.
            TextContainer.this.textWidth = textRenderer.getTextWidth();
            TextContainer.this.textHeight = textRenderer.getTextHeight();

            if (!usesAutoLayout) {
                // Only axes marked auto take the measured size; fixed axes keep their value.
                TextContainer.this.dimension.setWidthIfAuto(TextContainer.this.textWidth);
                TextContainer.this.dimension.setHeightIfAuto(TextContainer.this.textHeight);
            }

            TextContainer.this.fireDimensionAvailable();
        }

    };
}
