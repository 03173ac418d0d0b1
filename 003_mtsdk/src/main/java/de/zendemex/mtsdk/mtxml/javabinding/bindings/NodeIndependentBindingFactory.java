/*
 * Returns the one binding given to the constructor for every schema node; newBinding ignores its
 * argument, so all nodes share that same binding object.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBindingFactory;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaNode;

public class NodeIndependentBindingFactory<NODE extends MtXmlSchemaNode<?>> implements MtXmlJavaBindingFactory<NODE> {
    private final MtXmlJavaBinding binding;

    public NodeIndependentBindingFactory(MtXmlJavaBinding binding) {
        this.binding = binding;
    }

    @Override
    public MtXmlJavaBinding newBinding(NODE node) {
        return binding;
    }
}
