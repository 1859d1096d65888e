// Stand-in for androidx.window:window-rxjava3 (not served): the tracker's window layout flow as an
// RxJava Flowable, converted by kotlinx-coroutines-rx3.
package androidx.window.rxjava3.layout;

import android.app.Activity;

import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import io.reactivex.rxjava3.core.Flowable;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.rx3.RxConvertKt;

public final class WindowInfoTrackerRx {
    private WindowInfoTrackerRx() {
    }

    public static Flowable<WindowLayoutInfo> windowLayoutInfoFlowable(WindowInfoTracker tracker, Activity activity) {
        return RxConvertKt.asFlowable(tracker.windowLayoutInfo(activity), EmptyCoroutineContext.INSTANCE);
    }
}
