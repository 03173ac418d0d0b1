/*
 * Holds a set of CSS-like text properties with default values and records which of them have been
 * explicitly assigned. Each property setter stores its value and also adds the matching
 * TextStyleProperty to activeProperties. This lets isPropertySet tell an assigned value from a
 * default, while the getters return either one without distinction. getAttributes turns the font
 * fields into java.awt TextAttribute entries for text layout, and TextAlign works out a line's
 * indentation from a TextLayout. The selector string is compiled into a CssSelector only on
 * request and cached until the selector is replaced.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.typography.markup.CssSelector;
import de.zendemex.mtsdk.mtos.util.ColorPropertyCarrier;

import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Style definition for text constructs like paragraphs.
 * Simplified adaption of CSS properties.
 */
public class TextStyle extends MtAttributeObjectBase implements ColorPropertyCarrier {
    // change this enum if you want to add a css property here
    public enum TextStyleProperty {
        /**
         * One constant per styleable property. Each constant is added to activeProperties by
         * exactly one setter, for example setColor adds TEXT_COLOR and setLetterSpacing adds
         * LETTERSPACING, so a new constant needs its own setter that adds it.
         */
        FONT_SIZE,
        FONT_FAMILY,
        FONT_STYLE,
        FONT_WEIGHT,
        TEXT_DECORATION,
        TEXT_ALIGN,
        TEXT_COLOR,
        MARGIN_TOP,
        MARGIN_BOTTOM,
        MARGIN_LEFT,
        LINE_HEIGHT,
        LETTERSPACING,
        LEADING,
        BULLET_TEXT,
        BULLET_FONT,
        BULLET_SIZE,
        BULLET_COLOR,
        UNDERLINE_COLOR,
        UNDERLINE_WIDTH,
        UNDERLINE_OFFSET;
    }

    /**
     * "*" is the selector used until setCssSelector is called; it is only parsed when
     * compileCssSelector runs.
     */
    private String cssSelector = "*";
    /**
     * Cache for compileCssSelector; null means not yet compiled or invalidated by setCssSelector.
     */
    private CssSelector compiledCssSelector;
    /**
     * Replaced through setUnicodeTarget so that the attribute-object bookkeeping in the base class
     * sees both the old and the new target; may be null.
     */
    private UnicodeTarget unicodeTarget;
    /**
     * Plain value with no TextStyleProperty flag, so isPropertySet cannot report whether it was
     * assigned.
     */
    private String state = "";

    // a TextStyle is only valid for a property once this property is set.
    // so set this in each setter. Check for every property in "isPropertySet".
    private final EnumSet<TextStyleProperty> activeProperties = EnumSet.noneOf(TextStyleProperty.class);

    // our default values
    private int fontSize = 18;
    private String fontFamily = "Arial";
    private FontWeight fontWeight = FontWeight.NORMAL;
    private FontStyle fontStyle = FontStyle.NORMAL;
    /**
     * Packed int colour, kept as passed by setColor, whereas setBulletColor masks its argument to
     * the low 24 bits.
     */
    private int textColor = 0x000000;
    private TextDecoration textDecoration = TextDecoration.NONE;
    private TextAlign textAlign = TextAlign.LEFT;
    private double marginTop = 0d;
    private double marginBottom = 0d;
    /**
     * Zero until setLineHeight is called; callers can use isPropertySet(LINE_HEIGHT) to tell
     * whether the zero is only the default.
     */
    private int lineHeight = 0;
    private double letterSpacing = 0d;
    private double leading = 0d;
    private double marginLeft = 0d;
    /**
     * Empty until setBulletText is called.
     */
    private String bulletText = "";
    private String bulletFont = "Arial";
    private int bulletSize = 18;
    private int bulletColor = 0x000000;
    private int underlineColor = 0x000000;
    private double underlineWidth = 0d;
    private double underlineOffset = 0d;

    /**
     * Becomes true on the first call of the matching setter and stays true, because nothing in
     * this class removes entries from activeProperties; assigning a value equal to the default
     * still counts as set.
     */
    public boolean isPropertySet(TextStyleProperty p) {
        return activeProperties.contains(p);
    }

