package de.zendemex.mtsdk.mtxml.schema;

import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;

/**
 * The binding factory is typed to the node kind, so an element type only produces element
 * bindings.
 */
public interface MtXmlSchemaNodeType<NODE extends MtXmlSchemaNode<NODE>> extends MtXmlSchemaPreNode {

    /**
     * @return Whether an MtXmlJavaBindingFactory has already been registered.
     */
    public boolean hasMtXmlJavaBindingFactory();

    /**
     * Return the type's associated MtXmlJavaBindingFactory to be used to bind instances of this type.
     * 
     * @return the type's MtXmlJavaBindingFactory
     */
    public MtXmlJavaBindingFactory<NODE> getMtXmlJavaBindingFactory();

    /**
     * Register an MtXmlJavaBindingFactory that is to be used to bind instances of this type, from which the actual
     * MtXmlJavaBinding instance is created for the respective node.
     * <p>
     * This is used when another {@link MtXmlSchema} was deserialized and is now bound to an instance of this schema.
     * 
     * @param bindingFactory This type's binding factory (may be called at most once when binding different versions of
     *            the same schema).
     */
    public void setMtXmlJavaBindingFactory(MtXmlJavaBindingFactory<NODE> bindingFactory);

}
