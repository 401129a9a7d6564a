/*
 * Drives the picker and the files tab on files created in Robolectric's external storage. Each
 * test creates files with chosen modification times, opens a screen, waits for the background
 * listing with waitFor, then clicks rows and dialog buttons and checks lists, toasts and results.
 * Picker tests pass through startPicker and result, which route the request and the picker's
 * answer through PickerMediaContract and the caller's result registry as a real caller would.
 * Files-tab tests host WorkFragment in a plain activity and follow rename, share, delete and the
 * reload after a save.
 */
package com.zaldenex.music.kthree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenex.music.kthree.activity.PickerMediaActivity;
import com.zaldenex.music.kthree.entity.MediaModel;
import com.zaldenex.music.kthree.entity.PickerMediaParameter;
import com.zaldenex.music.kthree.fragment.WorkFragment;
import com.zaldenex.music.kthree.util.MediaUtils;
import com.zaldenex.music.kthree.view.PickerMediaContract;
import com.zaldenex.music.kthree.view.PickerMediaContract.PickerMediaResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The picker and the files tab on real files in Robolectric's external storage. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Runs before each test, so storage exists and all-files access is granted; a test that needs
     * a denial calls grant(false) afterwards.
     */
    @Before
    public void grantAllFiles() {
        ShadowEnvironment.addExternalDir("sdcard"); // Environment.isExternalStorageManager() reads the first one
        grant(true);
    }

    /**
     * Sets the manage-external-storage app-op for this app's uid and package; MODE_ERRORED is used
     * as the denied state.
     */
    private static void grant(boolean all) {
        App app = App.getContext();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), all ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Creates an empty file and fails the test if it already exists. The modification time decides
     * list order, since the listing sorts newest first.
     */
    private static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        // Milliseconds since the epoch; for example 3000 sorts ahead of 2000.
        f.setLastModified(modified);
        return f;
    }

    /**
     * Polls up to 500 times, about 5 s of sleeps, idling the main looper each round so results
     * posted from worker threads run; fails if cond never holds.
     */
    private static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Depth-first search that tests v itself before its children and returns the first match, or
     * null when nothing matches.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), p);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Clicks the text view whose text equals text in the latest dialog, then idles so its click
     * handler runs. A text not found makes performClick throw NullPointerException.
     */
    private static void tapDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the first EditText found in the latest dialog.
     */
    private static void typeInDialog(String text) {
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
    }

    private static ArrayList<String> paths(ArrayList<MediaModel> list) {
        ArrayList<String> p = new ArrayList<>();
        for (MediaModel m : list) p.add(m.getPath());
        return p;
    }

    /**
     * Measures and lays out the list at 1080×1920 so view holders exist; without a layout
     * findViewHolderForAdapterPosition returns null.
     */
    private static View row(RecyclerView rv, int pos) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * The caller and the intent it started are kept so result can feed the picker's answer back;
     * out holds what the contract's callback receives.
     */
    private AppCompatActivity caller;
    private Intent request;
    private final PickerMediaResult[] out = new PickerMediaResult[1];

    /** Starts the picker as a caller does, through the contract. */
    private PickerMediaActivity startPicker(PickerMediaParameter p) {
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // "k" is an arbitrary registry key; launch runs createIntent, which puts p under
        // PARAMETER.
        caller.getActivityResultRegistry().register("k", new PickerMediaContract(), r -> out[0] = r).launch(p);
        // Robolectric records the start instead of running it; the recorded intent builds the
        // picker.
        request = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PickerMediaActivity.class, request).setup().get();
    }

    private PickerMediaActivity openPicker(PickerMediaParameter p) throws Exception {
        PickerMediaActivity picker = startPicker(p);
        RecyclerView rv = picker.findViewById(R.id.recycler_picker);
        // The adapter may be set later than setup, so tests wait for it before reading the list.
        waitFor(() -> rv.getAdapter() != null);
        return picker;
    }

    /** Hands the picker's result back to the caller's launcher. */
    private PickerMediaResult result(Activity picker) {
        // Replays the picker's result code and intent into the caller, which runs parseResult and
        // the callback that fills out.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return out[0];
    }

    // ---- picker ----
    @Test
    public void pickerKeepsMaxReturnsPickOrderAndRequestCode() throws Exception {
        // A sub folder of Music, so finding these files shows the picker looks below the storage
        // root.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/sub");
        // Times 3000, 2000 and 1000 give the order a, b, c. "b.WAV" is listed because the suffix
        // is lower-cased before matching.
        File a = file(dir, "a.mp3", 3000), b = file(dir, "b.WAV", 2000), c = file(dir, "c.m4a", 1000);
        file(dir, "notes.txt", 1000);
        file(dir, "clip.mp4", 1000);
        // Only a gets a duration: 65000 ms gives 65 s, shown as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        PickerMediaActivity picker = openPicker(new PickerMediaParameter().audio().max(2).requestCode(13));
        RecyclerView rv = picker.findViewById(R.id.recycler_picker);
        assertEquals(3, rv.getAdapter().getItemCount()); // audio only, newest first: a, b, c
        assertEquals("01:05", ((TextView) row(rv, 0).findViewById(R.id.tv_item)).getText().toString());

        row(rv, 2).performClick(); // c
        row(rv, 0).performClick(); // a
        row(rv, 1).performClick(); // b: over max
        // With max 2 the third click is refused: a toast appears and b stays unchecked.
        assertEquals("最多选择2个", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row(rv, 1).findViewById(R.id.cb_item)).isChecked());

        picker.findViewById(R.id.btn_confirm).performClick();
        assertTrue(picker.isFinishing());
        PickerMediaResult r = result(picker);
        assertTrue(r.isPicker());
        assertEquals(13, r.getRequestCode());
        // Pick order c then a, not list order a, b, c.
        assertEquals(Arrays.asList(c.getAbsolutePath(), a.getAbsolutePath()), paths(r.getResultData()));
        // Models carry the audio flag 1 chosen by audio().
        assertEquals(1, r.getResultData().get(1).getFlag());
    }

    @Test
    public void singlePickSwapsAndKeepsPreselection() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File a = file(dir, "a.mp3", 3000), b = file(dir, "b.mp3", 2000);
        PickerMediaActivity picker = openPicker(new PickerMediaParameter().audio()
                .pickerData(new ArrayList<>(Arrays.asList(new MediaModel(a.getAbsolutePath(), "a.mp3", 1, "")))));
        RecyclerView rv = picker.findViewById(R.id.recycler_picker);
        assertTrue(((CheckBox) row(rv, 0).findViewById(R.id.cb_item)).isChecked());
        row(rv, 1).performClick(); // max 1: b replaces a
        assertFalse(((CheckBox) row(rv, 0).findViewById(R.id.cb_item)).isChecked());
        assertTrue(((CheckBox) row(rv, 1).findViewById(R.id.cb_item)).isChecked());
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList(b.getAbsolutePath()), paths(result(picker).getResultData()));
    }

    @Test
    public void confirmingNoneStaysAndBackReturnsNoPick() throws Exception {
        // Only the video in Movies counts, the root mp3 does not, so video() filters by type,
        // expecting one row.
        file(new File(Environment.getExternalStorageDirectory(), "Movies"), "v.mp4", 1000);
        file(Environment.getExternalStorageDirectory(), "s.mp3", 1000);
        PickerMediaActivity picker = openPicker(new PickerMediaParameter().video().requestCode(5));
        RecyclerView rv = picker.findViewById(R.id.recycler_picker);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Confirming with nothing checked shows a toast and keeps the picker open.
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // After back, parseResult gives isPicker false and an empty list, while request code 5
        // still comes back in the picker's result intent.
        picker.onBackPressed();
        PickerMediaResult r = result(picker);
        assertFalse(r.isPicker());
        assertTrue(r.getResultData().isEmpty());
        assertEquals(5, r.getRequestCode());
    }

    // ---- files tab ----
    private WorkFragment openFiles() {
        // A plain activity hosts the fragment; commitNow builds its view at once so the list can
        // be found right away.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WorkFragment f = new WorkFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static RecyclerView list(WorkFragment f) {
        return f.requireView().findViewById(R.id.recycler_work);
    }

    private static String name(RecyclerView rv, int pos) {
        return ((TextView) row(rv, pos).findViewById(R.id.tv_item1)).getText().toString();
    }

    @Test
    public void filesTabListsRenamesAndDeletes() throws Exception {
        // The tab lists the app's audio path, so test files go there.
        File dir = new File(App.getContext().getAudioPath());
        File a = file(dir, "a.mp3", 2000);
        file(dir, "b.wav", 1000);
        // c.txt is the newest but not audio, so only a and b are listed, a first.
        file(dir, "c.txt", 3000);
        WorkFragment f = openFiles();
        RecyclerView rv = list(f);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("a.mp3", name(rv, 0));
        assertEquals(View.GONE, f.requireView().findViewById(R.id.iv_empty).getVisibility());

        // rename: an empty name keeps the dialog open, a name keeps the extension
        row(rv, 0).findViewById(R.id.rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        typeInDialog("");
        tapDialog("确定");
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        typeInDialog("song");
        tapDialog("确定");
        assertFalse(dialog.isShowing());
        // The file moved on disk, not only the label in the row.
        File renamed = new File(dir, "song.mp3");
        assertTrue(renamed.exists() && !a.exists());
        assertEquals("song.mp3", name(rv, 0));

        // share offers the renamed file to other apps
        row(rv, 0).findViewById(R.id.share).performClick();
        // shareFile wraps ACTION_SEND in a chooser; the stream URI comes from FileProvider, hence
        // its content scheme.
        Intent chooser = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // delete asks first, then removes file and row; the last one shows the empty image
        row(rv, 0).findViewById(R.id.delete).performClick();
        // Cancel leaves the file in place.
        tapDialog("取消");
        assertTrue(renamed.exists());
        row(rv, 0).findViewById(R.id.delete).performClick();
        tapDialog("确定");
        assertFalse(renamed.exists());
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.delete).performClick();
        tapDialog("确定");
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.iv_empty).getVisibility());
    }

    @Test
    public void filesTabWithoutGrantShowsEmptyImage() throws Exception {
        // The file exists, but access is withdrawn before the tab opens.
        file(new File(App.getContext().getAudioPath()), "a.mp3", 1000);
        grant(false);
        WorkFragment f = openFiles();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(f).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.iv_empty).getVisibility());
        assertEquals(View.GONE, f.requireView().findViewById(R.id.empty_work).getVisibility());
    }

    @Test
    public void filesTabReloadsAfterASave() throws Exception {
        WorkFragment f = openFiles();
        RecyclerView rv = list(f);
        // Waits for the first, empty listing, so the row that appears later can only come from the
        // reload.
        waitFor(() -> f.requireView().findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        File saved = file(new File(App.getContext().getAudioPath()), "saved.mp3", 1000);
        // Scans the file and posts UpdateDataEvent, which makes the tab list its folder again.
        MediaUtils.refreshSystemMedia(f.requireContext(), saved.getAbsolutePath());
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("saved.mp3", name(rv, 0));
        assertEquals(View.GONE, f.requireView().findViewById(R.id.iv_empty).getVisibility());
        // The shadow records every path handed to scanFile.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        // without a view the tab takes no event; its next view lists the folder again
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(f));
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        // Reattaching builds a new view and list, so list(f) is looked up again inside the
        // condition instead of reusing rv.
        waitFor(() -> list(f).getAdapter() != null && list(f).getAdapter().getItemCount() == 1);
    }
}
