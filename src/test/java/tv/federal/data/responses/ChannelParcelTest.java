/*
 * Builds a channel with one source of each kind, writes it into an Intent, flattens that Intent
 * into a Parcel and reads it back, then checks every field on the copy; the casts on the copy fail
 * if any source comes back as a different class.
 */
package tv.federal.data.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.federal.data.models.ChannelListItem;

/** A channel travels to the player as an Intent extra: every source kind must survive the Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelParcelTest {

    @Test
    public void channelWithEverySourceKindSurvivesAnIntentExtra() {
        // The native source has only an SQ stream (HQ is null) but names HQ as its default, so the
        // later checks show that the null and the chosen default both survive as given.
        Channel channel = new Channel(7, "First", "https://channels.example/logo/7.png", Arrays.asList(
                new NativeSource("https://streams.example/7/sq.m3u8", null, NativeSource.StreamType.HQ, false, true),
                new WebviewSource("https://streams.example/7/page.html"),
                new ValvoroSource("https://player.example/config/7.json")), 3);

        Intent intent = new Intent().putExtra("channel", channel);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent forces its extras to be flattened; reading the extra straight
        // from the original Intent would hand back the same object and test nothing.
        intent.writeToParcel(parcel, 0);
        // After writing, the position sits at the end, so reading must start again from 0.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unpacked lazily, so the class loader must be set before the first get for
        // Channel and its sources to be found.
        received.setExtrasClassLoader(Channel.class.getClassLoader());
        Channel copy = received.getParcelableExtra("channel");

        assertEquals(7, copy.getId());
        assertEquals("First", copy.getName());
        assertEquals("https://channels.example/logo/7.png", copy.getLogo());
        assertEquals(3, copy.getCategoryID());
        // The item type is not a constructor argument, so the copy must produce channel on its
        // own.
        assertEquals(ChannelListItem.Type.channel, copy.getItemType());
        NativeSource nativeSource = (NativeSource) copy.getSources().get(0);
        assertEquals("https://streams.example/7/sq.m3u8", nativeSource.getStreamSQ());
        assertNull(nativeSource.getStreamHQ());
        assertEquals(NativeSource.StreamType.HQ, nativeSource.getDefaultStream());
        assertTrue(nativeSource.getSendStats());
        assertEquals("https://streams.example/7/page.html", ((WebviewSource) copy.getSources().get(1)).getUrl());
        assertEquals("https://player.example/config/7.json", ((ValvoroSource) copy.getSources().get(2)).getConfig());
    }
}
