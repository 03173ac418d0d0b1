package de.zendemex.mtsdk.core.scenegraph.model;

/**
 * Async visitors get called from the rendering thread and, per contract, must return quickly. Since
 * they are not separately executed async visitors will halt rendering if they block. Note that async
 * visitors for slow-performing MtContainer implementations (think video) may result in concurrent
 * invocations from different rendering threads.
 */
public interface MtContainerVisitorAsync extends MtContainerVisitor {
}
