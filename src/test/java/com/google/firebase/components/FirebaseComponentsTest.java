/*
 * Two tests that use only the public calls of the objects under test and check the results through
 * recorded side effects. One counts handled payloads and executor runs around calls to a(); the
 * other counts factory calls across two get() calls.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The vendored event queue (g, delivering through h) and lazy value (i, made through j). */
public class FirebaseComponentsTest {

    @Test
    public void queuedEventsAreDeliveredOnceEnabledThenToCurrentSubscribersOnly() {
        final List<Object> handled = new ArrayList<>();
        // runs[0] counts uses of the executor given to the constructor, and runs[1] counts uses of
        // the one given with the Integer subscription.
        final int[] runs = new int[2];
        Executor byDefault = r -> { runs[0]++; r.run(); };
        Executor own = r -> { runs[1]++; r.run(); };
        EventHandler<String> strings = e -> handled.add(e.getPayload());
        EventHandler<Integer> numbers = e -> handled.add(e.getPayload());
        g bus = new g(byDefault);
        bus.subscribe(String.class, strings);
        bus.subscribe(Integer.class, own, numbers);

        bus.publish(new Event<>(String.class, "held"));
        bus.publish(new Event<>(Integer.class, 1));
        assertEquals(0, handled.size());
        bus.a();
        assertEquals("[held, 1]", handled.toString());
        assertEquals(1, runs[0]);
        assertEquals(1, runs[1]);

        bus.publish(new Event<>(String.class, "direct"));
        bus.unsubscribe(Integer.class, numbers);
        bus.publish(new Event<>(Integer.class, 2));
        bus.publish(new Event<>(Long.class, 3L));
        bus.a();
        // Only "direct" is new: the Integer handler was unsubscribed before 2 was published, and
        // nothing subscribed to Long.
        assertEquals("[held, 1, direct]", handled.toString());
    }

    @Test
    public void lazyValueIsMadeOnceFromItsFactory() {
        final List<ComponentContainer> calls = new ArrayList<>();
        // A proxy that answers every method with null; the test only compares it by identity.
        ComponentContainer container = (ComponentContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ComponentContainer.class}, (proxy, method, args) -> null);
        i<Object> lazy = new i<>(c -> { calls.add(c); return new Object(); }, container);
        assertEquals(0, calls.size());
        Object first = lazy.get();
        assertSame(first, lazy.get());
        // Two get() calls lead to one factory call, and the factory received the same container.
        assertEquals(1, calls.size());
        assertSame(container, calls.get(0));
    }
}
