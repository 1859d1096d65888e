/*
 * Static helpers that create a pending CompletableFuture, build a RemoteViews from a package name
 * and two ints, and read a cache entry keyed by a class.
 */
package org.belnofen.widget.util;

import android.widget.RemoteViews;

import java.util.concurrent.CompletableFuture;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final /* synthetic */ class AuthUtil$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ CompletableFuture m() {
        // The returned future stays incomplete until some caller completes it.
        return new CompletableFuture();
    }

    public static /* synthetic */ RemoteViews m(String str, int i, int i2) {
        return new RemoteViews(str, i, i2);
    }

    public static /* synthetic */ Object m(ClassValueCtorCache$cache$1 firstCache, Class key) {
        return firstCache.get(key);
    }

    public static /* synthetic */ void noop() {
    }
}
