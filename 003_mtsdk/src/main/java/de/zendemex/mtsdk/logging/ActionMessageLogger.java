package de.zendemex.mtsdk.logging;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.MarkerContainer;
import de.zendemex.mtsdk.mtos.MtGesture;

import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Logs {@link ActionMessage messages} received via an {@link MtProject}.
 * 
 * Notes:
 * <ul>
 * <li>instances are registered as receivers for all messages on an
 * {@link MtProject}, which they write to a target {@link PrintWriter}</li>
 * <li>instances can be configured for different logging contexts (see
 * {@link LoggingContext}).
 * <li>{@link MtContainer MtContainers} can be activated or deactivated for
 * logging using the {@link MtContainer#setLog(boolean)} method.</li>
 * </ul>
 * </p>
 */
public class ActionMessageLogger {
	// Timestamps are relative to 2010-01-01T00:00:00Z
	private static final long TIME_STAMP_ZERO = 1262304000000L;

	/**
	 * Formats in the JVM default time zone; Z prints the numeric offset, such as +0100.
	 */
	private static final SimpleDateFormat ISO8601_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * getLogLine skips these types; touches are logged through the gesture instead.
	 */
	public static final Set<String> TOUCH_MESSAGE_TYPES = new HashSet<String>() {{
		add("ACTION_TOUCH_ADD");
		add("ACTION_TOUCH_REMOVE");
	}};

	private LoggingContext context = LoggingContext.RESPECT_LOG;
	private PrintWriter out = null;
	private MtProject project = null;
	/**
	 * Volatile so that a stop() on one thread is seen by handlers running on another.
	 */
	private volatile boolean started = false;
	private final String sessionId = getSessionId();

	/**
	 * Runs during field initialization. An unresolvable host leaves the host part empty, giving
	 * "user@:12345", where the number is milliseconds since TIME_STAMP_ZERO.
	 */
	private String getSessionId() {
		String hostName = "";
		{
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			}
			// ignore
			catch (UnknownHostException e) {}
		}
		return System.getProperty("user.name") + "@" + hostName + ":" + timeStamp();
	}

	private final Set<String> loggingContainerIds = new HashSet<String>();

	private final ActionMessageReceiver messageReceiver = new ActionMessageReceiver() {
		@Override public void handleMessage(ActionMessage message) {
			writeMessage(message);
		}

	};

	private static abstract class LoggerGestureClass extends MtAttributeObjectBase implements MtGesture {}

	private final MtGesture gesture = new LoggerGestureClass() {

		@Override
		public void touchAdd(TouchEvent e) {
			if (context.isLogTouchAddAndRemove()) {
				writeTouch("ADD", e);
			}
		}

		@Override
		public void touchUpdate(TouchEvent e) {
			if (context.isLogTouchUpdate()) {
				writeTouch("UPDATE", e);
			}
		}

		@Override
		public void touchRemove(TouchEvent e) {
			if (context.isLogTouchAddAndRemove()) {
				writeTouch("REMOVE", e);
			}
		}

	};

	/**
	 * Creates a new {@link ActionMessageLogger} to be attached to
	 * <code>project</code>. The {@link PrintWriter} instance used to log action
	 * messages has to be set separately via the {@link #setWriter(PrintWriter)}
	 * method.
	 * 
	 * @param project
	 *            the {@link MtProject} whose messages this logger will log.
	 */
	public ActionMessageLogger(MtProject project) {
		if (null == project) {
			throw new NullPointerException();
		}
		this.project = project;
	}

	private void writeTouch(final String eventName, final TouchEvent e) {
		if (!started) {
			return;
		}
		// Touch line: [date,]timestamp,ACTION_TOUCH_<name>,sId,x,y,xVelocity,yVelocity, without
		// the name and description columns that head adds.
		writeLine(
				humanReadableTime()
						+ timeStamp() + ",ACTION_TOUCH_" + eventName + "," + e.sId + "," + e.x + "," + e.y + "," + e.xVelocity + "," + e.yVelocity
						);
	}

	private void writeMessage(final ActionMessage message) {
		if (!started) {
			return;
		}
		writeLine(getLogLine(message));
	}

	private void writeLine(String logLine) {
		// getLogLine returns "" to mean skip, so an empty line is never written.
		if ("".equals(logLine)) {
			return;
		}
		
		out.println(logLine);
	}

	private String getLogLine(final ActionMessage message) {
		// An empty include set admits every type. Touch and excluded types are dropped even when
		// they are included.
		if (context.getIncludedMessageTypes().size() != 0 && !context.getIncludedMessageTypes().contains(message.type)) {
			return "";
		}
		if (TOUCH_MESSAGE_TYPES.contains(message.getType())) {
			return "";
		}
		if (context.getExcludedMessageTypes().contains(message.type)) {
			return "";
		}
		// For these types the container id is in the hint. Line: head, id, container data, source.
		if (ActionMessageTypeHelper.CONTAINER_ID_IN_HINT_ACTIONS.contains(message.type)) {
			final MtContainer container = getLoggingContainerOrNullFromId(message.hint);
			if (container == null) {
				return "";
			}
			return head(message, container) + message.hint + containerData(container) + "," + message.source;
		}
		{
			// Commas in the hint become '/' so it stays a single CSV column.
			final String hint = message.hint.replace(',', '/');
			if (ActionMessageTypeHelper.CONTAINER_ID_IN_SOURCE_ACTIONS.contains(message.type)) {
				final MtContainer container = getLoggingContainerOrNullFromId(message.source);
				if (container == null) {
					return "";
				}
				return head(message, container) + message.source + containerData(container) + "," + hint;
			}
			// An empty source means no container, so the line is written without container data.
			if (message.source.isEmpty()) {
				return head(message, null) + hint;
			}
			final MtContainer container = getLoggingContainerOrNullFromId(message.source);
			if (container == null) {
				return "";
			}
			return head(message, container) + message.source + "," + hint;
		}
	}

	/**
	 * Line prefix: [date,][name,][description,]timestamp,type, . Without a container name, the
	 * type is used, so ACTION_TAP becomes "tap".
	 */
	public String head(final ActionMessage message, final MtContainer container) {
		String name = "";
		if (context.isAddName()) {
			name = null;
			if (null != container) {
				name = container.getName();
			}
			if (null == name) {
				name = message.type;
				if (name.startsWith("ACTION_")) {
					name = name.substring(7).toLowerCase();
				}
			}
			name = name.replace(",", "/") + ",";
		}
		String description = "";
		if (context.isAddDescription()) {
			description = null;
			if (null != container) {
				description = container.getDescription();
			}
			if (null == description) {
				description = message.getHint();
			}
			description = description.replace(",", "/") + ",";
		}
		return humanReadableTime() + name + description + timeStamp() + "," + message.type + ",";
	}

	private String humanReadableTime() {
		if (!context.isAddHumanReadableDate()) {
			return "";
		}
		synchronized (ISO8601_TIME_FORMAT) {
			return ISO8601_TIME_FORMAT.format(timeStamp() + TIME_STAMP_ZERO) + ",";
		}
	}

	/**
	 * Milliseconds since TIME_STAMP_ZERO; humanReadableTime adds the constant back to get absolute
	 * time.
	 */
	private long timeStamp() {
		return System.currentTimeMillis() - TIME_STAMP_ZERO;
	}

	private String containerData(MtContainer container) {
		final Point2D upperLeftCorner = ContainerUtils.localToGlobal(container, new Point2D.Double(0.0, 0.0));
		// Example: ",120,45,1.50,90.0". Position is rounded to whole units, scale has two decimals
		// and rotation one. Locale.ENGLISH keeps '.' as the decimal point, so commas only ever
		// separate columns.
		return String.format(Locale.ENGLISH, ",%.0f,%.0f,%.2f,%.1f",
				upperLeftCorner.getX(),
				upperLeftCorner.getY(),
				container.getScale(),
				container.getRotation()
				);
	}

	private MtContainer getLoggingContainerOrNullFromId(String id) {
		if (project == null || id == null) {
			return null;
		}
		// With the log attribute respected, the id is checked through its template id before the
		// lookup.
		if (context.isRespectLogAttribute() && !loggingIsEnabledForContainerId(id)) {
			return null;
		}
		final MtContainer container;
		if ("".equals(id)) {
			container = project;
		}
		else {
			container = ContainerUtils.findContainerById(project, id);
			if (container == null) {
				return null;
			}
		}
		return container;
	}

	private boolean loggingIsEnabledForContainerId(String id) {
		return loggingContainerIds.contains(MarkerContainer.getTemplateId(id));
	}

	/**
	 * Start the logging process. At this point the logger should be configured
	 * completely, meaning all {@link MtContainer MtContainers} should be
	 * activated for logging via {@link MtContainer#setLog(boolean)}, the
	 * {@link LoggingContext} (via {@link #setLoggingContext(LoggingContext)}
	 * and an {@link PrintWriter} instance (via {@link #setWriter(PrintWriter)}
	 * must have been set.
	 */
	public void start() {
		// The first line is written before the receivers are registered, so it always leads the
		// output.
		if (out == null) {
			throw new IllegalStateException("Needs to set a writer before logging can start.");
		}
		writeFirstLine();
		registerReceiver();
		// The ids are collected only here and in setLoggingContext, so later setLog changes take
		// effect only after one of these runs.
		updateLoggingContainerIds();
		started = true;
	}

	private void writeFirstLine() {
		writeLine(project.getProjectId() + "," + project.getVersion() + "," + sessionId);
	}

	private void registerReceiver() {
		project.registerReceiver(messageReceiver, new ActionMessage("", ""));
		project.addMtGesture(gesture);
	}

	private void updateLoggingContainerIds() {
		loggingContainerIds.clear();
		if (!context.isRespectLogAttribute()) {
			return;
		}
		{
			class CheckLogginAttributeVisitor implements MtContainerVisitor {
				@Override
				public void visit(final MtContainer container) {
					if (container.isLog()) {
						String id = container.getId();
						// Marker containers are stored by template id, which matches the lookup in
						// loggingIsEnabledForContainerId.
						if (container instanceof MarkerContainer) {
							id = ((MarkerContainer) container).getTemplateId();
						}
						loggingContainerIds.add(id);
					}
					// Recurses so that logged containers at any depth are found.
					container.acceptForChildrenInFocusOrder(this);
				}
			}
			project.acceptMtContainerVisitor(new CheckLogginAttributeVisitor());
		}
	}

	/**
	 * Sets the writer to be used for logging. Note: This has to be done before
	 * the instance is {@link #start() started}.
	 * 
	 * @param writer
	 *            a {@link PrintWriter} instance or <code>null</code> to unset
	 *            the writer.
	 */
	public void setWriter(PrintWriter writer) {
		if (started) {
			throw new IllegalStateException("Logger already started.");
		}
		out = writer;
	}

	/**
	 * @return the {@link PrintWriter} instance used for logging (or
	 *         <code>null</code> if not set yet).
	 */
	public PrintWriter getWriter() {
		return out;
	}

	/**
	 * Stop the logging process. This unregisters the message receiver from
	 * its {@link MtProject}; no further lines are written.
	 */
	public void stop() {
		// Clearing started also silences the touch gesture, which stays added to the project.
		this.started = false;
		project.unregisterReceiver(messageReceiver);
	}

	/**
	 * Retrieve the {@link LoggingContext} instance used which determines the set
	 * of actions to be logged.
	 */
	public LoggingContext getLoggingContext() {
		return context;
	}

	/**
	 * Sets the {@link LoggingContext} instance to use for determining the set
	 * of actions to be logged. Note: This has to be done before the instance is
	 * {@link #start() started}.
	 * 
	 * @param context
	 *            a valid {@link LoggingContext} instance
	 */
	public void setLoggingContext(LoggingContext context) {
		this.context = context;
		// Recomputes the container set at once, since the new context may change whether the log
		// attribute is respected.
		updateLoggingContainerIds();
	}
}
