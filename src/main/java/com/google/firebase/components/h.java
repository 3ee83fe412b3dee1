// Replacement for firebase-common's internal class h: a small working stand-in written for this project.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

// Hands one event to one subscribed handler (run on the handler's executor by g.publish)
final class h implements Runnable {
    private final Map.Entry<EventHandler<Object>, Executor> entry;
    private final Event<?> event;

    private h(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        this.entry = entry;
        this.event = event;
    }

    static Runnable a(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        return new h(entry, event);
    }

    @Override
    public void run() {
        g.deliver(this.entry, this.event);
    }
}
