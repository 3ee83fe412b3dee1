// Replacement for firebase-common's internal class j: a small working stand-in written for this project.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

// Creates the value from the factory each time get() is called (i caches the first one)
final class j<T> implements Provider<T> {
    private final ComponentFactory<T> a;
    private final ComponentContainer b;

    private j(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        this.a = componentFactory;
        this.b = componentContainer;
    }

    static <T> Provider<T> a(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        return new j<T>(componentFactory, componentContainer);
    }

    @Override
    public T get() {
        return (T) i.access$1600(this.a, this.b);
    }
}
