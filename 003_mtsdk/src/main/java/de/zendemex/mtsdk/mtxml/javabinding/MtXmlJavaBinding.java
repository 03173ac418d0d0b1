package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Interface or delegate that allows to influence the parsing and
 * unmarshalling processes for XmlElements that are assigned with such
 * a delegate.
 *
 */
public interface MtXmlJavaBinding {
	
	/**
	 * Invoked, when an element which has an associated {@link MtXmlJavaBindingFactory} active is parsed.
	 * 
	 * @param session
	 *            a transient MtXmlParserSession instance providing high-level
	 *            parsing functions
	 * @param mtosObject
	 *            the mtosObject to which the binding's ElementType, or its
	 *            subtype have been associated
	 * @param node
	 *            the XML node associated with mtosObject
	 */
	public abstract void parseXmlNode(MtXmlParserSession session, MtObject mtosObject,
			Node node);

	/**
	 * Invoked to write the XML representation of an element which has an
	 * associated {@link MtXmlJavaBindingFactory} active.
	 * 
	 * @param session
	 *            the transient generator session. See {@link MtXmlGeneratorSession} for a description of the inteface between plugins and the environment.
	 * @param mtosObject
	 *            the object for which to generate XML
	 * @param node
	 *            the DOM node to work on
	 */
	public abstract void generateXml(MtXmlGeneratorSession session,
			MtObject mtosObject, Element node);
	
	/**
	 * MtXml JavaBindings may offer to assist model creation.
	 * 
	 * @return the {@link MtObjectFactory} for constructing the
	 *         java objects bound to MtXml files.
	 */
	public abstract MtObjectFactory<? extends MtObject> getMtObjectFactory();

}
