package com.zaldenex.music.kthree.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * File names, delete, rename and share.
 */
public class FileUtils {

    /** Time stamp plus a random number, e.g. "20240101120000123_4821". */
    public static String getRandomFileName() {
        // The random part runs 0..9999 unpadded, so names vary in length. Two calls in one
        // millisecond collide only when their random parts match.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + "_" + new Random().nextInt(10000);
    }

    /** The extension with its dot ("a.mp3" gives ".mp3"), or "" when there is none. */
    public static String getSuffix(String name) {
        int i = name.lastIndexOf('.');
        // Only the last dot counts: "a.b.mp3" gives ".mp3", and ".x" gives ".x".
        return i < 0 ? "" : name.substring(i);
    }

    public static void delFile(String path) {
        // The result of delete is ignored, so a missing file is no error.
        new File(path).delete();
    }

    /** Returns the renamed file, or the original one when the rename failed or would overwrite another file. */
    public static File renameFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        // The exists check runs first, so renameTo does not replace a file that is already there.
        return !dst.exists() && src.renameTo(dst) ? dst : src;
    }

    /** Offers the file to other apps through a chooser, read access granted via the app's FileProvider. */
    public static void shareFile(Context context, String path) {
        // The authority has to match the FileProvider declared for this package, as package name
        // plus ".fileprovider".
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK lets a context that is not an activity start the chooser.
        context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
