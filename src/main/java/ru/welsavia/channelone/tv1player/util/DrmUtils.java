package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.util.Util;

import java.util.UUID;

public final class DrmUtils {

    private DrmUtils() {
    }

    /**
     * The scheme UUID for a name such as "widevine", "playready" or "clearkey", or for a UUID
     * string.
     */
    public static UUID getDrmUuid(String drmScheme) throws UnsupportedDrmException {
        UUID uuid = Util.getDrmUuid(drmScheme);
        if (uuid == null) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return uuid;
    }
}
