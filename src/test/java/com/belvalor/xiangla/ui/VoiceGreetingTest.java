/*
 * Exercises the card editor's voice greeting from a simulated microphone to the uploaded file. A
 * tone source feeds ShadowAudioRecord; the tests hold the record widget while real time and
 * main-looper time advance together. They then read the WAV take, the MP3 that is encoded in the
 * background, and the files written by the voice effects and the background-music mix. The take is
 * checked by parsing headers, counting MP3 frames and measuring pitch from zero crossings. Sending
 * a card from the send screen then shows that the backend stores exactly the local file. Other
 * tests cover the time limits, the blocking MP3 and Speex waits, a busy MediaRecorder and the DIY
 * 3GP recorder.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.media.AsyncSpeexEncoder;
import com.belvalor.xiangla.media.AudioRecorder;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.widget.RecordPlayerComponnentOfDiy;
import com.belvalor.xiangla.widget.RecordPlayerComponnentOfMp3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.CardMethods;

/** Job 20: the voice greeting on the card editor, from the microphone to the MP3 for the upload. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGreetingTest extends AppHarness {

    /** The microphone: a 440 Hz tone at 16 kHz, handed out no faster than it is spoken. */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * A running sample index kept across reads, so the sine carries on without a jump between
         * calls.
         */
        private long sample;

        @Override
        public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
            // Hands out at most 320 samples (640 bytes) per read. At 16 kHz there are 16 samples
            // per millisecond, so 320 samples sleep 20 ms and reads never outpace real time. An
            // interrupt ends the read with 0 bytes.
            int n = Math.min(len / 2, 320);
            try {
                Thread.sleep(n / 16);
            } catch (InterruptedException e) {
                return 0;
            }
            for (int i = 0; i < n; i++, sample++) {
                // The amplitude is 8000 of a possible 32767. Each 16-bit sample is stored
                // little-endian, low byte first.
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                b[off + 2 * i] = (byte) v;
                b[off + 2 * i + 1] = (byte) (v >> 8);
            }
            return 2 * n;
        }
    }

    /**
     * A microphone another app holds: the recorder cannot start, and, as on a device, one that
     * never started cannot be stopped.
     */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * The last shadow whose start was called, kept so a test can read its state after the
         * widget has handled the failure.
         */
        static BusyMicrophone last;

        @Implementation
        @Override
        protected void start() {
            // Recorded before throwing, because the exception ends the call.
            last = this;
            throw new RuntimeException("start failed.");
        }

        @Implementation
        @Override
        protected void stop() {
            // A recorder that never started throws when stopped, so any code path that stops after
            // a failed start would throw too.
            throw new IllegalStateException();
        }
    }

    @After
    public void clearMicrophone() {
        // Removes the tone source after each test, so no later test reads this microphone.
        ShadowAudioRecord.clearSource();
    }

    private EditCardActivity editor() {
        // The source must be in place before the editor builds its recorder.
        ShadowAudioRecord.setSource(new Tone());
        Template template = new Template();
        template.setTemplateId("t1");
        template.setTopicId("1");
        template.setDetailedPicture("voice-test-background");
        template.setElements(new ArrayList<Template.Element>());
        // The background bitmap is placed in the image cache under the template's picture name, so
        // the editor finds it there.
        XianglaApplication.getInstance().getImageCache().put("voice-test-background",
                Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(XianglaApplication.getContext(), EditCardActivity.class);
        intent.putExtra("template", template);
        return Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
    }

    /** Holds the record button for the given time (the app's clock and the microphone's). */
    private static void hold(RecordPlayerComponnentOfMp3 rc, long millis) throws InterruptedException {
        // The real sleep lets the tone source produce samples for the whole hold. Idling the main
        // looper by the same amount moves the app's timers, so both clocks agree on the take's
        // length.
        CardEditing.touch(rc, MotionEvent.ACTION_DOWN, 5, 5);
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        CardEditing.touch(rc, MotionEvent.ACTION_UP, 5, 5);
    }

    /** What SendCardActivity's upload task asks for, from a thread of its own as it does. */
    private static String inBackground(Callable<String> work) throws Exception {
        // Runs the call on a fresh thread because it blocks until the encoder finishes. If the
        // call throws, get rethrows that failure wrapped in ExecutionException.
        Future<String> f = Executors.newSingleThreadExecutor().submit(work);
        waitFor(f::isDone);
        return f.get();
    }

    private static String blockedMp3Path() throws Exception {
        return inBackground(() -> XianglaApplication.getInstance().getBlockedMp3Path());
    }

    /**
     * Sends the card from the send screen the editor started (a contact as the receiver) and
     * answers the voice file the backend stored with the blessing.
     */
    private static byte[] sendAndGetTheStoredVoice(Intent next, Backend.User user) {
        // The receiver comes from a chooser started for a result. It is answered by hand with a
        // contact's extras: an empty card id, card type "2", a fresh phone number and a name.
        SendCardActivity send = SendCardTest.sendScreen(next);
        send.findViewById(R.id.btn_receiver).performClick();
        Intent chooser = shadowOf(send).getNextStartedActivityForResult().intent;
        Intent contact = new Intent().putExtra("cardId", "").putExtra("cardType", "2")
                .putExtra("bindingNumber", newPhone()).putExtra("cardName", "小张");
        shadowOf(send).receiveResult(chooser, Activity.RESULT_OK, contact);
        send.findViewById(R.id.btn_send).performClick();
        // Waits until the backend holds a card for the sender with at least one blessing. That
        // first blessing's record URL names the stored voice file.
        waitFor(() -> CardMethods.CARDS.containsKey(user.phone)
                && !CardMethods.CARDS.get(user.phone).get(0).blessings.isEmpty());
        SendCardTest.leave(send);
        String url = CardMethods.CARDS.get(user.phone).get(0).blessings.get(0).recordUrl;
        assertTrue(url, url.length() > 0);
        return backend().stored(url);
    }

    private static int le(byte[] b, int off, int n) {
        // Reads n bytes little-endian as an unsigned value. For example, the bytes 0x80 0x3e at
        // offset 24 give 0x3e80 = 16000. For n = 2 the result runs from 0 to 65535, and the short
        // cast in wav restores the sign.
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    /** The samples of a 16 kHz mono 16-bit WAV file with a 44-byte header. */
    private static short[] wav(String path) throws IOException {
        byte[] b = Files.readAllBytes(new File(path).toPath());
        // Accepts only the canonical header: format 1, one channel, 16000 Hz and 16 bits, with a
        // data chunk that fills the rest of the file.
        assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(b, 8, 8, "US-ASCII"));
        assertEquals(1, le(b, 20, 2));
        assertEquals(1, le(b, 22, 2));
        assertEquals(16000, le(b, 24, 4));
        assertEquals(16, le(b, 34, 2));
        assertEquals("data", new String(b, 36, 4, "US-ASCII"));
        assertEquals(b.length - 44, le(b, 40, 4));
        short[] s = new short[(b.length - 44) / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) le(b, 44 + 2 * i, 2);
        }
        return s;
    }

    /** Frequency of a tone from its rising zero crossings, over the middle half of the samples. */
    private static double frequency(short[] s) {
        int crossings = 0;
        // Only the middle half is scanned, starting a quarter in. The result divides the crossings
        // by that span's length in seconds. For 32000 samples, the middle 16000 samples last 1 s
        // at 16 kHz, so 440 rising crossings give 440 Hz.
        for (int i = s.length / 4; i < s.length * 3 / 4; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) {
                crossings++;
            }
        }
        return crossings * 16000.0 / (s.length / 2);
    }

    /**
     * Walks the MP3 frames (MPEG-2 layer III, 16 kHz, 32 kbps mono) and counts them; the encoder is
     * flushed at the end, so the file ends with a whole frame.
     */
    private static int mp3Frames(String path) throws IOException {
        byte[] b = Files.readAllBytes(new File(path).toPath());
        int frames = 0;
        int off = 0;
        // At 32 kbps and 16 kHz a layer III MPEG-2 frame is 72 x 32000 / 16000 = 144 bytes, plus
        // one byte when the padding bit (bit 1 of byte 2) is set. A tail shorter than 144 bytes
        // ends the loop and then fails the whole-frames check.
        while (off + 144 <= b.length) {
            assertEquals("frame sync at " + off, 0xff, b[off] & 0xff);
            // The mask 0xfe ignores the protection bit. 0xfc keeps the bitrate and sample-rate
            // fields but drops the padding and private bits, and 0xc0 keeps only the channel mode.
            assertEquals("MPEG-2 layer III", 0xf2, b[off + 1] & 0xfe);
            assertEquals("32 kbps at 16 kHz", 0x48, b[off + 2] & 0xfc);
            assertEquals("mono", 0xc0, b[off + 3] & 0xc0);
            off += 144 + ((b[off + 2] >> 1) & 1);
            frames++;
        }
        assertEquals("whole frames", b.length, off);
        return frames;
    }

    @Test
    public void recordPlayChangeTheVoiceAddMusicAndUploadTheMp3() throws Exception {
        Backend.User user = loggedIn();
        EditCardActivity editor = editor();
        RecordPlayerComponnentOfMp3 rc = (RecordPlayerComponnentOfMp3) editor.findViewById(R.id.edit_card_rc);
        View operations = editor.findViewById(R.id.edit_card_operation_ll);

        // Hold to record: a 16 kHz mono WAV of the take, then its MP3 in the background.
        hold(rc, 1500);
        // After the hold the widget is ready to play, and the operations bar is shown.
        waitFor(() -> rc.getState() == RecordPlayerComponnentOfMp3.STATE_PREPARE_PLAY);
        assertEquals(View.VISIBLE, operations.getVisibility());
        String take = rc.getPlayPath();
        // Before any effect is applied, the file that plays is the recorded WAV itself.
        assertEquals(rc.getRecordPath(), take);
        short[] voice = wav(take);
        // More than 16000 samples means more than one second at 16 kHz, from the 1.5 s hold.
        assertTrue(voice.length > 16000);
        assertEquals(440, frequency(voice), 5);
        // The MP3 is encoded in the background once the take ends. This blocks until it is written
        // and returns its path beside the WAV.
        String mp3 = blockedMp3Path();
        assertEquals(take.replace(".wav", ".mp3"), mp3);
        int frames = mp3Frames(mp3);
        // Each frame holds 576 samples. The frames must cover every sample and may overshoot by
        // less than four frames, which is 2304 samples.
        assertTrue(frames + " frames", frames * 576 > voice.length && frames * 576 < voice.length + 2304);

        // Tap to play it back: the take's samples go to the speaker (at twice the speed it speaks).
        final AtomicInteger played = new AtomicInteger();
        // 16 kHz 16-bit audio is 32 bytes per millisecond. Sleeping bytes / 64 ms therefore lasts
        // half the audio's time, so playback runs at double speed but still takes long enough for
        // the taps below.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            played.addAndGet(data.length);
            try {
                Thread.sleep(data.length / 64);
            } catch (InterruptedException e) {
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            // A tap on a ready take plays it and hides the operations bar until playback ends.
            CardEditing.touch(rc, MotionEvent.ACTION_DOWN, 5, 5);
            assertEquals(View.GONE, operations.getVisibility());
            waitFor(() -> rc.getState() == RecordPlayerComponnentOfMp3.STATE_PREPARE_PLAY);
            // Every sample of the take, two bytes each, reached the speaker exactly once.
            assertEquals(2 * voice.length, played.get());
            assertEquals(View.VISIBLE, operations.getVisibility());

            // Played again, a tap stops it and a quick tap plays it anew, to its end: the stopped
            // playback's end neither stops the track nor reports a stop for the new one.
            CardEditing.touch(rc, MotionEvent.ACTION_DOWN, 5, 5);
            // Once playback has begun, the next tap stops it. The counter is zeroed before the
            // following tap starts it over, so only the new playback is counted.
            waitFor(() -> played.get() > 2 * voice.length);
            CardEditing.touch(rc, MotionEvent.ACTION_DOWN, 5, 5);
            played.set(0);
            CardEditing.touch(rc, MotionEvent.ACTION_DOWN, 5, 5);
            waitFor(() -> rc.getState() == RecordPlayerComponnentOfMp3.STATE_PREPARE_PLAY);
            assertTrue(played.get() + " bytes", played.get() >= 2 * voice.length);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }

        // 声音美化 → 哞哞: slower and a fifth lower, through SoundTouch.
        editor.findViewById(R.id.edit_card_voice_beautify_tv).performClick();
        View panel = editor.findViewById(R.id.voice_beautify_ll);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.voice_1).performClick();
        // Each effect writes a new WAV named after it and makes it the play path. That is why the
        // wait watches the path's ending.
        waitFor(() -> rc.getPlayPath().endsWith("record_cache_Moo.wav"));
        short[] moo = wav(rc.getPlayPath());
        // A tempo of 0.9 lengthens the take by 1/0.9, checked to within 3% of its length. Seven
        // semitones down gives 440 x 2^(-7/12), about 293.7 Hz, checked to within 6 Hz.
        assertEquals(voice.length / 0.9, moo.length, 0.03 * voice.length);
        assertEquals(440 * Math.pow(2, -7 / 12.0), frequency(moo), 6);

        // 背景音乐 → 圣诞节: the track (decoded from its Speex file) mixed under the changed voice.
        panel.findViewById(R.id.voice_bg_ll).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.voice_bg_sv).getVisibility());
        // The music row is opened first to reveal the track list, and then its first track is
        // chosen.
        panel.findViewById(R.id.voice_bg_1).performClick();
        waitFor(() -> rc.getPlayPath().endsWith("record_cache_Moo_shengdanjie.wav"));
        String mixPath = rc.getPlayPath();
        short[] mix = wav(mixPath);
        // The track's decoded WAV in the disk cache is the music that was mixed, so it is read
        // from there to compare.
        short[] music = wav(DiskLruCache.getDiskCache(editor, "shengdanjie.wav").getPath());
        assertEquals(moo.length, mix.length);
        int heard = 0;
        for (int i = 0; i < mix.length; i++) {
            // Each mixed sample must be the changed voice plus 0.4 of the music, with the music
            // looping by index modulo its length, to within 1 for rounding. More than half of the
            // samples must carry some music.
            int under = (int) (music[i % music.length] * 0.4f);
            assertEquals("sample " + i, moo[i] + under, mix[i], 1);
            heard += under != 0 ? 1 : 0;
        }
        assertTrue(heard > mix.length / 2);

        // Next hands the mix to the send screen, which uploads the mix's MP3.
        editor.findViewById(R.id.edit_card__next_step_ll).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        // The send screen receives the mix's WAV path, and the bytes it uploads must equal the MP3
        // written beside that WAV.
        assertEquals(mixPath, next.getStringExtra("record_path"));
        byte[] uploaded = sendAndGetTheStoredVoice(next, user);
        mp3 = mixPath.replace(".wav", ".mp3");
        assertArrayEquals(Files.readAllBytes(new File(mp3).toPath()), uploaded);
        frames = mp3Frames(mp3);
        assertTrue(frames + " frames", frames * 576 > mix.length && frames * 576 < mix.length + 2304);
    }

    @Test
    public void takesOfASecondOrLessAreDroppedAndLongOnesStopAtTheLimit() throws Exception {
        EditCardActivity editor = editor();
        RecordPlayerComponnentOfMp3 rc = (RecordPlayerComponnentOfMp3) editor.findViewById(R.id.edit_card_rc);

        // An 800 ms hold is under the one-second minimum. The take is dropped: the widget is back
        // to ready-to-record, has no play path and keeps the bar hidden.
        hold(rc, 800);
        waitFor(() -> "录音时间太短~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(RecordPlayerComponnentOfMp3.STATE_PREPARE_RECORD, rc.getState());
        assertNull(rc.getPlayPath());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_card_operation_ll).getVisibility());

        CardEditing.touch(rc, MotionEvent.ACTION_DOWN, 5, 5);
        // The 1.1 s of real time lets the microphone run. The 180 one-second idles carry the app's
        // clock to the 180 s limit, where recording stops by itself with a toast and keeps the
        // take.
        Thread.sleep(1100);
        for (int second = 0; second < 180; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitFor(() -> rc.getState() == RecordPlayerComponnentOfMp3.STATE_PREPARE_PLAY);
        assertEquals("最多可以录音180秒", ShadowToast.getTextOfLatestToast());
        assertTrue(wav(rc.getPlayPath()).length > 0);
    }

    @Test
    public void theUploadWaitsForATakeJustQueuedAndAFailedTakeGivesNoMp3() throws Exception {
        // A take that was never encoded: the upload task queues it and waits for its MP3.
        XianglaApplication app = XianglaApplication.getInstance();
        File wav = DiskLruCache.getDiskCache(app, "queued.wav");
        wav.getParentFile().mkdirs();
        // After a 44-byte header that starts with "RIFF" come 10 s of 16 kHz 16-bit samples. That
        // is 160000 samples / 576, about 278 frames, so more than 250 are required.
        byte[] pcm = new byte[44 + 10 * 32000];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, pcm, 0, 4);
        Files.write(wav.toPath(), pcm);
        String mp3 = inBackground(() -> {
            // Queues the take and then blocks on the same thread, as the upload task does.
            app.encodeMp3Asyn(wav.getPath());
            return app.getBlockedMp3Path();
        });
        assertEquals(wav.getPath().replace(".wav", ".mp3"), mp3);
        assertTrue(mp3Frames(mp3) > 250);

        // A take that cannot be encoded ends the wait empty.
        assertNull(inBackground(() -> {
            // A file that does not exist cannot be encoded, and the blocking call must then come
            // back with null.
            app.encodeMp3Asyn(new File(wav.getParent(), "gone.wav").getPath());
            return app.getBlockedMp3Path();
        }));
    }

    @Test
    public void theSpeexEncoderWaitsForATakeJustQueuedAndAFailedTakeGivesNoFile() throws Exception {
        AsyncSpeexEncoder speex = new AsyncSpeexEncoder();
        String take = SendCardTest.voiceTake(440);
        String spx = inBackground(() -> {
            speex.encodeSpeexAsyn(take);
            return speex.getBlockedSpxPath();
        });
        // The Speex file is written beside the take with the .spx extension and must not be empty.
        assertEquals(take.replace(".wav", ".spx"), spx);
        assertTrue(new File(spx).length() > 0);
        assertNull(inBackground(() -> {
            speex.encodeSpeexAsyn(take.replace(".wav", "-gone.wav"));
            return speex.getBlockedSpxPath();
        }));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void theRecordersTellTheirStateAndLetABusyMicrophoneGo() throws Exception {
        // The WAV recorder says it records while it does.
        ShadowAudioRecord.setSource(new Tone());
        // isRecording must turn true while the recorder runs and false again after stop.
        AudioRecorder wavRecorder = new AudioRecorder();
        wavRecorder.startRecord(DiskLruCache.getDiskCache(XianglaApplication.getContext(), "state.wav").getPath());
        waitFor(wavRecorder::isRecording);
        wavRecorder.stop();
        waitFor(() -> !wavRecorder.isRecording());

        // The DIY recorder on a busy microphone lets its recorder go, and confirm then stops nothing.
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
        ((ViewGroup) diy.findViewById(R.id.diy_composer_wrapper)).getChildAt(2).performClick();
        // The composer's third tool starts recording. With start throwing, the widget must release
        // its MediaRecorder, and the confirm click after it must not let an exception escape.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMicrophone.last.getState());
        diy.findViewById(R.id.diy_record_player).findViewById(R.id.record_confirm_btn).performClick();
    }

    @Test
    public void theDiyRecorderRecordsPlaysAndUploadsItsOwn3gpTake() throws Exception {
        Backend.User user = loggedIn();
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
        RecordPlayerComponnentOfDiy recorder = (RecordPlayerComponnentOfDiy) diy.findViewById(R.id.diy_record_player);
        TextView state = (TextView) recorder.findViewById(R.id.record_state_tv);
        TextView progress = (TextView) recorder.findViewById(R.id.record_progress_tv);

        // The fan's record tool starts MediaRecorder on the widget's own 3GP file.
        ((ViewGroup) diy.findViewById(R.id.diy_composer_wrapper)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, recorder.getVisibility());
        // The record tool starts recording at once and shows the recording state text.
        assertEquals(RecordPlayerComponnentOfDiy.STATE_RECORDING, recorder.getState());
        assertEquals("录音中", state.getText().toString());
        // Two one-second idles of the main looper move the progress counter to 2 of 180 seconds.
        for (int second = 0; second < 2; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("2/180”", progress.getText().toString());
        String take = recorder.getRecordPath();
        assertTrue(take, take.endsWith(".3gp"));
        // What the microphone gave (MediaRecorder's shadow writes no file).
        Files.write(new File(take).toPath(), "\0\0\0\030ftyp3gp4 take".getBytes("US-ASCII"));
        recorder.findViewById(R.id.record_confirm_btn).performClick();
        assertEquals(RecordPlayerComponnentOfDiy.STATE_PREPARE_PLAY, recorder.getState());
        assertEquals(View.VISIBLE, diy.findViewById(R.id.diy_play_record_iv).getVisibility());

        // Play it back (the speaker: a 3 s take), pause and resume, to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View begin = recorder.findViewById(R.id.record_begin_btn);
        begin.performClick();
        assertEquals(RecordPlayerComponnentOfDiy.STATE_PLAYING, recorder.getState());
        assertEquals("播放中", state.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1/3”", progress.getText().toString());
        // The same button pauses during playback and resumes from a pause.
        begin.performClick();
        assertEquals(RecordPlayerComponnentOfDiy.STATE_PAUSE_PLAY, recorder.getState());
        begin.performClick();
        assertEquals(RecordPlayerComponnentOfDiy.STATE_PLAYING, recorder.getState());
        // Three seconds of idling runs past the end. The widget is ready to play again, the
        // progress resets to 0, and no tick is left scheduled, as the ZERO next-task time shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RecordPlayerComponnentOfDiy.STATE_PREPARE_PLAY, recorder.getState());
        assertEquals("0/3”", progress.getText().toString());
        assertEquals("no progress ticks after the end", Duration.ZERO,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Next hands the 3GP take to the send screen, which uploads it as it is.
        diy.findViewById(R.id.diy_next_step_ll).performClick();
        // The DIY take is passed on as its 3GP path and uploaded without re-encoding.
        Intent next = shadowOf(diy).getNextStartedActivity();
        assertEquals(take, next.getStringExtra("record_path"));
        assertArrayEquals(Files.readAllBytes(new File(take).toPath()), sendAndGetTheStoredVoice(next, user));
    }
}
