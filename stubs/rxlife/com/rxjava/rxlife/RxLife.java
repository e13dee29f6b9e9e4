// Stand-in for rxlife-rxjava3's com.rxjava.rxlife.RxLife: observable.to(RxLife.to(owner)) ties a chain to the owner's lifecycle.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    public static <T> ObservableConverter<T, ObservableLife<T>> to(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner.getLifecycle());
    }
}
