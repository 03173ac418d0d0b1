package de.zendemex.mtsdk.core.typography2.layout.ext;

import de.zendemex.mtsdk.core.typography2.layout.LayoutState;
import de.zendemex.mtsdk.core.typography2.layout.TextLayouter;

/**
 * Interface that has effect on the line position and the maximum typeset width.
 */
public interface TextLayoutMaster {

    /**
     * Initializes the master with the layout state.
     */
    void init(LayoutState ls);

    /**
     * Returns the maximum typesetable width of the line.
     */
    double maxTypesettableWidth(TextLayouter.Line line, LayoutState ls);

    /**
     * Returns true if the text is to be truncated before the given line.
     */
    boolean truncateTextBeforeLine(TextLayouter.Line line, LayoutState ls);

    /**
     * Sets the start position of the line.
     */
    void startLine(TextLayouter.Line line, LayoutState ls);

    /**
     * Copies the aligned position to the line and resets layout values for the next line.
     */
    void endLine(TextLayouter.Line line, LayoutState ls);

    /**
     * Layout limits the master applies: maximum line width, maximum total height and maximum
     * number of lines.
     */
    double getMaxWidth();

    void setMaxWidth(double max);

    double getMaxHeight();

    void setMaxHeight(double max);

    int getMaxLines();

    void setMaxLines(int max);
}
