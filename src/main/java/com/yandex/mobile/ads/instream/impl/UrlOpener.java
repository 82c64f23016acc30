package com.yandex.mobile.ads.instream.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Opens a click-through URL in whatever app handles it; with none installed nothing opens.
 */
final class UrlOpener {

    private UrlOpener() {
    }

    static void open(@NonNull final Context context, @NonNull final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser: the click has been tracked, nothing opens
        }
    }
}
