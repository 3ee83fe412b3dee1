// Replacement for firebase-common's internal class j: a small working stand-in written for this project.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

// Creates the value from the factory each time get() is called (i caches the first one)
final class j<T> implements Provider<T> {
    private final ComponentFactory<T> factory;
    private final ComponentContainer container;

    private j(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        this.factory = componentFactory;
        this.container = componentContainer;
    }

    static <T> Provider<T> a(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        return new j<T>(componentFactory, componentContainer);
    }

    @Override
    public T get() {
        return i.create(this.factory, this.container);
    }
}
