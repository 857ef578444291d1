/*
 * Robolectric tests of the radio. The first test drives the radio button through several steps: an
 * address without the stream, then playback of /radio/stream.aac, pause, resume and stop. At each
 * step it checks the toast, the button's icon, the accessor's state and the PCM that reaches
 * AudioTrack. The second covers the button and an unbound accessor when there is no radio. The
 * third checks where StreamDownloader cuts its chunks and how much PCM MyDecoderAac makes of them.
 */
package com.selvibex.kfan.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.AudioTrack;
import android.widget.ImageButton;

import com.selvibex.MyDecoderAac;
import com.selvibex.StubTest;
import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.RadioAccessor;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.views.TwitterView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/**
 * Swaps the shadow below in for every AudioTrack these tests create, so the counts come from what
 * the player actually wrote.
 */
@Config(shadows = RadioTest.DeviceAudioTrack.class)
public class RadioTest extends StubTest {

    /** The device's part: takes the PCM samples written to the track and keeps their count and peak. */
    @Implements(AudioTrack.class)
    public static class DeviceAudioTrack extends ShadowAudioTrack {
        /**
         * Both are static and written from the player's thread, hence atomic and volatile. Nothing
         * here resets them, so they keep growing across tests and checks use thresholds or
         * differences.
         */
        static final AtomicLong samples = new AtomicLong();
        static volatile int peak;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) {
                peak = Math.max(peak, Math.abs(data[i]));
            }
            samples.addAndGet(size);
            // Returning size reports every sample as written, so the caller never sees a short
            // write.
            return size;
        }
    }

    private TwitterView twitter;

    private String stream() {
        return server.url() + "/radio/stream.aac";
    }

    /**
     * The first sleep lets a write already under way finish. An unchanged count over the next 1.2
     * s, plus no live thread with an AudioTrackPlayer frame, shows that playback has ended rather
     * than paused mid-write.
     */
    private void assertWritingStopped() throws Exception {
        Thread.sleep(300);
        long written = DeviceAudioTrack.samples.get();
        Thread.sleep(1200);
        assertEquals(written, DeviceAudioTrack.samples.get());
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse("the player's thread has ended", frame.getClassName().equals(AudioTrackPlayer.class.getName()));
            }
        }
    }

    @Test
    public void theRadioButtonPlaysTheStreamAsRealPcmAndStopsIt() throws Exception {
        // The first click goes to an address other than the stream's, and the radio must stay in
        // state 2 with the play icon and no writing.
        AppConfig.instance().setSetting(AppConfig.STREAM_URL, server.url() + "/radio/gone.aac");
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        // Registered before app.onCreate, so a bind to RadioService made from there gets this
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.onBind(null));
        app.onCreate();
        twitter = openTab(0, TwitterView.class);
        ImageButton button = (ImageButton) twitter.findViewById(R.id.app_radio_button);
        RadioAccessor radio = AppManager.instance().getRadioAccessor();
        assertTrue(radio.isInState(2));
        button.performClick();
        assertTrue(radio.isInState(2));
        assertEquals(R.drawable.btn_radio_play, image(button));
        assertWritingStopped();

        AppConfig.instance().setSetting(AppConfig.STREAM_URL, stream());
        button.performClick();
        assertEquals(app.getString(R.string.radio_starting_message), ShadowToast.getTextOfLatestToast());
        assertTrue(radio.isInState(1));
        assertEquals(R.drawable.btn_radio_stop, image(button));
        // Waits for more than 88200 samples (2 × 44100), then expects a peak above 3000 of the
        // 32767 a short can reach.
        waitFor(() -> DeviceAudioTrack.samples.get() > 2 * 44100);
        assertTrue("a 440 Hz tone, not silence", DeviceAudioTrack.peak > 3000);

        radio.pause();
        assertTrue(radio.isInState(3));
        assertWritingStopped();

        button.performClick();
        // Held in a local so the lambda can read it; resuming must add at least 44100 samples
        // beyond it.
        long before = DeviceAudioTrack.samples.get();
        waitFor(() -> DeviceAudioTrack.samples.get() > before + 44100);
        button.performClick();
        assertEquals(app.getString(R.string.radio_stopping_message), ShadowToast.getTextOfLatestToast());
        assertTrue(radio.isInState(2));
        assertEquals(R.drawable.btn_radio_play, image(button));
        assertWritingStopped();
    }

    @Test
    public void withoutARadioTheButtonSaysSoAndAnUnboundAccessorDoesNothing() throws Exception {
        // This accessor is never bound: play on it must neither throw nor reach state 1 or 2.
        RadioServiceAccessor unbound = new RadioServiceAccessor(app);
        unbound.play(stream());
        assertFalse(unbound.isInState(1));
        assertFalse(unbound.isInState(2));

        AppManager.instance().setRadioAccessor(null);
        twitter = openTab(0, TwitterView.class);
        ImageButton button = (ImageButton) twitter.findViewById(R.id.app_radio_button);
        button.performClick();
        assertEquals(app.getString(R.string.radio_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_radio_play_disabled, image(button));
    }

    @Test
    public void chunksEndAtTheLastFrameHeaderAndCarryTheRestOver() throws Exception {
        byte[] tone = Files.readAllBytes(Paths.get("stubs/tone.aac"));
        StreamDownloader downloader = new StreamDownloader(stream());
        byte[] first = downloader.read();
        byte[] second = downloader.read();
        int cut = first.length - 4;
        assertTrue(cut < 4092 && cut > 3000);
        assertEquals((byte) 0xFF, tone[cut]);
        assertEquals((byte) 0xF1, tone[cut + 1]);
        assertTrue(Arrays.equals(Arrays.copyOf(tone, cut), Arrays.copyOf(first, cut)));
        assertTrue(Arrays.equals(Arrays.copyOf(tone, 4), Arrays.copyOfRange(first, cut, cut + 4)));
        assertTrue(Arrays.equals(Arrays.copyOfRange(tone, cut, cut + 100), Arrays.copyOf(second, 100)));
        downloader.close();

        MyDecoderAac decoder = new MyDecoderAac();
        short[] pcm = new short[50000];
        int frames = 0;
        for (int at = 0; at < cut; frames++) {
            // Steps over whole frames using the 13-bit ADTS frame length spread over header bytes
            // 3 to 5. For example, low bits 0 in byte 3, 0x2F in byte 4 and top bits 010 in byte 5
            // give 47 × 8 + 2 = 378.
            at += ((tone[at + 3] & 0x03) << 11) | ((tone[at + 4] & 0xFF) << 3) | ((tone[at + 5] & 0xE0) >> 5);
        }
        // Each whole frame before the cut yields 2048 shorts; the four trailing bytes add none.
        assertEquals(frames * 2048, decoder.decode(first, first.length, pcm));
        // A 3000-short buffer holds only one frame's 2048 shorts, since two would need 4096.
        assertEquals(2048, new MyDecoderAac().decode(first, first.length, new short[3000]));
    }
}
