/*
 * Bridge object exposed to WebView JavaScript under NAME. Page calls to openPlayer pass the
 * channel id to the registered listener and are dropped while none is set.
 */
package tv.federal.utils;

import android.webkit.JavascriptInterface;

public class PlayerJSInterface {
    public static final String NAME = "Android";

    private ProgramListener listener;

    public void setProgramListener(ProgramListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void openPlayer(int channelId) {
        if (listener != null)
            listener.onStartPlayerClick(channelId);
    }

    public interface ProgramListener {
        void onStartPlayerClick(int channelId);
    }
}
