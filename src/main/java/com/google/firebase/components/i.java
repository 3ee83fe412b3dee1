/*
 * Lazily provides one value made from a component factory and container: it is created on the
 * first get and then returned to every caller. A private sentinel marks the not-yet-created state,
 * so a null result from the provider is cached like any other value.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class i<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    /**
     * Volatile so a thread reading the value without the lock sees the fully stored result.
     */
    private volatile Object instance = UNINITIALIZED;
    private volatile Provider<T> provider;

    i(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        this.provider = j.a(componentFactory, componentContainer);
    }

    static <T> T create(ComponentFactory<T> factory, ComponentContainer container) {
        return factory.create(container);
    }

    // Double-checked lazy creation; the delegate provider is released once the value exists
    @Override
    public final T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    this.instance = result;
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
