package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class g implements Publisher, Subscriber {
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap();
    private final Executor c;
    // Events published before a() is called are queued here; null once they have been delivered
    @GuardedBy("this")
    private Queue<Event<?>> b = new ArrayDeque();

    g(Executor defaultExecutor) {
        this.c = defaultExecutor;
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = (Map) this.a.get(event.getType());
        if (handlers == null) {
            return Collections.emptySet();
        }
        return handlers.entrySet();
    }

    static void access$1600(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    final void a() {
        Queue pending;
        synchronized (this) {
            if (this.b != null) {
                pending = this.b;
                this.b = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            Iterator it = pending.iterator();
            while (it.hasNext()) {
                publish((Event) it.next());
            }
        }
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
            ((Executor) entry.getValue()).execute(h.a(entry, event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.c, eventHandler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        if (!this.a.containsKey(cls)) {
            this.a.put(cls, new ConcurrentHashMap());
        }
        ((Map) this.a.get(cls)).put(eventHandler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.a.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = (ConcurrentHashMap) this.a.get(cls);
            handlers.remove(eventHandler);
            if (handlers.isEmpty()) {
                this.a.remove(cls);
            }
        }
    }
}
