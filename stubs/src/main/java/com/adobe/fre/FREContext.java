// Stand-in for the AIR runtime's FREContext (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * An extension context. The runtime (here the host's part) hands it its activity and receives its
 * status events, which arrive on the main looper after the call that sent them.
 */
public abstract class FREContext {
    /** The ActionScript side's StatusEvent handler. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setStatusEventListener(StatusEventListener statusEventListener) {
        this.statusEventListener = statusEventListener;
    }

    public void dispatchStatusEventAsync(final String code, final String level) {
        final StatusEventListener listener = statusEventListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStatusEvent(code, level));
        }
    }
}