    /**
     * Builds a new map on every call from five fields: size, family, weight, posture and
     * underline. It uses the current values whether or not they were set, so an untouched style
     * yields size 18, "Arial", regular weight, regular posture and no underline. Colour, spacing,
     * margins and bullet data are not part of the map and are read through their getters.
     */
    public Map<? extends AttributedCharacterIterator.Attribute, ?> getAttributes() {
        Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
        // fontSize is an int, so the SIZE entry holds an Integer.
        attributes.put(TextAttribute.SIZE, fontSize);
        attributes.put(TextAttribute.FAMILY, fontFamily);
        attributes.put(TextAttribute.WEIGHT, fontWeight.attributeValue);
        attributes.put(TextAttribute.POSTURE, fontStyle.attributeValue);
        attributes.put(TextAttribute.UNDERLINE, textDecoration.attributeValue);
        return attributes;
    }

    /**
     * Each constant pairs a java.awt weight value with a CSS fragment built from its lower-cased
     * name; BOLD gives "font-weight:bold; ".
     */
    public enum FontWeight {
        NORMAL(TextAttribute.WEIGHT_REGULAR), BOLD(TextAttribute.WEIGHT_BOLD);

        public final Number attributeValue;
        public final String css;

        FontWeight(Number attributeValue) {
            this.attributeValue = attributeValue;
            // Locale.ENGLISH keeps lower-casing independent of the default locale, so the name
            // always yields plain ASCII letters.
            this.css = "font-weight:" + toString().toLowerCase(Locale.ENGLISH) + "; ";
        }
    }
    public enum FontStyle {
        NORMAL(TextAttribute.POSTURE_REGULAR), ITALIC(TextAttribute.POSTURE_OBLIQUE);

        public final Number attributeValue;
        public final String css;

        FontStyle(Number attributeValue) {
            this.attributeValue = attributeValue;
            this.css = "font-style:" + toString().toLowerCase(Locale.ENGLISH) + "; ";
        }
    }
    public enum TextDecoration {
        /**
         * NONE maps to -1 rather than a TextAttribute constant, and its CSS fragment becomes
         * "text-decoration:none; ".
         */
        NONE(-1), UNDERLINE(TextAttribute.UNDERLINE_ON);

        public final Number attributeValue;
        public final String css;

        TextDecoration(Number attributeValue) {
            this.attributeValue = attributeValue;
            this.css = "text-decoration:" + toString().toLowerCase(Locale.ENGLISH) + "; ";
        }
    }
    /**
     * Each constant supplies the x offset at which a laid-out line starts inside the available
     * width, taking the layout's direction into account.
     */
    public enum TextAlign {
        LEFT {
            @Override
            public float getIndentation(TextLayout layout, double width) {
                // Left alignment means flush to the start edge for left-to-right text;
                // right-to-left text is pushed to the far side by the unused space. With width 200
                // and advance 150, an RTL line starts at 50.
                return layout.isLeftToRight() ?
                        0f :
                        (float)(width - layout.getAdvance());
            }
        }, RIGHT {
            @Override
            public float getIndentation(TextLayout layout, double width) {
                // Mirror of LEFT: with width 200 and advance 150, a left-to-right line starts at
                // 50 and a right-to-left line starts at 0.
                return layout.isLeftToRight() ?
                        (float)(width - layout.getAdvance()) :
                        0f;
            }
        }, CENTER {
            @Override
            public float getIndentation(TextLayout layout, double width) {
                // Direction does not matter here because the slack is split evenly: width 200 and
                // advance 150 give 25. A line wider than the width gives a negative offset.
                return ((float)(width - layout.getAdvance())) / 2f;
            }
        };

        /**
         * This instance field is initialised per constant, so CENTER.css is "text-align:center; ".
         */
        public final String css = "text-align:" + toString().toLowerCase(Locale.ENGLISH) + "; ";

        public abstract float getIndentation(TextLayout layout, double width);
    }


