/*
 * Positions lines for a multi-line layout. startLine copies the layout cursor into the line, and
 * endLine applies alignment and the left margin, then moves the cursor down to start the next
 * line. maxWidth limits the typesettable width, while maxLines and maxHeight decide when
 * truncateTextBeforeLine stops the text.
 */
package de.zendemex.mtsdk.core.typography2.layout.ext;

import de.zendemex.mtsdk.core.typography2.layout.LayoutState;
import de.zendemex.mtsdk.core.typography2.layout.TextLayouter;

/**
 * A simple layout master that can serve for multi line layouting.
 */
public class DefaultLayoutMaster implements TextLayoutMaster {

    private double maxWidth = Double.MAX_VALUE;
    private double maxHeight = Double.MAX_VALUE;
    private int maxLines = Integer.MAX_VALUE;

    public DefaultLayoutMaster() {
        this(Double.MAX_VALUE);
    }

    public DefaultLayoutMaster(double maxWidth) {
        this(maxWidth, Double.MAX_VALUE,Integer.MAX_VALUE);
    }

    public DefaultLayoutMaster(double maxWidth, double maxHeight, int maxLines) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxLines = maxLines;
    }

    @Override
    public void init(LayoutState ls) {

    }


    @Override
    public void startLine(TextLayouter.Line line, LayoutState ls) {
        line.x = ls.cursor_x;
        line.y = ls.cursor_y;
    }

    @Override
    public void endLine(TextLayouter.Line line, LayoutState ls) {

        // handle alignment
        line.x += ls.leadMul != 0 ? (maxTypesettableWidth(line, ls) - line.width) * ls.leadMul : 0;
        // The alignment step scales the free space by leadMul. With maxWidth 200, margin 20, line
        // width 100 and leadMul 0.5, x grows by (180 - 100) * 0.5 = 40, and then by the margin, to
        // 60.
        line.x += ls.curMarginLeft;
        line.y = ls.cursor_y;

        ls.cursor_x = 0;
        // The next line starts below this one by its height plus its leading. x goes back to 0
        // because the margin is added here at endLine, not in the cursor.
        ls.cursor_y += line.height + line.leading;
    }

    @Override
    public boolean truncateTextBeforeLine(TextLayouter.Line line, LayoutState ls) {
        // A maxLines or maxHeight of zero or less turns that limit off. The height test uses the y
        // that startLine copied from the cursor.
        return (maxLines > 0 && line.number == maxLines)
                    || (maxHeight > 0 && line.y + line.height > maxHeight);
    }


    @Override
    public double maxTypesettableWidth(TextLayouter.Line line, LayoutState ls) {
        // The left margin narrows the usable width, so alignment and line filling both measure
        // from the margin.
        return maxWidth - ls.curMarginLeft;
    }

    @Override
    public double getMaxWidth() {
        return maxWidth;
    }

    @Override
    public void setMaxWidth(double maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public double getMaxHeight() {
        return maxHeight;
    }

    @Override
    public void setMaxHeight(double maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}
