package com.mivorio.dev836041.app1047480;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself (same process).
 */
public class LocalBinder<T> extends Binder {
    public final WeakReference<T> serviceRef;

    public LocalBinder(T service) {
        // A weak reference, so a client holding the binder does not keep the service alive; get()
        // may return null.
        serviceRef = new WeakReference<T>(service);
    }
}
