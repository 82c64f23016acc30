/*
 * Grid entry for the second ad banner; span width and position are read from integer resources and
 * can change with the resource configuration.
 */
package tv.federal.data.models;

import tv.federal.R;
import tv.federal.utils.Utils;

public class SecondAdBannerModel implements ChannelListItem {

    @Override
    public Type getItemType() {
        return Type.second_ad_banner;
    }

    @Override
    public int getSpanSize() {
        return Utils.getInteger(R.integer.channels_banner_span_size);
    }

    @Override
    public int getSpanPosition() {
        // Only this resource differs from the first banner.
        return Utils.getInteger(R.integer.channels_second_banner_span_position);
    }

}
