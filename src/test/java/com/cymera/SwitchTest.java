/*
 * Robolectric tests of the remote switch client. Each starts a local stub server from a properties
 * file, or none, then runs the app or the checker directly and pumps the held main looper with Run
 * until background results arrive. The switch counts as off once the info message "off" is logged
 * under tag zd_main, and no popup window may then appear. The stub server is stopped and
 * HostList.hosts restored in finally blocks, so later tests see the original state.
 */
package com.cymera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norletra.Run;
import org.norletra.activitis.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import switchserver.SwitchServer;

/** The remote switch (job 3) when it is off, and the rules that the probe rests on. */
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

    @Test
    public void switchedOffForTheApp() throws Exception {
        File settings = File.createTempFile("switch", ".properties");
        try (FileWriter writer = new FileWriter(settings)) {
            // The only key names a package other than this app's.
            writer.write("com.other.app=1\n");
        }
        HttpServer server = SwitchServer.start(settings.getPath());
        try {
            // Set to true first, so the wait below shows the check turning it back to false.
            UpdateChecker.allowDownload = true;
            MainActivity main = Run.main();
            Run.until(() -> !UpdateChecker.allowDownload && switchedOff());
            assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noHostAnswers() throws Exception {
        MainActivity main = Run.main();
        // No stub server runs in this test, so no host answers and the check must still end
        // switched off.
        Run.until(SwitchTest::switchedOff);
        assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void probeMovesOnWhenAHostIsRefused() throws Exception {
        HttpServer server = SwitchServer.start("stubs/switch.properties");
        // The first host is kept and replaced by one that cannot be reached; the probe must skip
        // it and report the second host.
        String first = HostList.hosts[0];
        HostList.hosts[0] = "https://unknown.example:5681/";
        try {
            final List<String> found = new ArrayList<>();
            HostChecker checker = HostChecker.getInstance(RuntimeEnvironment.getApplication());
            // found::add serves as the HostListener, so the first reported host lands at index 0.
            checker.setListener(found::add);
            checker.startProbing();
            Run.until(() -> !found.isEmpty());
            assertEquals(HostList.hosts[1], found.get(0));
        } finally {
            HostList.hosts[0] = first;
            server.stop(0);
        }
    }

    @Test
    public void answerAfterTheProbeGaveUpIsNotReported() throws Exception {
        HttpServer server = SwitchServer.start("stubs/switch.properties");
        try {
            final List<String> results = new ArrayList<>();
            UpdateChecker.startCheck(RuntimeEnvironment.getApplication(), "1", new CheckCallback() {
                @Override
                public void onSwitchOn() {
                    results.add("on");
                }

                @Override
                public void onSwitchOff() {
                    results.add("off");
                }
            });
            // The held main looper sends the requests only after the probe has tried every host.
            Thread.sleep(1000 * HostList.hosts.length + 500);
            // Two more seconds of pumping let any late answer be delivered; a list holding only
            // "off" shows that the late answer was dropped.
            final long end = System.currentTimeMillis() + 2000;
            Run.until(() -> System.currentTimeMillis() > end);
            assertEquals(Arrays.asList("off"), results);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void buildUrl() {
        // buildUrl appends the segments and a trailing '?', skips a null second segment, and gives
        // null for a null host.
        assertEquals("http://h/checkIpStatus?", UpdateChecker.buildUrl("http://h/", "checkIpStatus", null));
        assertEquals("http://h/download/verify?", UpdateChecker.buildUrl("http://h/", "download", "verify"));
        assertNull(UpdateChecker.buildUrl(null, "download", "verify"));
    }

    private static boolean switchedOff() {
        // Reads Robolectric's captured log, which keeps every message written during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("zd_main")) {
            if (item.type == Log.INFO && item.msg.equals("off")) {
                return true;
            }
        }
        return false;
    }
}
