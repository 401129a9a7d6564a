package com.zaldenex.music.kthree.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenex.music.kthree.entity.MediaModel;

/**
 * Idle screen: no button of the app opens it, so it only starts (empty) with the picked model.
 */
public class TextActivity extends AppCompatActivity {

    public static void show(Context context, MediaModel model) {
        if (context != null) {
            context.startActivity(new Intent(context, TextActivity.class).putExtra("Model", model));
        }
    }
}
