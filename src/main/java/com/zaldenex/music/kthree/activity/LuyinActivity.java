package com.zaldenex.music.kthree.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Idle screen (recording): no button of the app opens it, so it only starts, empty.
 */
public class LuyinActivity extends AppCompatActivity {
}
