/*
 * Grid entry for the first ad banner; its span width and position come from integer resources, so
 * each resource configuration can set them.
 */
package tv.federal.data.models;

import tv.federal.R;
import tv.federal.utils.Utils;

public class FirstAdBannerModel implements ChannelListItem {

    @Override
    public Type getItemType() {
        return Type.first_ad_banner;
    }

    @Override
    public int getSpanSize() {
        // Uses the same span-size resource as the second banner.
        return Utils.getInteger(R.integer.channels_banner_span_size);
    }

    @Override
    public int getSpanPosition() {
        return Utils.getInteger(R.integer.channels_first_banner_span_position);
    }

}
