// Stand-in for rxlife-rxjava3's com.rxjava.rxlife.ObservableLife: a subscription disposed when its lifecycle reaches ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final Lifecycle lifecycle;

    ObservableLife(Observable<T> upstream, Lifecycle lifecycle) {
        this.upstream = upstream;
        this.lifecycle = lifecycle;
    }

    public void subscribe(Observer<? super T> observer) {
        bound().subscribe(observer);
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return bound().subscribe(onNext, onError);
    }

    private Observable<T> bound() {
        // Lifecycle observers may only be added on the main thread.
        return upstream.doOnSubscribe(d -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // An owner that is already destroyed ends the subscription at once; otherwise its
            // ON_DESTROY does. A subscription disposed before this runs gets no observer.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                d.dispose();
            } else if (!d.isDisposed()) {
                lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        d.dispose();
                    }
                });
            }
        }));
    }
}
