/*
 * Captures the microphone on a background thread into input.wav, whose header is filled in once
 * capture stops. Playback reads the samples back, time-stretches them by overlap-add, resamples
 * them by linear interpolation, writes output.wav and streams it to an AudioTrack, then tells the
 * listener on the main thread. One shared instance holds the application context used to place the
 * files. startRecording must come before stopRecording, which blocks until the header is written.
 * Saving copies output.wav's samples to a new file named with a timestamp.
 */
package org.norletra.recording;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Records the microphone into input.wav under "<external storage>/<package name>/", plays it back
 * changed in tempo, pitch and rate through output.wav, and keeps a changed voice as a new .wav.
 * All files are 16-bit mono PCM at SAMPLE_RATE.
 */
public class VoiceRecorder {

    /**
     * Called on the main thread after every playback thread ends, whether it played or failed with
     * an IOException.
     */
    public interface PlaybackListener {
        void onPlaybackStopped();
    }

    private static final String TAG = "VoiceRecorder";
    /**
     * Used for capture, playback and every header, so all files share one rate.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * read skips exactly this many bytes, so it relies on the layout that header writes.
     */
    private static final int HEADER_SIZE = 44;
    /** The time stretch adds windowed frames every HOP samples, each shifted by up to SEARCH
     * samples to continue the frame before it in phase. */
    private static final int FRAME = 1024;
    /**
     * Half a frame, so every output sample lies under two periodic Hann windows whose weights add
     * up to 1.
     */
    private static final int HOP = FRAME / 2;
    private static final int SEARCH = 256;

    private static VoiceRecorder instance;
    /**
     * Static, so it is shared by all callers; it may be null, and the playback thread checks for
     * that before calling it.
     */
    private static PlaybackListener playbackListener;

    private Context context;
    /**
     * Volatile because the UI thread clears it while the recording thread polls it in its loop.
     */
    private volatile boolean recording;
    /**
     * Set by startRecording and joined by stopRecording, so stopRecording needs an earlier
     * startRecording.
     */
    private Thread recordThread;

    /**
     * Lazily makes the single instance and stores the caller's application context on every call,
     * so no Activity is kept.
     */
    public static synchronized VoiceRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    private File file(String name) {
        // The test builds the same path from the external storage directory and the package name.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
        return new File(dir, name);
    }

