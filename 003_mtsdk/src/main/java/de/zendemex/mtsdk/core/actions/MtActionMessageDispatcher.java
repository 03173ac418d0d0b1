package de.zendemex.mtsdk.core.actions;

/**
 * An {@link MtActionMessageDispatcher} distributes messages to {@link ActionMessageReceiver}s.
 * This interface is used by client code.
 *
 */
public interface MtActionMessageDispatcher {

	/**
	 * A message receiver is registered for certain {@link ActionMessage}s.
	 * When a matching message comes in, this receiver will be asked to handle it.
	 *
     * Matching is done with {@link ActionMessage#matches(ActionMessage)}.
	 *
	 * @param receiver The listener which to inform about the message
	 * @param messages Messages for which to listen.
	 */
	public void registerReceiver(ActionMessageReceiver receiver, ActionMessage... messages);

	/**
	 * This removes the registration of exactly this receiver.
	 *
	 * An unknown receiver does nothing.
	 *
	 * @param receiver The receiver which should be unlinked from the {@link ActionMessageDispatcher}
	 */
    public void unregisterReceiver(ActionMessageReceiver receiver);

	/**
	 * Distribute a message to all registered receivers.
	 *
	 * @param message Message that should be distributed
	 */
    public void distributeMessage(ActionMessage message);
}
