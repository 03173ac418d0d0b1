/*
 * Tracks which touches started inside the containing object and turns their add, update and remove
 * events into action messages for the project. touchAdd converts the global touch position into
 * container-local coordinates and records the touch id only when the point lies inside the
 * container. touchUpdate and touchRemove then act only for ids recorded that way. Update messages
 * are sent only while sendUpdateMessages is true. Each message carries the local point as a
 * bracketed string and a scope holding the touch id and point.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.script.DictionaryScope;

import java.awt.geom.Point2D;
import java.util.HashSet;

/**
 * Distributes action messages for touches on the containing object.
 * Messages are:
 * ACTION_TOUCHES_CONTAINER_ADD
 * ACTION_TOUCHES_CONTAINER_REMOVE
 * If sendUpdateMessages is set to true, the following message is distributed as well:
 * ACTION_TOUCHES_CONTAINER_UPDATE
 * <p/>
 * The messages carry the touch point in coordinates local to the containing object.
 */
public class Touchable extends MtAttributeObjectBase implements MtGesture {
    private boolean sendUpdateMessages = false;
    /**
     * Ids of touches that began inside the container; membership gates the update and remove
     * handling, so a touch that starts outside is ignored even if it later moves inside.
     */
    private final HashSet<Long> activeSIds = new HashSet<Long>();

    @Override
    public void touchAdd(TouchEvent e) {
        // Without a container there is no coordinate space to test against, so the touch is
        // neither tracked nor reported.
        if (container==null) return;
        Point2D p = container.globalToLocal(e.x, e.y);
        // Touches landing outside the container's local bounds are dropped here and never enter
        // activeSIds.
        if (!container.containsLocal(p)) return;

        activeSIds.add(e.sId);
        distributeMessageWithTouchPoints("ACTION_TOUCHES_CONTAINER_ADD", p, e);
    }

    @Override
    public void touchUpdate(TouchEvent e) {
        // Checked before anything else, but touchAdd tracks ids regardless of this flag, so
        // enabling it mid-touch starts reporting updates for touches already in progress.
        if (!sendUpdateMessages) return;
        if (container==null) return;
        if (!activeSIds.contains(e.sId)) return;

        Point2D p = container.globalToLocal(e.x, e.y);
        distributeMessageWithTouchPoints("ACTION_TOUCHES_CONTAINER_UPDATE", p, e);
    }

    @Override
    public void touchRemove(TouchEvent e) {
        if (container==null) return;
        // Only touches recorded by touchAdd produce a remove message; the id is dropped from the
        // set before the message goes out.
        if (!activeSIds.contains(e.sId)) return;

        activeSIds.remove(e.sId);

        Point2D p = container.globalToLocal(e.x, e.y);
        distributeMessageWithTouchPoints("ACTION_TOUCHES_CONTAINER_REMOVE", p, e);
    }

    private void distributeMessageWithTouchPoints(String type, Point2D p, TouchEvent e) {
        // With no project nothing is sent, although activeSIds has already been updated by the
        // caller.
        if (project != null) {
            ActionMessage actionMessage = new ActionMessage(type, container, localCoordJSONString(p));
            DictionaryScope nextScope = new DictionaryScope();
            nextScope.addEntry("touchId", e.sId);
            nextScope.addEntry("touchPoint", p);
            actionMessage.setNextScope(nextScope);
            project.distributeMessage(actionMessage);
        }
    }

    /**
     * Formats the point as "[x,y]" with Java's default double rendering, so (12.5, 40) becomes
     * "[12.5,40.0]".
     */
    private String localCoordJSONString(Point2D p){
        return "[" + p.getX() + "," + p.getY() + "]";
    }

    public void setSendUpdateMessages(boolean sendUpdateMessages) {
        this.sendUpdateMessages = sendUpdateMessages;
    }

    public boolean isSendUpdateMessages() {
        return sendUpdateMessages;
    }
}
