/*
 * A stepwise or callback-driven walk over Element nodes. The callback gets start when a node is
 * entered and end when it is left.
 */
package de.zendemex.mtsdk.core.typography2.utils;

public interface ElementIterator<T extends Element<T>> {

    T current();

    void reset();

    void reset(T t);

    T next();

    void run(ElementCallback<T> callback);

    public interface ElementCallback<T> {

        void start(T element);

        void end(T element);

    }
}