    /**
     * The value is stored as an int and widened to double on return.
     */
    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        activeProperties.add(TextStyleProperty.FONT_SIZE);
    }

    public double getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(double letterSpacing) {
        this.letterSpacing = letterSpacing;
        activeProperties.add(TextStyleProperty.LETTERSPACING);
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String font) {
        fontFamily = font;
        activeProperties.add(TextStyleProperty.FONT_FAMILY);
    }

    public FontWeight getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(FontWeight fontWeight) {
        this.fontWeight = fontWeight;
        activeProperties.add(TextStyleProperty.FONT_WEIGHT);
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
        activeProperties.add(TextStyleProperty.FONT_STYLE);
    }

    public TextDecoration getTextDecoration() {
        return textDecoration;
    }

    public void setTextDecoration(TextDecoration textDecoration) {
        this.textDecoration = textDecoration;
        activeProperties.add(TextStyleProperty.TEXT_DECORATION);
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        activeProperties.add(TextStyleProperty.UNDERLINE_COLOR);
    }

    public double getUnderlineWidth() {
        return underlineWidth;
    }

    public void setUnderlineWidth(double underlineWidth) {
        this.underlineWidth = underlineWidth;
        activeProperties.add(TextStyleProperty.UNDERLINE_WIDTH);
    }

    public double getUnderlineOffset() {
        return underlineOffset;
    }

    public void setUnderlineOffset(double underlineOffset) {
        this.underlineOffset = underlineOffset;
        activeProperties.add(TextStyleProperty.UNDERLINE_OFFSET);
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    /**
     * Sets the main text colour from the ColorPropertyCarrier contract and marks TEXT_COLOR.
     */
    @Override
    public void setColor(int color) {
        textColor = color;
        activeProperties.add(TextStyleProperty.TEXT_COLOR);
    }

    @Override
    public int getColor() {
        return textColor;
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
        activeProperties.add(TextStyleProperty.TEXT_ALIGN);
    }

    public void setMarginTop(double withMarginTop) {
        this.marginTop = withMarginTop;
        activeProperties.add(TextStyleProperty.MARGIN_TOP);
    }

    public double getMarginTop() {
        return marginTop;
    }

    public void setMarginBottom(double withMarginBottom) {
        this.marginBottom = withMarginBottom;
        activeProperties.add(TextStyleProperty.MARGIN_BOTTOM);
    }

    public double getMarginBottom() {
        return marginBottom;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int withLineHeight) {
        this.lineHeight = withLineHeight;
        activeProperties.add(TextStyleProperty.LINE_HEIGHT);
    }

    public double getLeading() {
        return leading;
    }

    public void setLeading(double leading) {
        this.leading = leading;
        activeProperties.add(TextStyleProperty.LEADING);
    }

    public String getCssSelector() {
        return cssSelector;
    }

    /**
     * Clears the compiled cache so that the next compileCssSelector call parses the new string
     * instead of returning the old selector.
     */
    public void setCssSelector(String cssSelector) {
        this.cssSelector = cssSelector;
        this.compiledCssSelector = null;
    }

    /**
     * Compiles lazily and returns the same CssSelector instance on repeated calls until
     * setCssSelector resets the cache.
     */
    public CssSelector compileCssSelector() {
        if (compiledCssSelector==null) {
            compiledCssSelector = new CssSelector(cssSelector);
        }
        return compiledCssSelector;
    }

    public String getState() {
        return state;
    }

    /**
     * Does not touch activeProperties.
     */
    public void setState(String state) {
        this.state = state;
    }

    public UnicodeTarget getUnicodeTarget() {
        return unicodeTarget;
    }

    public void setUnicodeTarget(UnicodeTarget unicodeSet) {
        // Runs before the field is overwritten so the base class still receives the previous
        // target alongside the new one.
        replaceAttributeObject(unicodeTarget, unicodeSet);

        this.unicodeTarget = unicodeSet;
    }

    public double getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(double marginLeft) {
        this.marginLeft = marginLeft;
        activeProperties.add(TextStyleProperty.MARGIN_LEFT);
    }

    public String getBulletText() {
        return bulletText;
    }

    public void setBulletText(String bulletText) {
        this.bulletText = bulletText;
        activeProperties.add(TextStyleProperty.BULLET_TEXT);
    }

    public String getBulletFont() {
        return bulletFont;
    }

    public void setBulletFont(String bulletFont) {
        this.bulletFont = bulletFont;
        activeProperties.add(TextStyleProperty.BULLET_FONT);
    }

    /**
     * Stored as an int and widened on return, like getFontSize.
     */
    public double getBulletSize() {
        return bulletSize;
    }

    public void setBulletSize(int bulletSize) {
        this.bulletSize = bulletSize;
        activeProperties.add(TextStyleProperty.BULLET_SIZE);
    }

    public int getBulletColor() {
        return bulletColor;
    }

    public void setBulletColor(int bulletColor) {
        // Keeps only the low 24 bits, so 0xFF112233 is stored as 0x112233.
        this.bulletColor = bulletColor & 0xffffff;
        activeProperties.add(TextStyleProperty.BULLET_COLOR);
    }

}
