/*
 * Joins a channel's identity from IChannel with its stream URLs from NativeSource. The constructor
 * picks a starting quality from which URLs exist, the device type and the connection. getStream
 * then returns the URL for the current quality, and setQuality can change that choice later.
 */
package tv.federal.data.models;

import androidx.annotation.Nullable;

import tv.federal.data.responses.NativeSource;
import tv.federal.domain.entities.IChannel;
import tv.federal.utils.Utils;

public class ChannelModel {

    private final int id;
    private final String name;
    private final String logo;

    /**
     * Either URL may be null; hasAnyStream and isShowQualitySettings report which ones exist.
     */
    @Nullable
    private final String streamHQ;
    @Nullable
    private final String streamSQ;

    private final boolean sendStats;
    private final boolean startAsValvoro;
    private StreamQuality quality;
    private final int categoryID;

    public ChannelModel(IChannel info, NativeSource source) {
        id = info.getId();
        name = info.getName();
        logo = info.getLogo();

        streamHQ = source.getStreamHQ();
        streamSQ = source.getStreamSQ();
        // Must run after both stream fields are set, because it reads them.
        setStreamQuality();

        sendStats = source.getSendStats();
        startAsValvoro = source.getStartAsValvoro();

        categoryID = info.getCategoryID();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getStream() {
        // Any quality other than sq gives the HQ URL; it returns null when the URL for the chosen
        // quality is absent.
        return quality == StreamQuality.sq ? streamSQ : streamHQ;
    }

    public boolean hasAnyStream() {
        return streamSQ != null || streamHQ != null;
    }

    /**
     * A choice is only offered when both URLs exist.
     */
    public boolean isShowQualitySettings() {
        return streamSQ != null && streamHQ != null;
    }

    public StreamQuality getStreamQuality() {
        return quality;
    }

    /**
     * Trace: HQ missing gives sq (even if SQ is also missing); SQ missing gives hq; with both
     * present, a tablet gets hq, and a phone gets hq on Wi-Fi and sq otherwise.
     */
    private void setStreamQuality() {
        if (streamHQ == null) {
            quality = StreamQuality.sq;
        } else if (streamSQ == null) {
            quality = StreamQuality.hq;
        } else if (Utils.isTablet()) {
            quality = StreamQuality.hq;
        } else {
            quality = Utils.isConnectedToWiFi() ? StreamQuality.hq : StreamQuality.sq;
        }
    }

    /**
     * Does not check that the matching URL exists.
     */
    public void setQuality(StreamQuality quality) {
        this.quality = quality;
    }

    /**
     * Boxes a primitive field, so the result is never null.
     */
    public Boolean getSendStats() {
        return sendStats;
    }

    public Boolean getStartAsValvoro() {
        return startAsValvoro;
    }

    public int getCategoryID() {
        return categoryID;
    }
}
