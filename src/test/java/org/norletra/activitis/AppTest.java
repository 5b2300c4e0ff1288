/*
 * Robolectric tests of the app's start and navigation: the splash countdown and its hand-off to
 * MainActivity, a skip tapped while paused, the drawer's screens and opening, and the double back
 * press that exits. Time moves only when Run advances the paused main looper. The launch test also
 * starts a stub switch server so that the interstitial popup shows.
 */
package org.norletra.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bianshengjjl.bbb.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norletra.Run;
import org.norletra.fragment.DesignFragment;
import org.norletra.fragment.MyVoiceFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import switchserver.SwitchServer;

/** The app's start: splash, main screen, drawer, and the interstitial that the switch turns on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launch() throws Exception {
        HttpServer server = SwitchServer.start("stubs/switch.properties");
        try {
            SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
            // Runs what is due at once, so the splash's first state is set before the checks.
            Run.after(0);
            assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_holder).getVisibility());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.app_logo).getVisibility());
            // The root background must be opaque white.
            assertEquals(0xFFFFFFFF, ((ColorDrawable) splash.findViewById(R.id.rootLayout).getBackground()).getColor());
            TextView skip = splash.findViewById(R.id.skip_view);
            assertEquals(View.VISIBLE, skip.getVisibility());
            assertEquals("点击跳过 3", skip.getText().toString());
            // The countdown steps once a second: 3 at first, 2 after 1000 ms.
            Run.after(1000);
            assertEquals("点击跳过 2", skip.getText().toString());
            Run.after(1000);
            // After two seconds nothing has started; the third second ends the countdown,
            // MainActivity starts and the splash finishes.
            assertNull(shadowOf(splash).getNextStartedActivity());
            Run.after(1000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // Built from the splash's own intent, to match a real launch.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Run.after(700);
            assertTrue(content(main) instanceof DesignFragment);
            // The popup follows background work on the switch, so until keeps pumping the looper
            // until it is showing.
            Run.until(() -> {
                PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            });
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void skipWhilePausedMovesOnAtResume() {
        ActivityController<SplishActivity> controller = Robolectric.buildActivity(SplishActivity.class).setup();
        Run.after(0);
        controller.pause();
        // A tap while paused must not start MainActivity; resuming must start it.
        controller.get().findViewById(R.id.skip_view).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawer() {
        MainActivity main = Run.main();
        assertTrue(content(main) instanceof DesignFragment);
        // At start, Design is both the content and the checked drawer item.
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_design).isChecked());

        assertTrue(Run.drawer(main, R.id.nav_myvoice) instanceof MyVoiceFragment);
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_myvoice).isChecked());

        // About only shows the version toast and leaves My Voice as the content.
        assertTrue(Run.drawer(main, R.id.nav_about) instanceof MyVoiceFragment);
        assertEquals("当前版本1.0", ShadowToast.getTextOfLatestToast());

        // The home button opens the drawer.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Fifty steps of 20 ms give the slide one second of looper time.
        for (int i = 0; i < 50; i++) {
            Run.after(20);
            drawer.computeScroll(); // the slide animation, which Robolectric does not draw
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Run.main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; a second press right after
        // finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    private static Object content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
