/*
 * Builds reflection-based property accessors that move MtXml attribute text into and out of
 * MtObject properties. createInstance finds the getter and the setter map for a class and its
 * property name parts. It then picks a specialised accessor by the schema type's qName (color,
 * font size or decimal-or-auto), or otherwise by whether the getter returns an enum or an array.
 * The base class reads through the getter and writes by passing the text and setters to
 * MtXmlParser.setMtObjectProperty. It compares against defaults through a DeferingValueComparator,
 * and the nested accessors change only formatting, unit handling or the extra auto flag.
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.mtxml.defaults.DeferingValueComparator;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaNodeType;
import de.zendemex.mtsdk.mtxml.util.PropertyAccessMethods;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class ReflectivePropertyAccessor extends AbstractPropertyAccessorWithDefaultComparator<Object> {

    /**
     * qName of the decimalOrAuto type.
     */
    private static final Object DECIMAL_OR_AUTO_QNAME = MtXml.QNAME_MANAGER.get("decimalOrAuto", null);

    /**
     * qName of the fontSizeType.
     */
    private static final Object FONTSIZE_QNAME = MtXml.QNAME_MANAGER.get("fontSizeType", null);
    
    /**
     * qName of the colorType.
     */
    private static final Object COLOR_QNAME = MtXml.QNAME_MANAGER.get("colorType", null);

    final  Method getter;
    /**
     * Setters for the same property, keyed by parameter type, as returned by
     * MtXmlParser.getSetterMapInTypePriorityOrder; setValueByString passes the whole map on so the
     * parser can choose one for the text.
     */
    final Map<Class<?>, Method> setters;
    

    protected ReflectivePropertyAccessor(Method getter, Map<Class<?>, Method> setters) {
        this.getter = getter;
        this.setters = setters;
    }

    /**
     * Throws NoSuchMethodException when no getter exists for the name parts, and for decimalOrAuto
     * also when the extra auto getter or boolean setter is missing.
     */
    public static PropertyAccessor createInstance(Class<?> clazz, MtXmlSchemaNodeType<?> nodeType, String... nameParts) throws SecurityException, NoSuchMethodException {

        Method getterMethod = PropertyAccessMethods.getGetterMethod(clazz, nameParts);
        Class<?> returnType = getterMethod.getReturnType();

        // The schema type checks come before the return-type checks, so a color, font size or
        // decimalOrAuto property gets its own accessor even if its getter returns an enum or an
        // array.
        if (COLOR_QNAME.equals(nodeType.getQName())) {
            return new ReflectiveColorAccessor(getterMethod, MtXmlParser.getSetterMapInTypePriorityOrder(clazz, nameParts));
        }
        else if (FONTSIZE_QNAME.equals(nodeType.getQName())) {
            return new ReflectiveFontSizeAccessor(getterMethod, MtXmlParser.getSetterMapInTypePriorityOrder(clazz, nameParts));
        }
        else if (DECIMAL_OR_AUTO_QNAME.equals(nodeType.getQName())) {
            return new ReflectiveDecimalOrAutoAccessor(getterMethod, MtXmlParser.getSetterMapInTypePriorityOrder(clazz, nameParts), clazz, nameParts);
        }
        else if (returnType.isEnum()) {
            return new ReflectiveEnumPropertyAccessor(getterMethod, MtXmlParser.getSetterMapInTypePriorityOrder(clazz, nameParts));
        }
        else if (returnType.isArray()) {
            return new ReflectiveArrayPropertyAccessor(getterMethod, MtXmlParser.getSetterMapInTypePriorityOrder(clazz, nameParts));
        }
        else {
            return new ReflectivePropertyAccessor(getterMethod, MtXmlParser.getSetterMapInTypePriorityOrder(clazz, nameParts));
        }
    }

    private static class ReflectiveEnumPropertyAccessor extends ReflectivePropertyAccessor {

        protected ReflectiveEnumPropertyAccessor(Method getter, Map<Class<?>, Method> setters) {
            super(getter, setters);
        }

        @Override
        public String valueToString(Object valueObject) {
            // Enum constants are written lower-cased, e.g. CENTER becomes center; Locale.ENGLISH
            // keeps the result independent of the default locale's case rules, and a null value
            // yields null.
            return valueObject != null ? valueObject.toString().toLowerCase(Locale.ENGLISH) : null;
        }
    }

    private static class ReflectiveArrayPropertyAccessor extends ReflectivePropertyAccessor {

        public ReflectiveArrayPropertyAccessor(Method getter, Map<Class<?>, Method> setters) {
            super(getter, setters);
        }

        @Override
        public String valueToString(Object valueObject) {
            return MtXml.getArrayPropertyValueString(valueObject);
        }
    }

    /**
     * Wraps a plain reflective accessor for the numeric value and adds a separate boolean auto
     * property; the text auto sets the flag, any other text clears it and goes to the delegate.
     */
    private static class ReflectiveDecimalOrAutoAccessor implements PropertyAccessor {
        private static final String AUTO = "auto";

        /**
         * True when the schema default is auto; then an auto value counts as default and the
         * delegate never receives a default.
         */
        private boolean autoIsDefault;
        private final PropertyAccessor propertyAccessor;
        private final Method autoGetter;
        private final Method autoSetter;

        public ReflectiveDecimalOrAutoAccessor(Method getter, Map<Class<?>, Method> setters, Class<?> clazz, String[] nameParts) throws SecurityException, NoSuchMethodException {
            propertyAccessor = new ReflectivePropertyAccessor(getter, setters); // the delegate
            // get getters/setters for auto
            String[] autoNameParts = Arrays.copyOf(nameParts, nameParts.length + 1);
            // The auto property's name parts are the value's parts plus auto, e.g. {width} becomes
            // {width, auto}.
            autoNameParts[nameParts.length] = AUTO;

            autoGetter = PropertyAccessMethods.getGetterMethod(clazz, autoNameParts);
            autoSetter = PropertyAccessMethods.getSetterMethod(clazz, boolean.class, autoNameParts);
        }

        private void setAuto(MtObject parentMtO, boolean value) {
            try {
                autoSetter.invoke(parentMtO, value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private boolean isAuto(MtObject parentMtO) {
            try {
                // Method.invoke boxes a primitive boolean result, hence the cast to Boolean.
                return (Boolean) autoGetter.invoke(parentMtO);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void setDefaultValue(DefaultValue defaultValue) {
            autoIsDefault = defaultValue.getTextRep().equals(AUTO);

            if (!autoIsDefault) {
                propertyAccessor.setDefaultValue(defaultValue);
            }
        }

        @Override
        public final void setValueByString(MtObject parentMtO, String text) {
            // The flag is cleared before the delegate parses the text, so non-auto text switches
            // auto mode off even when the delegate then throws.
            if (text.equals(AUTO)) {
                setAuto(parentMtO, true);
            } else {
                setAuto(parentMtO, false);
                propertyAccessor.setValueByString(parentMtO, text);
            }
        }

        @Override
        public final String getValueStringOrNullIfDefaultOrNotSet(MtObject parentMtO) {

            if (isAuto(parentMtO)) {
                // While auto is set the numeric value is ignored; auto is suppressed as a default
                // only when the schema default was auto.
                return autoIsDefault ? null : AUTO;
            } else {
                return propertyAccessor.getValueStringOrNullIfDefaultOrNotSet(parentMtO);
            }
        }

        @Override
        public final String getValueStringOrNullIfNotSet(MtObject parentMtO) {

            if (isAuto(parentMtO)) {
                return AUTO;
            } else {
                return propertyAccessor.getValueStringOrNullIfNotSet(parentMtO);
            }
        }
    }

    private static class ReflectiveFontSizeAccessor extends ReflectivePropertyAccessor {

        /**
         * Formats with at most two decimals and a px suffix, e.g. 12.0 gives 12px and 12.5 gives
         * 12.5px, the same form stripUnit expects on input.
         */
        private static final DecimalFormat format = new DecimalFormat("#0.##px");

        private Double defaultValue;

        protected ReflectiveFontSizeAccessor(Method getter, Map<Class<?>, Method> setters) {
            super(getter, setters);
        }

        @Override
        protected boolean equalsDefault(Object value) {
            // Until setDefaultValue has run, defaultValue is null and no value counts as default;
            // because the stored default is a Double, equality holds only for a Double value.
            return defaultValue != null && defaultValue.equals(value);
        }

        @Override
        public String valueToString(Object valueObject) {
            return format.format(valueObject);
        }

        @Override
        public void setValueByString(MtObject parentMto, String text) {
            super.setValueByString(parentMto, stripUnit(text));
        }

        @Override
        public void setDefaultValue(DefaultValue defaultValue) {
            // The default text must carry the px unit too, e.g. 16px is stored as 16.0; a missing
            // unit throws here.
            this.defaultValue = Double.parseDouble(stripUnit(defaultValue.getTextRep()));
        }

        /**
         * Removes the trailing px, e.g. 14px becomes 14; text without it raises
         * IllegalArgumentException.
         */
        private String stripUnit(String fontSize) {
            if (!fontSize.endsWith("px")) {
                throw new IllegalArgumentException("Font Size must end with 'px'");
            }
            return fontSize.substring(0, fontSize.length() - 2);
        }
    }

    private static class ReflectiveColorAccessor extends ReflectivePropertyAccessor {

        protected ReflectiveColorAccessor(Method getter, Map<Class<?>, Method> setters) {
            super(getter, setters);
        }

        @Override
        public String valueToString(Object valueObject) {
            // Prints an integral value as # followed by zero-padded lower-case hex digits, e.g.
            // 255 gives #0000ff.
            return String.format("#%06x", valueObject);
        }
    }

    @Override
    public void setValueByString(MtObject parentMto, String text) {
        MtXmlParser.setMtObjectProperty(parentMto, setters, text);
    }

    @Override
    public String valueToString(Object valueObject) {
        return MtXml.getPropertyValueString(valueObject);
    }

    @Override
    public void setDefaultValue(DefaultValue defaultValue) {
        // The default is not parsed here; it is wrapped in a DeferingValueComparator and handed to
        // the superclass.
        setDefaultValueComparator(new DeferingValueComparator(defaultValue));
    }

    @Override
    /**
     * Here we have to use Reflection to get the property value.
     */
    protected Object getValue(MtObject parentMtO) {

        try {
            // Checked reflection exceptions, and any exception thrown inside the getter, are
            // rethrown wrapped in a RuntimeException.
            return getter.invoke(parentMtO);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
