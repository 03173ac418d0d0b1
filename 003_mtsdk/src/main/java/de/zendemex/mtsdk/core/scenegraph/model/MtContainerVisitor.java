/*
 * Single-method callback invoked with each container that a traversal such as
 * acceptMtContainerVisitor reaches.
 */
package de.zendemex.mtsdk.core.scenegraph.model;

public interface MtContainerVisitor {

    void visit(MtContainer container);
}
