/*
 * Decides whether the current ad view counts as visible, which requires at least half of its area
 * to be on screen. It gets the view from the loader's AdViewHolder and rejects a missing, hidden
 * or fully transparent view. It then compares the area of the on-screen rectangle with the view's
 * size.
 */
package com.yandex.mobile.ads.instream.impl;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

public final class VisibilityChecker {

    private static final int MIN_VISIBILITY_PERCENT = 50;

    @NonNull
    private final AdBreakLoader viewProvider;

    public VisibilityChecker(@NonNull final AdBreakLoader viewProvider) {
        this.viewProvider = viewProvider;
    }

    public final boolean isAdViewVisible() {
        AdViewHolder viewHolder = this.viewProvider.getAdViewHolder();
        View view = viewHolder != null ? viewHolder.getView() : null;

        // Only a shown, non-transparent view is measured.
        boolean shouldCheckVisibility = (view != null)
                && view.isShown()
                && !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    && (view.getAlpha() == 0.0f));

        if (!shouldCheckVisibility) {
            return false;
        }

        int visibilityPercent = 0;

        if ((view != null) && view.isShown()) {
            final Rect rect = new Rect();
            if (view.getGlobalVisibleRect(rect)) {
                final int viewWidth = rect.width();
                final int viewHeight = rect.height();

                // A positive layout-params size is preferred over the laid-out size. MATCH_PARENT
                // and WRAP_CONTENT are negative, so those cases fall back to getWidth and
                // getHeight.
                final int measuredWidth = view.getLayoutParams().width > 0
                        ? view.getLayoutParams().width : view.getWidth();
                final int measuredHeight = view.getLayoutParams().height > 0
                        ? view.getLayoutParams().height : view.getHeight();

                final int visibilityProduct = viewWidth * viewHeight;
                final int sizeProduct = measuredWidth * measuredHeight;

                // The percent is an integer: a 1080x300 visible rect of a 1080x600 view gives
                // 324000*100/648000 = 50, which passes. When nothing is on screen the percent
                // stays 0.
                visibilityPercent = (visibilityProduct * 100) / sizeProduct;
            }
        }

        return visibilityPercent >= MIN_VISIBILITY_PERCENT;
    }

}
