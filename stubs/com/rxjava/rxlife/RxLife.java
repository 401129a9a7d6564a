// Stands in for the RxLife library (com.rxjava.rxlife.RxLife): only toMain(owner). The converted
// Observable delivers on the Android main thread and is disposed when the owner is destroyed, so no
// callback reaches a destroyed screen.
package com.rxjava.rxlife;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Moves delivery to the main thread and disposes the subscription on the owner's destroy, watching
 * the lifecycle from subscription until the end or the destroy.
 */
public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream.observeOn(AndroidSchedulers.mainThread()), owner.getLifecycle());
    }

    public static final class ObservableLife<T> {
        private final Observable<T> upstream;
        private final Lifecycle lifecycle;

        ObservableLife(Observable<T> upstream, Lifecycle lifecycle) {
            this.upstream = upstream;
            this.lifecycle = lifecycle;
        }

        /**
         * Call on the main thread (the lifecycle is watched from there).
         */
        public void subscribe(Observer<? super T> observer) {
            // Only the Observer form exists here, while the library also offers Consumer-based
            // subscribe overloads that return a Disposable.
            upstream.subscribe(new LifeObserver<>(observer, lifecycle));
        }
    }

    private static final class LifeObserver<T> implements Observer<T>, LifecycleEventObserver {
        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private Disposable disposable;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposable = d;
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                d.dispose();
            } else {
                lifecycle.addObserver(this);
            }
            downstream.onSubscribe(d);
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                lifecycle.removeObserver(this);
                disposable.dispose();
            }
        }

        @Override
        public void onNext(@NonNull T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            lifecycle.removeObserver(this);
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            lifecycle.removeObserver(this);
            downstream.onComplete();
        }
    }
}
