/*
 * Builds a test video and an effect clip with ffmpeg, opens DubActivity through its show helper,
 * and waits until the screen gives the VideoView a dubbed output path. Loudness is measured in
 * narrow bands around each tone's frequency, to check that the 2000 Hz effect plays only within
 * its range and that the video's own 300 Hz sound is kept. The first test then drags the cut range
 * and checks the re-dub, exports, and confirms the player is released once the screen is
 * destroyed. The second test uses a video with no audio stream and expects an error dialog with no
 * preview and no export. startDub stores the controller in screen so the first test can destroy
 * it.
 */
package com.zaldenex.music.kthree.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zaldenex.music.kthree.App;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.ad.AdConfig;
import com.zaldenex.music.kthree.entity.AudioModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** DubActivity mixes an effect into a video's sound with ffmpeg, previews and exports it. */
@RunWith(RobolectricTestRunner.class)
public class DubActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * lavfi test pattern: 4 s at 160x120 and 10 frames per second.
     */
    private static final String PICTURE = "testsrc=duration=4:size=160x120:rate=10";

    @Test
    public void dubMixesTheEffectIntoTheVideoSoundAndExports() throws Exception {
        // 4 s picture with a 300 Hz sound; the effect is a 2 s tone of 2000 Hz
        String video = make("v.mp4", "-f", "lavfi", "-i", PICTURE, "-f", "lavfi", "-i", "sine=frequency=300:duration=4", "-c:v", "mpeg4", "-c:a", "aac");
        DubActivity dub = startDub(video, make("e.mp3", "-f", "lavfi", "-i", "sine=frequency=2000:duration=2"));
        VideoView preview = dub.findViewById(R.id.video_view);
        // The preview path appears only after the background dub finishes, so the test polls for
        // it.
        waitUntil(() -> shadowOf(preview).getVideoPath() != null);
        // the player's prepared event came after the first dub and set the range to the whole effect
        assertEquals("00:02", ((TextView) dub.findViewById(R.id.tv_time2)).getText().toString());

        String out = shadowOf(preview).getVideoPath();
        // The dubbed file must be an mp4 named VID_... directly in the app's video directory.
        assertTrue(out.startsWith(App.getContext().getVideoPath() + "/VID_") && out.endsWith(".mp4"));
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name:format=duration", "-of", "compact", out);
        assertTrue(streams, streams.contains("codec_name=mpeg4|codec_type=video") && streams.contains("codec_type=audio"));
        // The windows 0–1.8 s (inside the 2 s effect) and 2.3–4 s (after it) leave a margin around
        // the effect's end.
        double effectIn = band(out, 2000, "0:1.8"), effectAfter = band(out, 2000, "2.3:4"), effectSrc = band(video, 2000, "0:1.8");
        double ownOut = band(out, 300, "0:4"), ownSrc = band(video, 300, "0:4");
        System.out.printf("dub %s%n2000 Hz: out 0-1.8 s %.1f dB, 2.3-4 s %.1f dB, video %.1f dB; 300 Hz: out %.1f dB, video %.1f dB%n",
                streams, effectIn, effectAfter, effectSrc, ownOut, ownSrc);
        // The 40 dB margins separate a present tone from the filtered leakage of the other tone.
        assertTrue("effect missing", effectIn > effectSrc + 40);
        assertTrue("effect too long", effectAfter < effectIn - 40);
        // The video's 300 Hz sound may drop by at most 10 dB after mixing.
        assertTrue("video sound lost", ownOut > ownSrc - 10);

        // dragging the end of the cut range to 1 s dubs again with that range
        View cut = dub.findViewById(R.id.cut_audio_view);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
            // getWidth() / e[1] puts the down event at the right edge and the move and up at half
            // the width, which ends the range at 1 s of the 2 s effect.
            cut.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], cut.getWidth() / e[1], cut.getHeight() / 2f, 0));
        }
        // The second dub writes a new path, so the test waits for the preview path to change.
        waitUntil(() -> !out.equals(shadowOf(preview).getVideoPath()));
        String cutOut = shadowOf(preview).getVideoPath();
        // With the range ending at 1 s, the effect must be at least 40 dB quieter in 1.3–1.8 s
        // than in 0–0.8 s.
        assertTrue("effect past the range", band(cutOut, 2000, "1.3:1.8") < band(cutOut, 2000, "0:0.8") - 40);

        dub.findViewById(R.id.btn_export).performClick();
        assertEquals("导出成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(dub.isFinishing());
        screen.destroy();
        // After destroy, the screen's private mMediaPlayer must have reached END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(dub, "mMediaPlayer")).getState());
    }

    @Test
    public void dubOfVideoWithoutSoundShowsTheDialog() throws Exception {
        // The video is made with no audio input and no audio codec, so it has no sound stream to
        // dub into.
        DubActivity dub = startDub(make("mute.mp4", "-f", "lavfi", "-i", PICTURE, "-c:v", "mpeg4"), make("e.mp3", "-f", "lavfi", "-i", "sine=duration=2"));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No shown tip dialog may still be open, so the progress tip must have been dismissed on
        // failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof QMUITipDialog && d.isShowing());
        // A failed dub hands no path to the preview.
        assertNull(shadowOf((VideoView) dub.findViewById(R.id.video_view)).getVideoPath());
        // export after the failure neither reports success nor closes the screen
        dub.findViewById(R.id.btn_export).performClick();
        // No toast at all may appear.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(dub.isFinishing());
    }

    /**
     * Set by startDub; the first test destroys it to check that the player is released.
     */
    private ActivityController<DubActivity> screen;

    private DubActivity startDub(String video, String effect) {
        // Ads are turned off through a static flag before the screen starts.
        AdConfig.adDisable = true;
        AudioModel model = AudioModel.getAudio1().get(0);
        // The first model from AudioModel.getAudio1() is reused with its url replaced by the
        // effect file's path.
        model.url = effect;
        // The effect's 2000 ms length is given to the MediaPlayer shadow, which has no real
        // decoder.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(effect), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A created caller is enough here because show only needs an activity to start the screen
        // from.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        DubActivity.Companion.show(caller, video, model);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        screen = Robolectric.buildActivity(DubActivity.class, intent).setup();
        return screen.get();
    }

    private String make(String name, String... args) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        // Four fixed arguments, then the caller's args, then the output path: args.length + 5
        // slots in all.
        String[] cmd = new String[args.length + 5];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-v";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        cmd[args.length + 4] = path;
        run(cmd);
        return path;
    }

    private static double band(String file, int hz, String trim) throws Exception {
        // Each bandpass is 300 Hz wide around hz; it is chained twice to make the cut steeper,
        // which keeps the other tone out of the reading.
        String bp = ",bandpass=f=" + hz + ":width_type=h:w=300";
        // atrim takes start:end in seconds; -vn drops the video, so only the audio is measured.
        String log = run("ffmpeg", "-hide_banner", "-nostats", "-i", file, "-vn", "-af", "atrim=" + trim + bp + bp + ",volumedetect", "-f", "null", "-");
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(log);
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1));
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is decoded with the platform default charset.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The wait is at most 600 rounds of 50 ms, about 30 s, before the final assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
