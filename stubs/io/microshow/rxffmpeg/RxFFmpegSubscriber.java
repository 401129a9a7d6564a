// Stands in for RxFFmpeg's RxFFmpegSubscriber: the callbacks of one ffmpeg run, and dispose().
package io.microshow.rxffmpeg;

import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.core.FlowableSubscriber;

public abstract class RxFFmpegSubscriber implements FlowableSubscriber<long[]> {

    private Subscription subscription;
    private boolean done;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public final void onSubscribe(Subscription s) {
        subscription = s;
        s.request(Long.MAX_VALUE);
    }

    @Override
    public final void onNext(long[] progress) {
        onProgress((int) progress[0], progress[1]);
    }

    @Override
    public final void onComplete() {
        done = true;
        onFinish();
    }

    @Override
    public final void onError(Throwable t) {
        done = true;
        onError(String.valueOf(t.getMessage()));
    }

    /**
     * Stops a run still going (its process is killed) and reports onCancel; after the end it does nothing.
     */
    public void dispose() {
        if (subscription != null && !done) {
            done = true;
            subscription.cancel();
            onCancel();
        }
    }
}
