/*
 * Binds the plain Container type, reusing the shared container handling of its base class for
 * everything except object creation and XML generation. Generation hands the whole container to
 * MtXmlGenerator, which writes its child elements under the given parent element.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.Element;

public class ContainerBinding extends AbstractContainerBinding<Container> {
	
	public ContainerBinding(MtXmlSchemaElement containerSchemaElement) {
		super(containerSchemaElement);
	}

	@Override
	public Container createMtObjectInstance() {
		return new Container();
	}

	@Override
	public Class<Container> getMtObjectClass() {
		return Container.class;
	}


	@Override
	public void generateXml(MtXmlGeneratorSession generatorSession,
			MtObject parentMto, Element parentXmlElement) {
		MtXmlGenerator.generateContainerElements(generatorSession,
				(Container) parentMto, parentXmlElement);
	}
}
