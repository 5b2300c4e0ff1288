/*
 * Robolectric tests of the Design screen. They feed the shadowed microphone a known tone, record
 * it, and play it back under several slider settings. Length and pitch are measured from the bytes
 * the shadow audio track receives. Other tests cover saving, the empty case, preset pages and a
 * re-created view. Each test starts from MainActivity with Design showing, and dir is the package
 * folder on external storage.
 */
package org.norletra.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bianshengjjl.bbb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norletra.Run;
import org.norletra.activitis.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/** The Design screen (jobs 4 to 7): record, choose the change, play and save. */
@RunWith(RobolectricTestRunner.class)
public class DesignFragmentTest {

    /**
     * Must match VoiceRecorder's rate for the length and frequency arithmetic to hold.
     */
    private static final int RATE = 44100;

    private MainActivity main;
    private View view;
    private File dir;

    @Before
    public void openDesign() {
        main = Run.main();
        view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        dir = new File(Environment.getExternalStorageDirectory(), main.getPackageName());
    }

    @Test
    public void recordPlayAndSave() throws Exception {
        // The microphone hears one second of a 440 Hz tone.
        final int[] fed = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = 0;
                // Writes whole little-endian 16-bit samples, never half of one, and stops after
                // RATE samples, so exactly one second is recorded.
                for (; n + 1 < size && fed[0] < RATE; n += 2, fed[0]++) {
                    short sample = (short) (10000 * Math.sin(2 * Math.PI * 440 * fed[0] / RATE));
                    data[offset + n] = (byte) sample;
                    data[offset + n + 1] = (byte) (sample >> 8);
                }
                // Returning 0 once the second is fed keeps the recorder idle, since record writes
                // only positive counts.
                return n;
            }
        });
        click(R.id.id_record);
        assertIcon(R.drawable.ic_stop, R.id.id_record);
        // Saving during a recording shows a toast instead.
        click(R.id.id_save);
        assertEquals("正在录音中", ShadowToast.getTextOfLatestToast());
        // Recording stops only after every sample has been read, so the file length is exact.
        Run.until(() -> fed[0] == RATE);
        click(R.id.id_record);
        assertIcon(R.drawable.ic_record, R.id.id_record);
        // One second of 16-bit samples after the header: 44 + 88200 = 88244 bytes.
        assertEquals(44 + 2 * RATE, new File(dir, "input.wav").length());

        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every block handed to an AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        // tempo, pitch and rate bar positions; the played length in seconds and frequency in Hz
        double[][] changes = {{50, 24, 50, 1, 880}, {150, 12, 50, 0.5, 440}, {50, 12, 150, 0.5, 880}};
        // Counting from the neutral 50, 12 and 50: pitch 24 is 12 semitones up, 880 Hz for one
        // second; tempo 150 is 100 percent faster, half a second at 440 Hz; rate 150 halves the
        // length and doubles the frequency.
        for (double[] change : changes) {
            bar(R.id.tempoBar).setProgress((int) change[0]);
            bar(R.id.pitchBar).setProgress((int) change[1]);
            bar(R.id.rateBar).setProgress((int) change[2]);
            // Cleared so each round measures only its own playback.
            played.reset();
            click(R.id.id_play);
            assertIcon(R.drawable.ic_pause, R.id.id_play);
            // The icon turns back to play when onPlaybackStopped arrives on the main looper.
            Run.until(() -> iconOf(R.id.id_play) == R.drawable.ic_play);
            ShortBuffer samples = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            // The tolerance of 0.01 s is 441 samples.
            assertEquals(change[3], samples.remaining() / (double) RATE, 0.01);
            assertEquals(change[4], frequency(samples), change[4] * 0.02);
        }

        click(R.id.id_save);
        // Leaves out the working files, so only the saved copy counts.
        String[] saved = dir.list((d, name) -> name.endsWith(".wav") && !name.equals("input.wav") && !name.equals("output.wav"));
        assertEquals(1, saved.length);
        // The only dot is the one before the extension.
        assertEquals(saved[0].length() - 4, saved[0].indexOf('.'));
        MyVoiceFragment myVoice = (MyVoiceFragment) Run.drawer(main, R.id.nav_myvoice);
        // My Voice fills its list in the background, so the test waits for the row.
        Run.until(() -> myVoice.adapter.getCount() == 1);
        assertEquals(saved[0], myVoice.voiceItems.get(0).getName());
    }

    @Test
    public void nothingRecorded() {
        click(R.id.id_play);
        // With nothing recorded, playRecording returns false, so the icon stays on play and no
        // output file appears.
        assertIcon(R.drawable.ic_play, R.id.id_play);
        assertFalse(new File(dir, "output.wav").exists());
        click(R.id.id_save);
        assertEquals("还没有可保存的变声", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetsAndSliders() {
        assertArrayEquals(new String[]{"节奏 (50.0)", "音调 (12.0)", "速率 (50.0)"}, labels());
        assertEquals(12, bar(R.id.pitchBar).getProgress());
        // One tap right shows the second page, with pitch 18.
        click(R.id.id_right);
        assertArrayEquals(new String[]{"节奏 (50.0)", "音调 (18.0)", "速率 (50.0)"}, labels());
        assertEquals(18, bar(R.id.pitchBar).getProgress());
        // Five more taps stop at the last of the five pages, with 70, 20 and 80.
        for (int i = 0; i < 5; i++) {
            click(R.id.id_right);
        }
        assertArrayEquals(new String[]{"节奏 (70.0)", "音调 (20.0)", "速率 (80.0)"}, labels());
        // One tap left from the last page gives 30, 8 and 40.
        click(R.id.id_left);
        assertArrayEquals(new String[]{"节奏 (30.0)", "音调 (8.0)", "速率 (40.0)"}, labels());
        // Moving a bar updates its label directly.
        bar(R.id.tempoBar).setProgress(80);
        assertEquals("节奏 (80.0)", labels()[0]);
    }

    @Test
    public void fivePagesWhenTheViewIsMadeAgain() {
        Fragment design = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Detaching and attaching re-creates the view, and the pager must still hold five pages
        // rather than more.
        main.getSupportFragmentManager().beginTransaction().detach(design).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(design).commitNow();
        assertEquals(5, ((ViewPager) design.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /**
     * Counts rising zero crossings over the middle 80 percent, leaving out the edges. For example
     * one second at 880 Hz spans 4410 to 39690, or 35280 samples, with about 704 crossings, and
     * 704 * 44100 / 35280 = 880.
     */
    private static double frequency(ShortBuffer samples) {
        int crossings = 0;
        int from = samples.remaining() / 10;
        int to = samples.remaining() - from;
        for (int i = from + 1; i < to; i++) {
            if (samples.get(i - 1) < 0 && samples.get(i) >= 0) {
                crossings++;
            }
        }
        return crossings * (double) RATE / (to - from);
    }

    private String[] labels() {
        return new String[]{text(R.id.id_tempotv), text(R.id.id_pitchtv), text(R.id.id_ratetv)};
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int id) {
        return view.findViewById(id);
    }

    private void click(int id) {
        view.findViewById(id).performClick();
    }

    private int iconOf(int id) {
        // The resource id the ImageView's drawable was made from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertIcon(int icon, int id) {
        assertEquals(icon, iconOf(id));
    }
}
