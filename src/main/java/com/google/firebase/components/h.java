// Replacement for firebase-common's internal class h: a small working stand-in written for this project.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

// Hands one event to one subscribed handler (run on the handler's executor by g.publish)
final class h implements Runnable {
    private final Map.Entry<EventHandler<Object>, Executor> a;
    private final Event<?> b;

    private h(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        this.a = entry;
        this.b = event;
    }

    static Runnable a(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        return new h(entry, event);
    }

    @Override
    public void run() {
        g.access$1600(this.a, this.b);
    }
}
