package de.zendemex.mtsdk.logging;

/**
 * Implement this interface to configure the logging. The implementation class must
 * be registered in META-INF/services/de.zendemex.mtsdk.logging.LoggingContextServiceProvider
 * so that it can be found by {@link java.util.ServiceLoader}.
 */
public interface LoggingContextServiceProvider {
    /**
     * Called once by Logging.loadLoggingContextViaSpi on the first provider found.
     */
    public LoggingContext getLoggingContext();
}
