package de.zendemex.mtsdk.core.actions;

/**
 * Modules, which implement this interface can receive {@link ActionMessage}s
 * from the {@link ActionMessageDispatcher}.
 *
 */
public interface ActionMessageReceiver {

	/**
	 * Handle an {@link ActionMessage} that the {@link MtActionMessageDispatcher}
	 * sends to this receiver.
	 *
	 * @param message The message from the dispatcher
	 */
	public void handleMessage(final ActionMessage message);
}
