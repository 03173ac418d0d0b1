/*
 * Hooks through which layout policy plugs into typesetting. startLine and endLine bracket each
 * line, maxTypesettableWidth bounds its width and truncateTextBeforeLine can cut the text. The
 * three limits can be read and set.
 */
package de.zendemex.mtsdk.core.typography.layout;

public interface TextLayoutMaster {
    
    void init(TextTypesettingProg.TypesettingState state);

    double maxTypesettableWidth(Line line, TextTypesettingProg.TypesettingState state);
    boolean truncateTextBeforeLine(Line line, TextTypesettingProg.TypesettingState state);

    void startLine(Line line, TextTypesettingProg.TypesettingState state);
    void endLine(Line line, TextTypesettingProg.TypesettingState state);

    double getMaxWidth();
    void setMaxWidth(double maxWidth);
    double getMaxHeight();
    void setMaxHeight(double maxHeight);
    int getMaxLines();
    void setMaxLines(int maxLines);
}
