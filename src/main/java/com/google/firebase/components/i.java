package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class i<T> implements Provider<T> {
    private static final Object a = new Object();
    private volatile Object b = a;
    private volatile Provider<T> c;

    i(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        this.c = j.a(componentFactory, componentContainer);
    }

    static Object access$1600(ComponentFactory factory, ComponentContainer container) {
        return factory.create(container);
    }

    // Double-checked lazy creation; the delegate provider is released once the value exists
    @Override
    public final T get() {
        Object firstSet = this.b;
        if (firstSet == a) {
            synchronized (this) {
                firstSet = this.b;
                if (firstSet == a) {
                    firstSet = this.c.get();
                    this.b = firstSet;
                    this.c = null;
                }
            }
        }
        return (T) firstSet;
    }
}
