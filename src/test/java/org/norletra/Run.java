/*
 * Test helpers that drive Robolectric's paused main looper. after advances its clock, until polls
 * a condition while background threads work, and main and drawer open screens and then wait out
 * their delays. All of them run on the test thread.
 */
package org.norletra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.bianshengjjl.bbb.R;

import org.norletra.activitis.MainActivity;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the paused main looper for the tests. */
public class Run {

    /** Runs what the main looper holds after the given time. */
    public static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until background threads have made the condition true. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds in all; after that, assertTrue fails if the
        // condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** MainActivity as the app starts it, with its first screen shown. */
    public static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the looper clock by 700 ms, so work posted for up to that delay has run.
        after(700);
        return activity;
    }

    /** Taps a drawer item and returns the screen shown 350 ms later. */
    public static Fragment drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Advances the looper by 350 ms, so work the tap posts within that time has run.
        after(350);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
