/*
 * Implements TextLayoutMaster with fixed limits on width, height and line count. Each limit
 * defaults to the largest value of its type, so the no-argument constructor sets no limit.
 * startLine takes the current cursor as the line origin. endLine adds the alignment offset and
 * left margin, then moves the cursor to the start of the next line. truncateTextBeforeLine reports
 * when the line count or height limit is reached, and maxTypesettableWidth reduces the width limit
 * by the current left margin.
 */
package de.zendemex.mtsdk.core.typography.layout;

public class DefaultLayoutMaster implements TextLayoutMaster {
    private double maxWidth = Double.MAX_VALUE;
    private double maxHeight = Double.MAX_VALUE;
    private int maxLines = Integer.MAX_VALUE;
    
    public DefaultLayoutMaster() {
        this(Double.MAX_VALUE);
    }

    public DefaultLayoutMaster(double maxWidth) {
        this(maxWidth, Double.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    public DefaultLayoutMaster(double maxWidth, double maxHeight, int maxLines) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxLines = maxLines;
    }

    @Override
    public void init(TextTypesettingProg.TypesettingState state) { }

    @Override
    public void startLine(Line line, TextTypesettingProg.TypesettingState state) {
        line.x = state.cursor_x;
        line.y = state.cursor_y;
    }

    @Override
    public void endLine(Line line, TextTypesettingProg.TypesettingState state) {
        // leadMul scales the free space on the line: with maxWidth 100, no margin, line width 60
        // and leadMul 0.5, x moves by (100 - 60) * 0.5 = 20, centring the line, while 0 leaves it
        // at the start.
        line.x += state.leadMul != 0.0 ? (maxTypesettableWidth(line, state) - line.width) * state.leadMul : 0.0d; // horizontal alignment
        line.x += state.curMarginLeft;
        // y is taken again from the cursor, so any change to cursor_y made between startLine and
        // endLine is kept.
        line.y = state.cursor_y;
        
        state.cursor_x = 0;
        // The next line starts below this one by its height plus its largest leading, and back at
        // x 0.
        state.cursor_y += line.height + line.maxLeading;
    }

    @Override
    public boolean truncateTextBeforeLine(Line line, TextTypesettingProg.TypesettingState state) {
        // A limit of 0 or less disables its check; with maxLines 3 the line numbered 3 triggers
        // truncation, and a line reaching below maxHeight from its current y does too.
        return (maxLines > 0 && line.number == maxLines) || (maxHeight > 0 && line.y + line.height > maxHeight);
    }

    @Override
    public double maxTypesettableWidth(Line line, TextTypesettingProg.TypesettingState state) {
        // The left margin narrows the usable width, for example maxWidth 200 with a margin of 20
        // leaves 180.
        return maxWidth - state.curMarginLeft;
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
