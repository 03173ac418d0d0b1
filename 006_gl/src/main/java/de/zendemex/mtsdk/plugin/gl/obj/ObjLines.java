/*
 * Loads line geometry from an OBJ source when the object is initialised and keeps it until it is
 * destroyed. onInit resolves a relative source against the project, parses it with
 * ObjParser.parseLines, logs the count and prints each line to standard output. Any failure is
 * printed and swallowed, so lines keeps its previous value, which is null on a first init. The id
 * doubles as the script scope name, and a URI editor can rewrite the source string; the new source
 * is read only at the next init.
 */
package de.zendemex.mtsdk.plugin.gl.obj;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjLine;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjParser;

import java.net.URI;
import java.util.logging.Logger;

public class ObjLines extends MtAttributeObjectBase implements MtGenericAttributeObject, MtExtension, MtScriptable, MtAcceptsUriEditor {
    private static final Logger log = Logger.getLogger(ObjLines.class.getName());
    private String source;
    private String id;

    private ObjLine[] lines;

    @Override
    public void onInit(MtCanvas canvas) {
        super.onInit(canvas);
        // With no source, nothing is loaded and getLines stays null.
        if (this.source != null) {
            try {
                URI objURI = URI.create(source);
                if (!objURI.isAbsolute()) {
                    objURI = project.resolveURI(objURI);
                }
                lines = ObjParser.parseLines(objURI);
                log.warning("Read "+lines.length + " lines from "+source);
                for (ObjLine l : lines) {
                    // Prints the length of each line and the relLength of its start and end
                    // points.
                    System.out.println("Line: "+l.length+" "+l.start.relLength+" "+l.end.relLength);
                }
            } catch (Exception e) {
                // Catches any exception, including a malformed source that makes URI.create throw,
                // so initialisation of the object continues.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        super.onDestroy(glPriorityExecutionService);
        // After destroy, getLines returns null until the next init loads again.
        this.lines = null;
    }

    public ObjLine[] getLines() {
        return lines;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void acceptMediaURIEditor(MtURIEditor editor) {
        if (source != null) {
            // A malformed source makes URI.create throw an IllegalArgumentException here, and the
            // method does not catch it.
            URI uri = URI.create(source);
            if (uri != null) {
                // Stores the edited URI as a string. The already-parsed lines are not reloaded.
                source = editor.editURI(uri).toString();
            }
        }
    }

    @Override
    public String getScopeName() {
        // The scope name is the id, so it is null while no id is set.
        return id;
    }

    @Override
    public String getXsdFileName() {
        return "obj";
    }
}
