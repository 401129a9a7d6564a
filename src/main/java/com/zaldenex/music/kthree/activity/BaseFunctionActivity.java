package com.zaldenex.music.kthree.activity;

import android.widget.VideoView;

import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.ad.AdActivity;
import com.zaldenex.music.kthree.entity.AudioModel;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Base of the video screens: takes the video path ("Video") and the effect ("model") from the
 * intent, reports the ffmpeg run to doVideoSuccess / doVideoFail, previews the result in the
 * screen's video view and exports through doExport.
 */
public abstract class BaseFunctionActivity extends AdActivity {

    protected String mVideo;
    protected AudioModel mModel;

    @Override
    protected void init() {
        // The keys differ from the other screens: the effect is read under "model", not "Model",
        // and it must be a Serializable AudioModel.
        mVideo = getIntent().getStringExtra("Video");
        // A missing extra leaves mVideo or mModel null, so subclasses have to check before use.
        mModel = (AudioModel) getIntent().getSerializableExtra("model");
        findViewById(R.id.btn_export).setOnClickListener(v -> doExport());
    }

    /**
     * Each call points the same view at the new path and starts it again.
     */
    protected void playVideo(String path) {
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * The run reports on the main thread; a failed or cancelled run hides the loading.
     */
    protected RxFFmpegSubscriber getRxFFmpegSubscriber(String savePath) {
        return new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // onFinish does not hide the loading, so doVideoSuccess has to hide it.
                doVideoSuccess(savePath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onError(String message) {
                hideLoading();
                doVideoFail(message);
            }
        };
    }

    protected abstract void doExport();

    protected abstract void doVideoFail(String message);

    protected abstract void doVideoSuccess(String savePath);
}
