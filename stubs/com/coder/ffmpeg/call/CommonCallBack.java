// Stands in for the FFmpegCommand library's CommonCallBack: the callbacks of one ffmpeg run.
package com.coder.ffmpeg.call;

public abstract class CommonCallBack {

    public abstract void onStart();

    public abstract void onComplete();

    public abstract void onError(int errorCode, String errorMsg);

    public abstract void onCancel();

    public abstract void onProgress(int progress, long pts);
}
