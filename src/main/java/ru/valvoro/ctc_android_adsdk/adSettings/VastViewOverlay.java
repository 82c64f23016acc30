package ru.valvoro.ctc_android_adsdk.adSettings;

import android.view.View;

/**
 * The controls laid over a video ad. The ad tells the overlay what to show; the overlay reports
 * the viewer's actions to its action listener.
 */
public interface VastViewOverlay {
    View getView();

    void setActionListener(VastViewOverlayListener listener);

    void isLoading(boolean isLoading);

    void canGoto(boolean canGoto);

    void canSkip(boolean canSkip);

    void canClose(boolean canClose);

    void isInteractive(boolean isInteractive);

    void isPlaying(boolean isPlaying);

    void adTitleText(String titleText);

    void adLinkText(String linkText);

    /** Seconds played and the ad's length. */
    void updateCounter(double current, double total);
}
