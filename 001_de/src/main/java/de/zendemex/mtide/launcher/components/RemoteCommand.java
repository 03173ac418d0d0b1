package de.zendemex.mtide.launcher.components;

/**
 * A command received from another launcher instance, with its argument (the file to import).
 */
public class RemoteCommand {

	public enum Type {
		REQUEST_FOCUS,
		IMPORT_MTA
	}

	private final Type type;
	private final String argument;

	public RemoteCommand(Type type) {
		this(type, null);
	}

	public RemoteCommand(Type type, String argument) {
		this.type = type;
		this.argument = argument;
	}

	public Type getType() {
		return type;
	}

	public String getArgument() {
		return argument;
	}
}
