/*
 * Splits text into side-by-side columns by supplying a layout master that overrides
 * DefaultLayoutMaster's line callbacks. Every column has the same width, taken from the overall
 * max width minus the padding between columns. When a line would start below the max height, the
 * master moves to the next column. Once every column is used, text is truncated. The column index
 * and x offset live in the master and are reset by init, while columns, padding and height are
 * read from this object on each call.
 */
package de.zendemex.mtsdk.plugin.text;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.typography.TextLayoutEffect;
import de.zendemex.mtsdk.core.typography.layout.DefaultLayoutMaster;
import de.zendemex.mtsdk.core.typography.layout.Line;
import de.zendemex.mtsdk.core.typography.layout.TextLayoutMaster;
import de.zendemex.mtsdk.core.typography.layout.TextTypesettingProg;
import de.zendemex.mtsdk.mtos.TextEffect;

/**
 * TextLayout that layouts the Text in multiple columns.
 * 
 *
 */
public class ColumnTextLayout extends TextEffect implements MtExtension, MtScriptable {

    private int columns=1;
    private float padding=0;
    private double height=0;

    @Override
    public TextLayoutMaster getLayoutMaster() {
        return new DefaultLayoutMaster() {
            // Index and left x of the current column. They are shared by startLine, endLine and
            // truncateTextBeforeLine.
            int columnIdx;
            double columnX=0;
            
            @Override
            public void init(TextTypesettingProg.TypesettingState state) {
                super.init(state);
                
                columnIdx=0;
                columnX=0;
            }

            @Override
            public void startLine(Line line, TextTypesettingProg.TypesettingState state) {
                // The check runs only at line starts, so a line that crosses the height stays in
                // its column. A max height of 0 or less means no column breaks.
                if (getMaxHeight()>0 && state.cursor_y>getMaxHeight()) {
                    columnIdx++;
                    // Example: max width 300, 3 columns, padding 15 give width (300 − 30) / 3 =
                    // 90. The columns then start at x 0, 105 and 210.
                    columnX+=maxTypesettableWidth(line, state)+padding;
                    state.cursor_x=columnX;
                    state.cursor_y=0;
                }
                super.startLine(line, state);
            }
            
            @Override
            public void endLine(Line line, TextTypesettingProg.TypesettingState state) {
                super.endLine(line, state);
                
                // Runs after super.endLine so that the next line starts at the current column's
                // left edge rather than at x 0.
                state.cursor_x=columnX;
            }
          
            @Override
            public boolean truncateTextBeforeLine(Line line, TextTypesettingProg.TypesettingState state) {
                // After the last column overflows, columnIdx equals columns, and each later line
                // is truncated.
                return columnIdx>=columns;
            }
            
            @Override
            public double maxTypesettableWidth(Line line, TextTypesettingProg.TypesettingState state) {
                return (getMaxWidth()-(columns-1)*padding)/columns;
            }

            @Override
            public double getMaxHeight() {
                // With a positive inherited limit, the smaller value wins. This means the default
                // height 0 yields 0 and disables column breaks here too.
                return super.getMaxHeight()>0 ? Math.min(height, super.getMaxHeight()) : height;
            }
        };
    }

    @Override
    public TextLayoutEffect getLayoutEffect() {
        return null;
    }

    /**
     * @return the columns
     */
    public int getColumns() {
        return columns;
    }

    /**
     * @param columns the columns to set
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * @return the padding
     */
    public float getPadding() {
        return padding;
    }

    /**
     * @param padding the padding to set
     */
    public void setPadding(float padding) {
        this.padding = padding;
    }
    
    /**
     * @return the height
     */
    public double getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public String getXsdFileName() {
        return "text";
    }

    @Override
    public String getScopeName() {
        return "columnTextLayout";
    }

}
