/*
 * Routes typed events to subscribed handlers, each run on an executor chosen when it subscribed.
 * Events published before a() is called are held in a queue; a() replays them through publish
 * once, and after that publish delivers directly. Handlers are stored by event class, so an event
 * reaches only handlers registered for its exact type. The object's lock guards the class map and
 * the queue, while each per-class handler map is a concurrent map.
 */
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
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class g implements Publisher, Subscriber {
    /**
     * Keyed by exact event class; each value maps a handler to its executor, so one handler has
     * one executor per class and subscribing it again replaces the executor.
     */
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    private final Executor defaultExecutor;
    // Events published before a() is called are queued here; null once they have been delivered
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque();

    g(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    /**
     * Returns a live view of the concurrent map, so publish can iterate it after this lock is
     * released, and a concurrent subscribe or unsubscribe will not make that iteration throw. An
     * unknown type yields an empty set.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        if (handlers == null) {
            return Collections.emptySet();
        }
        return handlers.entrySet();
    }

    /**
     * Calls the handler directly on the current thread, with no executor involved.
     */
    static void deliver(Map.Entry<EventHandler<Object>, Executor> entry, Event event) {
        entry.getKey().handle(event);
    }

    final void a() {
        Queue<Event<?>> pending;
        // The queue is taken and cleared under the lock, then replayed outside it; because the
        // field is already null, the replayed publish calls deliver instead of queueing again. A
        // second call finds null and does nothing.
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            for (Event<?> event : pending) {
                publish(event);
            }
        }
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        // Checking and queueing share one lock with a(), so an event is either queued before the
        // swap and replayed later, or seen after it and delivered here.
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // Each handler's work goes to the executor stored with it, so handlers of one event
            // may run on different threads and in no fixed order.
            entry.getValue().execute(h.a(entry, event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.defaultExecutor, eventHandler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        // The per-class map is created on first subscribe; unsubscribe drops it once it is empty,
        // so this may create it again.
        if (!this.handlerMap.containsKey(cls)) {
            this.handlerMap.put(cls, new ConcurrentHashMap());
        }
        ((Map) this.handlerMap.get(cls)).put(eventHandler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.handlerMap.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(cls);
            handlers.remove(eventHandler);
            if (handlers.isEmpty()) {
                this.handlerMap.remove(cls);
            }
        }
    }
}
