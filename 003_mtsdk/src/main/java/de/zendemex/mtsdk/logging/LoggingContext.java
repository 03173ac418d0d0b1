/*
 * Describes what an action message logger should record: several boolean flags, sets of included
 * and excluded message type names, and an optional file name. Callers get a context from one of
 * the three preset constants or build one with the fluent Builder. The Builder creates one private
 * implementation object up front, and each setter writes straight into its fields and returns the
 * builder so calls can chain. Logging.initLogger reads getFileName() when it is given no explicit
 * file name.
 */
package de.zendemex.mtsdk.logging;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public interface LoggingContext {

    /**
     * Interface fields are implicitly public, static and final, so only the reference is fixed.
     * The double-brace initializer fills an anonymous HashSet subclass with the three type names
     * that two of the presets exclude.
     */
    static HashSet<String> UPDATE_MESSAGE_TYPES = new HashSet<String>() {
        {
            add("ACTION_DRAG");
            add("ACTION_ROTATE");
            add("ACTION_SCALE");
        }
    };
    /**
     * Turns on both touch flags and leaves both type sets empty, so no message type is excluded.
     */
    static LoggingContext ALL = new Builder().setLogTouchUpdate(true).setLogTouchAddAndRemove(true).build();

    /**
     * Only the respect-log flag is on; both touch flags keep their false default.
     */
    static LoggingContext RESPECT_LOG = new Builder().setRespectLogAttribute(true)
            .addExcludedMessageTypes(UPDATE_MESSAGE_TYPES).build();

    /**
     * Adds ACTION_INIT to the three update types, so four message types are excluded.
     */
    static LoggingContext NO_UPDATES_AND_INIT = new Builder().setLogTouchAddAndRemove(true)
            .addExcludedMessageTypes(UPDATE_MESSAGE_TYPES).addExcludedMessageType("ACTION_INIT").build();

    public boolean isLogTouchUpdate();

    public boolean isAddName();

    public boolean isAddDescription();

    public String getFileName();

    public boolean isAddHumanReadableDate();

    public boolean isLogTouchAddAndRemove();

    public boolean isRespectLogAttribute();

    public Set<String> getIncludedMessageTypes();

    public Set<String> getExcludedMessageTypes();

    public static class Builder {
        /**
         * Created once per Builder. Every setter changes this object, and build() returns it, so a
         * setter called after build() still changes the context already returned.
         */
        private LoggingContextImpl context;
        public Builder() {
            context = new LoggingContextImpl();
        }
        /**
         * Non-static inner class, so each instance is bound to its Builder. The Builder writes its
         * private fields directly, which Java allows inside the enclosing class.
         */
        private class LoggingContextImpl implements LoggingContext {

            private boolean logTouchUpdate = false;

            public boolean isLogTouchUpdate() {
                return logTouchUpdate;
            }

            private boolean respectLogAttribute = false;

            public boolean isRespectLogAttribute() {
                return respectLogAttribute;
            }

            private boolean logTouchAddAndRemove = false;

            public boolean isLogTouchAddAndRemove() {
                return logTouchAddAndRemove;
            }

            private boolean addHumanReadableDate = false;

            public boolean isAddHumanReadableDate() {
                return addHumanReadableDate;
            }

            /**
             * Unlike the flags above, addDescription and addName rely on Java's default of false.
             */
            private boolean addDescription;

            public boolean isAddDescription() {
                return addDescription;
            }

            private boolean addName;

            public boolean isAddName() {
                return addName;
            }

            private final Set<String> excludedMessageTypes = new HashSet<>();

            @Override
            public Set<String> getExcludedMessageTypes() {
                // Returns the live set, not a copy, so a caller that adds to it changes this
                // context.
                return excludedMessageTypes;
            }

            private final Set<String> includedMessageTypes= new HashSet<>();
            @Override
            public Set<String> getIncludedMessageTypes() {
                return includedMessageTypes;
            }

            /**
             * Stays null unless setFileName is called. Logging.initLogger then returns no logger
             * when it also gets no explicit file name.
             */
            private String fileName;

            @Override
            public String getFileName() {
                return fileName;
            }
        }
        
        public Builder setLogTouchUpdate(boolean log) {
            context.logTouchUpdate = log;
            return this;
        }
        
        public Builder setRespectLogAttribute(boolean respect) {
            context.respectLogAttribute = respect;
            return this;
        }
        
        public Builder setLogTouchAddAndRemove(boolean log) {
            context.logTouchAddAndRemove = log;
            return this;
        }
        
        public Builder setAddHumanReadableDate(boolean add) {
            context.addHumanReadableDate = add;
            return this;
        }

        public Builder setAddDescription(boolean add) {
            context.addDescription = add;
            return this;
        }

        public Builder setAddName(boolean add) {
            context.addName = add;
            return this;
        }

        /**
         * Merges into the existing set: duplicates collapse, repeated calls add up, and a null
         * collection throws a NullPointerException.
         */
        public Builder addExcludedMessageTypes(Collection<String> excludedMessageTypes) {
            context.excludedMessageTypes.addAll(excludedMessageTypes);
            return this;
        }

        public Builder addExcludedMessageType(String excludedMessageType) {
            context.excludedMessageTypes.add(excludedMessageType);
            return this;
        }

        public Builder addIncludedMessageTypes(Collection<String> includedMessageTypes) {
            context.includedMessageTypes.addAll(includedMessageTypes);
            return this;
        }

        public Builder addIncludedMessageType(String actionMessageType) {
            context.includedMessageTypes.add(actionMessageType);
            return this;
        }

        public Builder setFileName(String fileName) {
            context.fileName = fileName;
            return this;
        }

        /**
         * Each call on the same Builder returns the same instance, not a snapshot.
         */
        public LoggingContext build() {
            return context;
        }
    }
}
