/*
 * Receives add, update and remove notifications, each carrying an ObjectEvent.
 */
package de.zendemex.mtsdk.core.events.object;

public interface ObjectEventListener
{
    public void objectAdd(ObjectEvent e);
    public void objectUpdate(ObjectEvent e);
    public void objectRemove(ObjectEvent e);
}
