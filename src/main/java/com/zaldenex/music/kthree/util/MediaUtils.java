package com.zaldenex.music.kthree.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import com.zaldenex.music.kthree.entity.MediaModel;
import com.zaldenex.music.kthree.entity.UpdateDataEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Time labels, media scans and listing of audio/video files.
 */
public class MediaUtils {

    /**
     * Suffixes are compared lower case with their dot, so new entries must be lower case and start
     * with '.'.
     */
    private static final List<String> AUDIO = Arrays.asList(".mp3", ".wav", ".aac", ".m4a", ".flac", ".ogg", ".amr", ".wma", ".opus");
    private static final List<String> VIDEO = Arrays.asList(".mp4", ".3gp", ".mkv", ".avi", ".mov", ".flv", ".webm");

    public interface LoadMediaCallback {
        void callback(ArrayList<MediaModel> mediaModels);
    }

    /** 65000 ms gives "01:05". */
    public static String transformTime(int ms) {
        // Negative values count as 0. The rest below a second is dropped and minutes do not wrap:
        // 65999 gives "01:05", 6000000 gives "100:00".
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    /** 3725000 ms gives "01:02:05". */
    public static String updateTime3(int ms) {
        int s = Math.max(ms, 0) / 1000;
        // Hours do not wrap: 360000000 ms gives "100:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Scans a saved file into the media store and tells lists of saved works to reload. */
    public static void refreshSystemMedia(Context context, String path) {
        // The scan runs asynchronously, and the event goes out at once, before the scan ends.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        EventBus.getDefault().post(new UpdateDataEvent());
    }

    /** Deletes a file and scans its path, so the media store forgets it. */
    public static void deleteAudio(Context context, String path) {
        FileUtils.delFile(path);
        // Delete runs first, so the scan finds the path gone.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** The audio files directly inside dir, newest first. */
    public static void loadAudios(Activity activity, String dir, LoadMediaCallback callback) {
        // Flag 1 is audio; deep is false, so sub folders are skipped.
        loadMedia(activity, new File(dir), 1, false, callback);
    }

    /**
     * Lists the audio (flag 1) or video (flag 2) files of dir, of its sub folders too when deep,
     * newest first. Runs on a worker thread; the callback runs on the UI thread unless the
     * activity is gone by then.
     */
    public static void loadMedia(Activity activity, File dir, int flag, boolean deep, LoadMediaCallback callback) {
        new Thread(() -> {
            ArrayList<File> files = new ArrayList<>();
            // Any flag other than 2 lists audio.
            collect(dir, flag == 2 ? VIDEO : AUDIO, deep, files);
            // lastModified is 0 for a file removed meanwhile, so such a file sorts last.
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            ArrayList<MediaModel> list = new ArrayList<>();
            for (File f : files) {
                // One MediaMetadataRetriever per file, on this worker thread; this step costs the
                // most.
                list.add(new MediaModel(f.getAbsolutePath(), f.getName(), flag, transformTime(duration(f))));
            }
            activity.runOnUiThread(() -> {
                // Skipping the callback once the activity is destroyed keeps it from touching dead
                // views.
                if (!activity.isDestroyed()) {
                    callback.callback(list);
                }
            });
        }).start();
    }

    private static void collect(File dir, List<String> suffixes, boolean deep, ArrayList<File> out) {
        // listFiles gives null for a missing, unreadable or non-directory path; then nothing is
        // added.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            // Hidden entries are skipped, and so is everything inside hidden folders.
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                if (deep) {
                    collect(f, suffixes, true, out);
                }
            } else if (suffixes.contains(FileUtils.getSuffix(f.getName()).toLowerCase(Locale.ROOT))) {
                out.add(f);
            }
        }
    }

    /** Duration in ms, 0 when the file cannot be read. */
    private static int duration(File f) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(f.getAbsolutePath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value throws NumberFormatException, which the catch turns into 0. The
            // int cast wraps values above Integer.MAX_VALUE.
            return d == null ? 0 : (int) Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // release can throw itself; ignoring that keeps the duration already returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
