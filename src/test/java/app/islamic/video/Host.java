/*
 * Test helpers that wait on the app. await advances Robolectric's paused main looper by 10 ms of
 * fake time per poll, while spin only sleeps in real time; both fail after 15 seconds of wall
 * clock. The other helpers read a TextView's text and search the backend's recorded POSTs.
 */
package app.islamic.video;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import backend.Backend;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What the device does between the app's calls: runs the main looper while the app's threads work. */
public final class Host {
    public static void await(BooleanSupplier condition) {
        spin(() -> {
            // The condition is checked after each idle step, so await(() -> true) runs exactly one
            // 10 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the app's worker threads alone, the main looper held still. */
    public static void spin(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the backend got a POST to that endpoint with each of these encoded parameters. */
    public static boolean posted(Backend backend, String endpoint, String... params) {
        // A recorded post is the endpoint, a space, then the encoded body. Prefixing & lets the
        // body's first parameter match, and bounding each parameter with & keeps idb=4 from
        // matching idb=40.
        return backend.posts.stream().anyMatch(post -> post.startsWith(endpoint + " ")
                && Arrays.stream(params).allMatch(param -> ("&" + post.substring(endpoint.length() + 1)).contains("&" + param + "&")));
    }
}
