/*
 * Follows the launch from the launcher activity to the main screen against the stub server and
 * compares what is shown with the JSON the stub serves. The first test waits for the intent the
 * splash hands on, starts that activity, then checks the category chips and the grid against the
 * served channel file. The second test stores device ids that the stub answers with a failure or
 * with nothing, and reads the message of the dialog the splash shows instead of moving on. The
 * stub is started once per class, before either test runs.
 */
package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import tv.federal.data.models.ChannelListItem;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.channels.adapters.ChannelsRVAdapter;
import tv.federal.ui.main.activities.MainActivity;
import tv.federal.utils.PreferenceKeys;
import tv.federal.utils.PreferenceUtils;

/** A1: the launch, from the launcher activity to the channel grid, against the stub server. */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchTest {

    /**
     * Runs once for the whole class, before any test, because every launch here fetches its
     * channel list from the stub.
     */
    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @Test
    public void splashLoadsTheChannelListAndTheMainScreenShowsItByCategory() throws Exception {
        // The file is read from the stub's own data, so the expected chips and names follow
        // whatever list the stub serves rather than a copy kept in the test.
        JsonObject served = JsonParser.parseString(Files.readString(
                StubServer.data("channels.example/channels_tel_new.json"))).getAsJsonObject();

        Activity splash = AppHost.startLauncherActivity();
        // Returns null if the splash opened nothing within five minutes, which the assertion below
        // reports with its message.
        Intent next = AppHost.awaitNextActivity(splash, Duration.ofMinutes(5));
        assertNotNull("the splash opened no screen", next);
        assertTrue(splash.isFinishing());
        Activity main = AppHost.start(next);
        assertTrue(main instanceof MainActivity);

        // chips: favourites (an icon), "all" (selected), then the server's categories
        List<String> expectedChips = new ArrayList<>(List.of("", main.getString(R.string.fragment_channels_category_all)));
        // The favourites chip has no text (it shows an icon) and the "all" chip shows the
        // localised string, so the server's categories follow in the order they were served; a
        // reordered chip group fails the equality.
        for (JsonElement category : served.getAsJsonArray("categories"))
            expectedChips.add(category.getAsJsonObject().get("name").getAsString());
        ChipGroup chips = main.findViewById(R.id.cg_categories);
        List<String> shownChips = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++)
            shownChips.add(((Chip) chips.getChildAt(i)).getText().toString());
        assertEquals(expectedChips, shownChips);
        // The "all" chip is the checked one, under the id Integer.MAX_VALUE - 1.
        assertEquals(Integer.MAX_VALUE - 1, chips.getCheckedChipId());

        // the grid: every served channel in order, and the two banner rows of an unpaid app
        List<String> expectedChannels = new ArrayList<>();
        for (JsonElement channel : served.getAsJsonArray("channels"))
            expectedChannels.add(channel.getAsJsonObject().get("name").getAsString());
        ChannelsRVAdapter grid = (ChannelsRVAdapter) ((RecyclerView) main.findViewById(R.id.rv_channels)).getAdapter();
        List<String> shownChannels = new ArrayList<>();
        int banners = 0;
        // Channel items are compared by name, and anything else is only counted, so where the
        // banners sit is not checked here.
        for (int i = 0; i < grid.getItemCount(); i++) {
            ChannelListItem item = grid.getItem(i);
            if (item instanceof IChannel)
                shownChannels.add(((IChannel) item).getName());
            else
                banners++;
        }
        // Compared as ordered lists, so a dropped, repeated or reordered channel fails.
        assertEquals(expectedChannels, shownChannels);
        assertEquals(2, banners);
    }

    @Test
    public void aFailingOrEmptyChannelListShowsTheErrorMessage() throws Exception {
        // the stub fails for a device named "fail-<status>" and answers nothing to one named "empty"
        assertEquals(message(R.string.error_server_connection), errorShownForDevice("fail-500"));
        // An empty answer gives the general error text, which differs from the connection error
        // that a failing status gives.
        assertEquals(message(R.string.error_default), errorShownForDevice("empty"));
    }

    private static String errorShownForDevice(String deviceId) throws Exception {
        // commit writes the preference synchronously, so the id is stored before the splash starts
        // its request.
        PreferenceUtils.edit().putString(PreferenceKeys.KEY_DEVICE_ID, deviceId).commit();
        Activity splash = AppHost.startLauncherActivity();
        // On an error the splash must not move on: null after the wait means it never handed on an
        // intent.
        assertNull(AppHost.awaitNextActivity(splash, Duration.ofMinutes(5)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text is read from the platform's standard message view.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so that no dialog from the first device is left showing while the second
        // launch runs.
        dialog.dismiss();
        return message;
    }

    private static String message(int id) {
        // Resolved through the running application's resources, so the expected text comes from
        // the same locale and qualifiers as the screen's.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
