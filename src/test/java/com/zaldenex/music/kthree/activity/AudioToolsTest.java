/*
 * Drives each audio tool screen (crop, transform, voice, volume, merge, mix) under Robolectric on
 * real sine-tone files made with ffmpeg. The saved output's format and length are checked with
 * ffprobe, and its loudness with ffmpeg's volumedetect. setUp records every MediaPlayer the shadow
 * creates, and prepared() uses that list to fire the prepared callbacks a device would post.
 * Screens are reached either through intentOf, which captures the intent a show helper starts, or
 * through open and pick, which simulate the picker's result. Results arrive asynchronously, so
 * await alternates idling the main looper with short sleeps, and saved() expects exactly one file
 * in the app's audio directory.
 */
package com.zaldenex.music.kthree.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldenex.music.kthree.App;
import com.zaldenex.music.kthree.MainActivity;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.entity.MediaModel;
import com.zaldenex.music.kthree.entity.PickerMediaParameter;
import com.zaldenex.music.kthree.view.PickerMediaContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each audio tool through its screen on sine tones made with ffmpeg; the outputs are read with ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Players are kept in creation order; the release test relies on this order when it takes the
     * last two players of a pick by index.
     */
    private final ArrayList<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The create listener sees each MediaPlayer the app builds, including players built inside
        // screens, so tests can inspect and prepare them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives Robolectric's environment shadow an external storage directory, so
        // external-storage lookups return a directory during the test.
        ShadowEnvironment.addExternalDir("sdcard");
        App app = App.getContext();   // all-files access, asked before saving
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void cropSavesTheDraggedRangeInTheSameFormat() throws Exception {
        // The tone is 6 s long, so fractions of the crop view's width map to 1/6 s steps.
        CropActivity crop = open(CropActivity.class, intentOf(h -> CropActivity.Companion.show(h, tone("a.mp3", 6, 440))));
        View cv = crop.findViewById(R.id.crop_view);
        drag(cv, 0f, 1 / 6f);   // start handle to 1 s
        drag(cv, 1f, 4 / 6f);   // end handle to 4 s
        crop.findViewById(R.id.qib_save).performClick();
        File out = awaitSaved(crop);
        // The 1 s to 4 s range gives 3.0 s, checked within 0.15 s, and the output must keep the
        // input's mp3 format.
        assertProbe(out, "mp3", 3.0);
    }

    @Test
    public void transformWritesTheChosenFormat() throws Exception {
        TransformActivity tr = open(TransformActivity.class, intentOf(h -> TransformActivity.Companion.show(h, tone("b.mp3", 4, 440))));
        RecyclerView types = tr.findViewById(R.id.recycler_transform);
        // findViewHolderForAdapterPosition only returns laid-out holders; setup() plus the idle in
        // open() provide the layout, and a null holder would throw here.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();   // WAV
        tr.findViewById(R.id.qib_save).performClick();
        // Converting the format must keep the full 4 s length.
        assertProbe(awaitSaved(tr), "wav", 4.0);
    }

    @Test
    public void voiceAppliesTheChosenFilter() throws Exception {
        // A 100 Hz tone lies below the 300–3400 Hz band, so that filter should remove most of it.
        MediaModel low = tone("c.mp3", 3, 100);
        VoiceActivity voice = open(VoiceActivity.class, intentOf(h -> VoiceActivity.Companion.show(h, low)));
        RecyclerView voices = voice.findViewById(R.id.recycler_voice);
        voices.findViewHolderForAdapterPosition(5).itemView.performClick();  // 电话: 300-3400 Hz band
        voice.findViewById(R.id.qib_save).performClick();
        File out = awaitSaved(voice);
        assertProbe(out, "mp3", 3.0);
        double in = meanVolume(low.getPath()), res = meanVolume(out.getPath());
        System.out.printf("voice 100 Hz tone: %.1f dB -> %.1f dB%n", in, res);
        // The output must be at least 10 dB quieter; for example, an input of -20 dB must come out
        // below -30 dB.
        assertTrue(res < in - 10);
    }

    @Test
    public void volumeSavesTheLouderCopy() throws Exception {
        MediaModel m = tone("d.mp3", 3, 440);
        VolumeActivity vol = open(VolumeActivity.class, intentOf(h -> VolumeActivity.show(h, m)));
        ((SeekBar) vol.findViewById(R.id.seek_bar_s)).setProgress(6);
        assertEquals("2.0x", ((TextView) vol.findViewById(R.id.num)).getText().toString());
        vol.findViewById(R.id.top_bar_right_text).performClick();
        // The volume screen is not awaited to finish, as awaitSaved would do; the test polls for
        // its completion toast instead.
        await(() -> "音量放大完成".equals(ShadowToast.getTextOfLatestToast()));
        File out = saved();
        assertTrue(out.getName().startsWith("audio_volume_"));
        assertProbe(out, "mp3", 3.0);
        double in = meanVolume(m.getPath()), res = meanVolume(out.getPath());
        System.out.printf("volume x2: %.1f dB -> %.1f dB%n", in, res);
        // Doubling the amplitude raises the mean level by 20·log10(2) ≈ 6.02 dB, so the test
        // allows 0.5 dB either way.
        assertEquals(in + 6.0, res, 0.5);
    }

    @Test
    public void homeButtonsReachTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        main.findViewById(R.id.qib_add).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each check reads the launch
        // caused by the click just before it.
        assertEquals(MixActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.qib_merge).performClick();
        idle();
        assertEquals(MergeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the one-file tools go through the picker; its pick opens the tool's screen
        int[] buttons = {R.id.qib_crop, R.id.qib_format, R.id.qib_voice, R.id.qib_sound};
        // screens[i] is the screen expected for buttons[i]; the two arrays must stay in the same
        // order.
        Class<?>[] screens = {CropActivity.class, TransformActivity.class, VoiceActivity.class, VolumeActivity.class};
        MediaModel song = new MediaModel("/sdcard/a.mp3", "a.mp3", 1, "00:03");
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            idle();
            Intent pick = shadowOf(main).getNextStartedActivity();
            assertEquals(PickerMediaActivity.class.getName(), pick.getComponent().getClassName());
            // The request code carried in the picker's parameter is echoed back in the result,
            // which lets the main screen send the pick to the tool that asked for it.
            int code = pick.<PickerMediaParameter>getParcelableExtra(PickerMediaContract.PARAMETER).getRequestCode();
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PickerMediaContract.REQUEST_CODE, code)
                    .putParcelableArrayListExtra(PickerMediaContract.RESULT_DATA, new ArrayList<>(Collections.singletonList(song))));
            idle();
            // The picker's result must start the tool screen that matches the pressed button.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mergeJoinsTheClips() throws Exception {
        // Joining a 2 s clip and a 3 s clip gives 5 s.
        Activity merge = pickAndSave(MergeActivity.class, tone("e1.mp3", 2, 440), tone("e2.mp3", 3, 660));
        assertProbe(awaitSaved(merge), "mp3", 5.0);
    }

    @Test
    public void mixLastsAsTheLongestOrTheShortestClip() throws Exception {
        // With the default mix option, the 2 s and 4 s clips mix to the longer clip's 4 s.
        Activity mix = pickAndSave(MixActivity.class, tone("f1.mp3", 2, 440), tone("f2.mp3", 4, 660));
        File longest = awaitSaved(mix);
        assertProbe(longest, "mp3", 4.0);
        // The first output is deleted so that saved() again finds exactly one file for the second
        // run.
        assertTrue(longest.delete());
        mix = open(MixActivity.class, new Intent());
        // With rb_mix2 pressed, the same pair must mix to 2 s, the shorter clip.
        mix.findViewById(R.id.rb_mix2).performClick();
        pickAndSave(mix, tone("g1.mp3", 2, 440), tone("g2.mp3", 4, 660));
        assertProbe(awaitSaved(mix), "mp3", 2.0);
    }

    @Test
    public void rangesUnderOneSecondOrSameFormatAreRefused() throws Exception {
        CropActivity crop = open(CropActivity.class, intentOf(h -> CropActivity.Companion.show(h, tone("h.mp3", 5, 440))));
        // Dragging the end handle from the right edge to 0.1 of the width leaves 0.1 × 5 s = 0.5
        // s, below the one-second minimum.
        drag(crop.findViewById(R.id.crop_view), 1f, 0.1f);   // 0 - 0.5 s
        crop.findViewById(R.id.qib_save).performClick();
        // Refusals show a tip dialog rather than a toast, so the text is read from the latest
        // dialog's views.
        assertEquals("裁剪时长最短1秒钟", tip());
        TransformActivity tr = open(TransformActivity.class, intentOf(h -> TransformActivity.Companion.show(h, tone("i.mp3", 2, 440))));
        tr.findViewById(R.id.qib_save).performClick();   // MP3 onto an mp3
        assertEquals("未改变格式，无需转换", tip());
        idle();
        // Neither refused screen may finish, and the assertion below requires the audio directory
        // to stay empty.
        assertFalse(crop.isFinishing() || tr.isFinishing());
        assertEquals(0, new File(App.getContext().getAudioPath()).list().length);
    }

    @Test
    public void ffmpegFailureShowsTheErrorAndLeavesNoFiles() throws Exception {
        File bad = tmp.newFile("bad.mp3");
        Files.write(bad.toPath(), "not audio".getBytes(StandardCharsets.UTF_8));
        // The shadow is told the file lasts 3000 ms, so the player accepts it and the failure
        // comes only when ffmpeg reads the bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bad.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaModel badModel = new MediaModel(bad.getPath(), "bad.mp3", 1, "");
        for (Class<? extends Activity> c : Arrays.asList(MergeActivity.class, MixActivity.class)) {
            // Clearing recorded dialogs ensures tip() reads this iteration's dialog, not one left
            // from the previous screen.
            ShadowDialog.reset();
            Activity a = pickAndSave(c, tone("ok.mp3", 2, 440), badModel);
            await(() -> "音频有误或已被处理过！".equals(tip()));
            assertFalse(a.isFinishing());
            // A failed merge or mix must leave no partial file in the audio directory.
            assertEquals(0, new File(App.getContext().getAudioPath()).list().length);
        }
    }

    @Test
    public void unreadableAudioIsToldNotACrash() throws Exception {
        // The file is created empty.
        MediaModel bad = new MediaModel(tmp.newFile("bad.mp3").getPath(), "bad.mp3", 1, "");
        // Setting the data source for this path throws the IOException, standing in for an
        // unsupported file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unsupported format"));
        // a screen that finishes while it is created goes no further, as on a device
        assertTrue(Robolectric.buildActivity(VolumeActivity.class, intentOf(h -> VolumeActivity.show(h, bad))).create().get().isFinishing());
        assertEquals("音频文件有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(Robolectric.buildActivity(TransformActivity.class, intentOf(h -> TransformActivity.Companion.show(h, bad))).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(CropActivity.class, intentOf(h -> CropActivity.Companion.show(h, bad))).create().get().isFinishing());
        for (Class<? extends Activity> c : Arrays.asList(MergeActivity.class, MixActivity.class)) {
            ShadowToast.reset();
            pickAndSave(c, tone("ok.mp3", 2, 440), bad);
            // For merge and mix, picking the unreadable clip must give the error toast and also
            // the minimum-length tip.
            assertEquals("音频文件有误！", ShadowToast.getTextOfLatestToast());
            assertEquals("裁剪时长最短1秒钟", tip());
        }
    }

    @Test
    public void leavingAToolReleasesItsPlayersAndTimer() throws Exception {
        MediaModel a = tone("j1.mp3", 2, 440), b = tone("j2.mp3", 2, 660);
        // The controllers are kept so that every screen can be destroyed at the end.
        List<ActivityController<? extends Activity>> screens = Arrays.asList(
                Robolectric.buildActivity(VolumeActivity.class, intentOf(h -> VolumeActivity.show(h, a))).setup(),
                Robolectric.buildActivity(TransformActivity.class, intentOf(h -> TransformActivity.Companion.show(h, a))).setup(),
                Robolectric.buildActivity(MergeActivity.class).setup(), Robolectric.buildActivity(MixActivity.class).setup());
        // One prepared() call fires the prepared callbacks for all the screens built above.
        prepared();
        // Pressing play on the transform screen starts its timer, which is read below through the
        // private field mScheduled.
        screens.get(1).get().findViewById(R.id.qib_play).performClick();
        ScheduledThreadPoolExecutor timer = ReflectionHelpers.getField(screens.get(1).get(), "mScheduled");
        for (int i = 2; i < 4; i++) {
            pick(screens.get(i).get(), a, b);
            // After the first pick of a,b, the players it created sit at indexes first-2 and
            // first-1; the second pick must move both to END.
            int first = players.size();
            pick(screens.get(i).get(), b, a);   // a new pick lets the last pick's players go
            for (MediaPlayer p : players.subList(first - 2, first)) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        }
        // Destroying every screen must end all the players ever created and shut down the
        // transform screen's timer.
        for (ActivityController<? extends Activity> s : screens) s.destroy();
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        assertTrue(timer.isShutdown());
    }

    // ---- screens ----

    /** The intent a screen's show(context, model) starts, from an activity as HomeFragment calls it. */
    private Intent intentOf(Consumer<Activity> show) {
        // A set-up host activity is needed because the show helpers start the screen from an
        // activity context.
        Activity host = Robolectric.setupActivity(LuyinActivity.class);
        show.accept(host);
        // Returns the intent the show helper started, or null if it started none.
        return shadowOf(host).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out before prepared().
        T a = Robolectric.buildActivity(c, intent).setup().get();
        prepared();
        return a;
    }

    /** A device posts the prepared event after prepare(); under Robolectric the test gives it. */
    private void prepared() {
        // Idling first lets posted prepare work run, so players reach PREPARED before the scan.
        idle();
        for (MediaPlayer p : players) {
            // Only players in PREPARED state that have a listener are fired; players without a
            // listener are left alone.
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.PREPARED && shadowOf(p).getOnPreparedListener() != null) shadowOf(p).invokePreparedListener();
        }
        // A second idle runs whatever the prepared callbacks posted.
        idle();
    }

    private Activity pickAndSave(Class<? extends Activity> c, MediaModel... clips) {
        return pickAndSave(open(c, new Intent()), clips);
    }

    /** Picks the clips through the screen's picker launch, then presses save. */
    private Activity pickAndSave(Activity a, MediaModel... clips) {
        pick(a, clips);
        a.findViewById(R.id.qib_save).performClick();
        return a;
    }

    private void pick(Activity a, MediaModel... clips) {
        // The music row opens the picker with startActivityForResult, which is read back on the
        // next line.
        a.findViewById(R.id.ll_music).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PickerMediaContract.RESULT_DATA, new ArrayList<>(Arrays.asList(clips))));
        // Picking makes the screen create players for the clips, so their prepared events are
        // fired here.
        prepared();
    }

    private static void drag(View v, float from, float to) {
        // All three events share one timestamp, so the view sees them as a single instant drag.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Each row holds an action and a selector: 0 places the event at from, 1 places it at to;
        // x is that fraction of the width and y is the vertical middle.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], (e[1] == 0 ? from : to) * v.getWidth(), y, 0));
        }
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The wait is at most 600 rounds of 20 ms plus idle time, about 12 s, before the timeout
        // assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static File awaitSaved(Activity a) throws Exception {
        await(a::isFinishing);
        // A finished tool screen must also have shown the saved toast.
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        return saved();
    }

    private static File saved() {
        File[] files = new File(App.getContext().getAudioPath()).listFiles();
        // Exactly one output file must exist; if the directory is missing, listFiles returns null
        // and the length check throws.
        assertEquals(1, files.length);
        return files[0];
    }

    /** Text of the latest tip dialog. */
    private static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown since the last reset.
        return d == null ? null : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Joins the texts of all TextViews depth-first in child order; a view that is neither a
        // TextView nor a group gives "".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    // ---- audio ----

    /** A sine tone made with ffmpeg; the MediaPlayer shadow is told its length. */
    private MediaModel tone(String name, int seconds, int hz) {
        File f = new File(tmp.getRoot(), name);
        // lavfi's sine source writes a tone of the given frequency and length; -y overwrites, and
        // -v error keeps the log to errors only.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds, f.getPath());
        // The MediaPlayer shadow has no real decoder, so it is told the length in milliseconds for
        // this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return new MediaModel(f.getPath(), name, 1, "");
    }

    private static void assertProbe(File f, String format, double seconds) {
        // The compact output is one line of fields such as format_name=... and duration=...,
        // separated by "|".
        String p = run("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration", "-of", "compact", f.getPath());
        System.out.println("ffprobe " + f.getName() + ": " + p.trim());
        // format_name is matched as a substring, so the expected value only has to begin the
        // reported name.
        assertTrue(p, p.contains("format_name=" + format));
        Matcher m = Pattern.compile("duration=([\\d.]+)").matcher(p);
        assertTrue(p, m.find());
        // Durations must match within 0.15 s, which allows for encoder padding.
        assertEquals(p, seconds, Double.parseDouble(m.group(1)), 0.15);
    }

    private static double meanVolume(String path) {
        // volumedetect prints its statistics into ffmpeg's log, which run captures because it
        // merges stderr; "-f null -" decodes without writing a file.
        Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(run("ffmpeg", "-i", path, "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    private static String run(String... cmd) {
        try {
            // Merging stderr into stdout captures ffmpeg's log and also means one pipe is read,
            // not two.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Reading all output before waitFor keeps the process from blocking on a full pipe.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A non-zero exit code fails the test with the tool's output as the message.
            assertEquals(out, 0, p.waitFor());
            return out;
        } catch (IOException | InterruptedException e) {
            // Checked exceptions are rethrown as AssertionError so that callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }
}
