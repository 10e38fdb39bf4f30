// Stand-in for the CoronaCards engine view (vendor code, no registry): a blank View that keeps the events sent to the scene.
package com.ansca.corona;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CoronaView extends View {
    public interface CoronaEventListener {
        Object onReceivedCoronaEvent(CoronaView coronaView, Hashtable<Object, Object> event);
    }

    public final List<Hashtable<Object, Object>> sentEvents = new ArrayList<Hashtable<Object, Object>>();
    private CoronaEventListener listener;

    public CoronaView(Context context) {
        super(context);
    }

    public void setCoronaEventListener(CoronaEventListener listener) {
        this.listener = listener;
    }

    /** Starts the scene in the given folder; the scene reports "chart-initialized" once it runs. */
    public void init(String path) {
        // The path is ignored and no scene runs: the stub only posts a fixed "chart-initialized"
        // event on the main thread, where CoronaCards would load the Lua project.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Hashtable<Object, Object> event = new Hashtable<Object, Object>();
                event.put("message", "chart-initialized");
                dispatchEvent(event);
            }
        });
    }

    /** An event from the scene to the Java side. */
    public Object dispatchEvent(Hashtable<Object, Object> event) {
        return listener == null ? null : listener.onReceivedCoronaEvent(this, event);
    }

    /** An event from the Java side to the scene. */
    public void sendEvent(Hashtable<Object, Object> event) {
        sentEvents.add(event);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }
}
