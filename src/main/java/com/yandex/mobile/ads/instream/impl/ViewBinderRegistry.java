/*
 * Process-wide registry that maps views to InstreamAdBinder instances, created lazily by
 * double-checked locking on a volatile field. The map is a WeakHashMap, so an entry goes away once
 * its view is no longer strongly reachable. Every access is synchronized on the same static lock
 * that guards creation.
 */
package com.yandex.mobile.ads.instream.impl;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.instream.InstreamAdBinder;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class ViewBinderRegistry {

    @Nullable
    private static volatile ViewBinderRegistry instance;

    private static final Object lock = new Object();

    @NonNull
    private final Map<View, InstreamAdBinder> binders;

    @NonNull
    public static ViewBinderRegistry getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ViewBinderRegistry();
                }
            }
        }
        return instance;
    }

    private ViewBinderRegistry() {
        binders = new WeakHashMap<>();
    }

    @Nullable
    public final InstreamAdBinder getBinder(@NonNull final View view) {
        synchronized (lock) {
            return binders.get(view);
        }
    }

    public final void putBinder(
            @NonNull final View view,
            @NonNull final InstreamAdBinder binder
    ) {
        synchronized (lock) {
            // A view holds one binder at a time, so putting it again replaces the previous binder.
            binders.put(view, binder);
        }
    }

    /**
     * Removes every view bound to this exact binder instance, compared by identity, and reports
     * whether any was removed. Removal goes through the iterator so that the map is not changed
     * outside the iteration.
     */
    public final boolean removeBinder(@NonNull final InstreamAdBinder binder) {
        synchronized (lock) {
            boolean removed = false;
            for (Iterator<Map.Entry<View, InstreamAdBinder>> iterator = binders.entrySet().iterator();
                 iterator.hasNext(); ) {
                if (binder == iterator.next().getValue()) {
                    iterator.remove();
                    removed = true;
                }
            }
            return removed;
        }
    }
}