    public void startRecording() {
        final File input = file("input.wav");
        // Needed on first use; its result is ignored, and a missing folder surfaces as the
        // IOException that record logs.
        input.getParentFile().mkdirs();
        // Set before the thread starts, so the loop in record sees true on its first check.
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(input);
            }
        });
        recordThread.start();
    }

    /**
     * Returns once the recording thread has completed input.wav's header.
     */
    public void stopRecording() {
        recording = false;
        try {
            // Waiting here means input.wav has its final header before playRecording may read it.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void record(File input) {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // Each read asks for at most one minimum-size buffer of bytes.
        byte[] buffer = new byte[size];
        try {
            RandomAccessFile out = new RandomAccessFile(input, "rw");
            out.setLength(0);
            // Placeholder header; the real one needs the data length, which is known only when
            // capture ends.
            out.write(new byte[HEADER_SIZE]);
            recorder.startRecording();
            while (recording) {
                int read = recorder.read(buffer, 0, size);
                // read can return 0 or a negative error code; only positive counts are written.
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
            out.seek(0);
            // The data length is the file length minus the header; for example one second is 88200
            // bytes, so the file is 88244 bytes, as the test checks.
            out.write(header((int) out.length() - HEADER_SIZE));
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            // Released in finally, so the microphone is given back even when writing fails.
            recorder.release();
        }
    }

    /**
     * Tempo and rate are changes in percent, pitch in semitones. Tempo divides the length by
     * 1 + tempo / 100 at the same pitch; pitch multiplies every frequency by 2 ^ (pitch / 12) at
     * the same length; rate divides the length and multiplies the frequencies by 1 + rate / 100.
     * The voice is changed and played on a thread of its own; returns false when nothing was
     * recorded.
     */
    public boolean playRecording(float tempo, float pitch, float rate) {
        final File input = file("input.wav");
        final File output = file("output.wav");
        // An empty or header-only input means nothing was recorded: no thread starts and
        // output.wav is not touched.
        if (input.length() <= HEADER_SIZE) {
            return false;
        }
        // For example pitch 12 gives shift 2; with tempo and rate 0, the stretch doubles the
        // length and the resample halves it again, so every frequency doubles.
        float shift = (float) Math.pow(2, pitch / 12);
        // Stretching by shift then resampling by shift changes the pitch and keeps the length.
        final float stretch = shift / (1 + tempo / 100);
        // Tempo divides the stretch and rate multiplies the resample. For example pitch 0 and
        // tempo 100 give stretch 0.5 and resample 1, half the length at the same pitch. Rate 100
        // gives stretch 1 and resample 2, half the length at twice the frequency.
        final float resample = shift * (1 + rate / 100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read, stretch, resample, write and play run one after the other on this
                    // thread. output.wav is rewritten on every play, so saveRecording keeps the
                    // most recent change.
                    play(write(output, resample(stretch(read(input), stretch), resample)));
                } catch (IOException e) {
                    Log.e(TAG, "playback failed", e);
                }
                // Posted whether or not an IOException occurred, so the UI always learns that
                // playback ended; the listener is read when this runs, not when playback starts.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackListener != null) {
                            playbackListener.onPlaybackStopped();
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public void saveRecording() {
        File output = file("output.wav");
        // output.wav appears with the first play; until then, saving only shows a toast.
        if (!output.exists()) {
            Toast.makeText(context, "还没有可保存的变声", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Goes through read and write, which gives the same samples a fresh header; the name
            // carries the current time in milliseconds.
            write(file("voice_" + System.currentTimeMillis() + ".wav"), read(output));
        } catch (IOException e) {
            Log.e(TAG, "saving failed", e);
        }
    }

    private static void play(byte[] pcm) {
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
        // Blocks the calling thread while the whole clip is handed to the track, which is why
        // playRecording runs this off the main thread.
        track.write(pcm, 0, pcm.length);
        track.stop();
        track.release();
    }

    /**
     * Overlap-add time stretch: the output's length is the input's times factor, its pitch the
     * same.
     */
    private static float[] stretch(float[] x, float factor) {
        // Returns the same array, so a factor of 1 skips the search for every frame.
        if (factor == 1) {
            return x;
        }
        // For example 44100 samples with factor 0.5 give 22050.
        int length = (int) (x.length * factor);
        // One extra FRAME of room lets the last frame, which starts before length, be added
        // without bounds checks; copyOf cuts it off at the end.
        float[] y = new float[length + FRAME];
        int previous = 0;
        // Frame k goes to k * HOP in the output and is taken from near k * HOP / factor in the
        // input; for example factor 0.5 and k 3 read near 3072.
        for (int k = 0; k * HOP < length; k++) {
            // previous + HOP is where the input would continue the previous frame, and bestMatch
            // looks for that shape near the nominal position.
            int start = k == 0 ? 0 : bestMatch(x, previous + HOP, (int) (k * HOP / factor));
            for (int i = 0; i < FRAME; i++) {
                // A periodic Hann window: frames half a frame apart add up to 1.
                double window = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / FRAME);
                // sample gives 0 past the end of the input, so frames that reach beyond it add
                // silence.
                y[k * HOP + i] += window * sample(x, start + i);
            }
            previous = start;
        }
        return Arrays.copyOf(y, length);
    }

    /**
     * The start near nominal whose first HOP samples best match those that follow the previous
     * frame, so that the overlapping halves add in phase.
     */
    private static int bestMatch(float[] x, int natural, int nominal) {
        int best = nominal;
        double bestScore = Double.NEGATIVE_INFINITY;
        // Tries up to 2 * SEARCH + 1 starts, cut off at 0 below but not above, where sample pads
        // with zeros. Because the comparison is strict, a tie keeps the earliest start.
        for (int start = Math.max(0, nominal - SEARCH); start <= nominal + SEARCH; start++) {
            double score = 0;
            for (int i = 0; i < HOP; i++) {
                // An unnormalized cross-correlation over HOP samples, so louder candidates also
                // score higher.
                score += sample(x, natural + i) * sample(x, start + i);
            }
            if (score > bestScore) {
                bestScore = score;
                best = start;
            }
        }
        return best;
    }

    /**
     * Linear-interpolation resampling: the length divided by factor, every frequency times factor.
     */
    private static float[] resample(float[] x, float factor) {
        // For example 88200 samples with factor 2 give 44100; a factor below 1 makes the output
        // longer.
        float[] y = new float[(int) (x.length / factor)];
        for (int i = 0; i < y.length; i++) {
            // Output sample i reads input position i * factor; for example factor 1.5 and i 3 give
            // 4.5, the mean of x[4] and x[5].
            float position = i * factor;
            int j = (int) position;
            float fraction = position - j;
            // At the last index, sample(x, j + 1) is 0, so the final output sample may lean toward
            // zero.
            y[i] = sample(x, j) * (1 - fraction) + sample(x, j + 1) * fraction;
        }
        return y;
    }

    private static float sample(float[] x, int i) {
        return i < x.length ? x[i] : 0;
    }

    private static float[] read(File wav) throws IOException {
        // The whole file is read into memory; the int cast limits it to files under 2 GB.
        byte[] bytes = new byte[(int) wav.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(wav));
        in.readFully(bytes);
        in.close();
        // Skips HEADER_SIZE bytes and reads little-endian 16-bit samples; the short view drops an
        // odd trailing byte.
        ShortBuffer pcm = ByteBuffer.wrap(bytes, HEADER_SIZE, bytes.length - HEADER_SIZE)
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        float[] samples = new float[pcm.remaining()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = pcm.get(i);
        }
        return samples;
    }

    /**
     * Writes the samples as a .wav file and returns its PCM data.
     */
    private static byte[] write(File wav, float[] samples) throws IOException {
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (float sample : samples) {
            // Rounds and clamps to the short range, so values beyond 32767 or below -32768
            // saturate instead of wrapping.
            pcm.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample))));
        }
        FileOutputStream out = new FileOutputStream(wav);
        out.write(header(pcm.capacity()));
        out.write(pcm.array());
        out.close();
        // The same bytes that were written go on to play.
        return pcm.array();
    }

    /**
     * The 44-byte PCM header: RIFF size 36 plus the data length, a fmt chunk of 16 bytes with
     * format 1 and one channel, byte rate SAMPLE_RATE * 2 = 88200, block align 2, 16 bits, then
     * the data length.
     */
    private static byte[] header(int dataLength) {
        return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataLength).array();
    }
}
