/*
 * Walks a container tree, calling handleListener on each visited container that implements
 * ObjectEventListener and then descending into its children in focus order. Subclasses choose
 * which callback receives the shared event.
 */
package de.zendemex.mtsdk.core.events.object;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;

import java.util.logging.Logger;

public abstract class ObjectEventVisitor implements MtContainerVisitorAsync
{
    private static final Logger log = Logger.getLogger(ObjectEventVisitor.class.getName());

    protected final ObjectEvent e;

    public ObjectEventVisitor(ObjectEvent e)
    {
        this.e = e;
    }

    @Override
    public void visit(MtContainer container)
    {
        // An exception is logged and swallowed here; when the listener throws, that container's
        // children are not visited.
        try
        {
            visitImpl(container);
        }
        catch (Exception e)
        {
            log.severe("exception occured: " + e);
            e.printStackTrace();
        }
    }

    private void visitImpl(MtContainer container)
    {
        if (container instanceof ObjectEventListener)
            handleListener((ObjectEventListener) container);

        container.acceptForChildrenInFocusOrder(this);
    }


    protected abstract void handleListener(ObjectEventListener listener);
}
