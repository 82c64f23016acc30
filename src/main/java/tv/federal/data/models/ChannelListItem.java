/*
 * Contract for channel grid entries: each reports its kind and column span.
 */
package tv.federal.data.models;

public interface ChannelListItem {

    enum Type {
        channel,
        first_ad_banner,
        second_ad_banner
    }

    Type getItemType();

    int getSpanSize();

    int getSpanPosition();

}
