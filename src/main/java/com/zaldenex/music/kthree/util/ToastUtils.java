package com.zaldenex.music.kthree.util;

import android.widget.Toast;

import com.zaldenex.music.kthree.App;

/**
 * Short toast with the application context; call on the main thread.
 */
public class ToastUtils {

    public static void show(String msg) {
        // The application context lets the toast outlive a closing activity.
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
