/*
 * Binds a container schema element to a concrete MtContainer class and creates instances of it
 * reflectively. The class is either passed in directly or looked up from the schema element
 * through a class loader.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

public class ReflectiveContainerBinding<MTCONTAINER extends MtContainer> extends AbstractContainerBinding<MTCONTAINER> {
    private final Class<MTCONTAINER> containerClass;

    public ReflectiveContainerBinding(Class<MTCONTAINER> containerClass,
                                      MtXmlSchemaElement containerSchemaElement) {
        super(containerSchemaElement);
        this.containerClass = containerClass;
    }

    public ReflectiveContainerBinding(ClassLoader classLoader,
                                      MtXmlSchemaElement containerSchemaElement) {
        super(containerSchemaElement);
        try {
            // The double cast turns the lookup's result into the type parameter. Any lookup
            // failure becomes an unchecked RuntimeException, so construction fails outright.
            this.containerClass = (Class<MTCONTAINER>) (Class<?>) MtXml.getMtOClassBySchemaElement(MtContainer.class,
                    containerSchemaElement, classLoader);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public MTCONTAINER createMtObjectInstance() {
        // Needs an accessible no-argument constructor; instantiation failures are rethrown
        // unchecked rather than yielding null.
        try {
            return containerClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Class<MTCONTAINER> getMtObjectClass() {
        return this.containerClass;
    }

}
