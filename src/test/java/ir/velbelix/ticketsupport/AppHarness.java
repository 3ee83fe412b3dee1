package ir.velbelix.ticketsupport;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server once per JVM and runs the main looper until a result shows. */
public final class AppHarness {

    private AppHarness() {
    }

    public static void startServer() {
        ReplacementServer.startOnce();
    }

    /** Runs the main looper until {@code done} is true; fails after {@code millis}. */
    public static void waitUntil(String what, long millis, Callable<Boolean> done) throws Exception {
        waitUntil(what, millis, done, false);
    }

    /** As above; with {@code timeoutIsFine} it just runs the looper for that time. */
    public static void waitUntil(String what, long millis, Callable<Boolean> done, boolean timeoutIsFine) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                if (timeoutIsFine) {
                    return;
                }
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        waitUntil(what, 15000, done);
    }
}
