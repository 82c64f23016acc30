/*
 * Exercises the main screen's toolbar menu and the rating dialog against the stub's channel list.
 * One test fires each menu item and checks the intent it starts, then gives four stars, which must
 * open the store page and close the dialog. The other launches the main screen again and again
 * from one intent and checks on which launch the dialog appears after later, after don't ask, and
 * after a low rating that leads to a feedback dialog and a mail. A mail app is registered before
 * each test so mailto intents have a handler.
 */
package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Rating;
import tv.federal.ui.main.dialogs.RatingDialog;
import tv.federal.utils.ratingbar.RatingBar;

/**
 * A11: the toolbar menu's intents, the rating dialog, and the rating window's rules (the
 * channel list's ratingWindow: min_rating 4, first_show 3, first_show_after_close 5,
 * show_after_dontshow 10).
 */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RatingTest {

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    /** The device's part: a mail app that takes mailto links. */
    @Before
    public void installMailApp() {
        // Robolectric's package manager starts with no apps. This activity and its filter give a
        // SENDTO mailto intent somewhere to resolve.
        ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mail, filter);
    }

    @Test
    public void menuItemsFireTheirIntentsAndARatingOfMinRatingOpensTheStore() throws Exception {
        // The main screen is started directly with the stub's channel list, skipping the launcher
        // path.
        Activity main = AppHost.start(MainScreenHost.mainIntent(MainScreenHost.channels()));
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        // performIdentifierAction runs the item's handler as a tap would. getNextStartedActivity
        // also removes the intent it returns, so each check sees the next intent.
        toolbar.getMenu().performIdentifierAction(R.id.feedback, 0);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        // The mail text must end with the version name and code, here 1.1.14 and 31.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" v1.1.14 (31)"));

        toolbar.getMenu().performIdentifierAction(R.id.link, 0);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://feedback.example/bot", site.getDataString());

        toolbar.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=tv.federal", share.getStringExtra(Intent.EXTRA_TEXT));

        toolbar.getMenu().performIdentifierAction(R.id.rate, 0);
        MainScreenHost.idle();
        // The dialog is found by its fragment tag. Its RatingBar holds one checkable child per
        // star.
        RatingBar stars = ratingWindow(main).getDialog().findViewById(R.id.ratingBar);
        // Child 3 is the fourth star, which equals min_rating 4, so this rating is high enough for
        // the store.
        stars.getChildAt(3).performClick();
        // A tap on star 4 checks it and every star before it. Indices 0 to 3 are checked and index
        // 4 is not.
        for (int i = 0; i < 5; i++)
            assertEquals(i <= 3, ((CheckBox) stars.getChildAt(i)).isChecked());
        MainScreenHost.idle();
        assertEquals("market://details?id=tv.federal", shadowOf(main).getNextStartedActivity().getDataString());
        // Once the store page is started, no dialog fragment is left under the tag.
        assertNull(ratingWindow(main));
    }

    @Test
    public void theWindowOpensByTheServersCountsAndALowRatingAsksForFeedback() throws Exception {
        // The launch counts come from the served rules, so the test follows the server's numbers:
        // 3, then 5, then 10.
        Channels channels = MainScreenHost.channels();
        Rating rules = channels.getSettings().getRating();
        Intent intent = MainScreenHost.mainIntent(channels);

        // Launches 1 and 2 show nothing and launch 3 shows the dialog. After later, it comes back
        // on the fifth launch counting from the next one; after don't ask, on the tenth.
        askedAfter(intent, rules.getFirstShow()).getDialog().findViewById(R.id.later).performClick();
        askedAfter(intent, rules.getShowAfterClose()).getDialog().findViewById(R.id.no_ask).performClick();
        RatingDialog window = askedAfter(intent, rules.getShowAfterNoAsk());
        Activity main = window.getActivity();
        ((RatingBar) window.getDialog().findViewById(R.id.ratingBar)).getChildAt(rules.getRatingForStore() - 2).performClick();
        MainScreenHost.idle();
        // A low rating starts nothing at once. It shows a feedback AlertDialog, and that dialog's
        // positive button starts the mail intent.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreenHost.idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Оценка (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // rated: not asked again
        for (int launch = 1; launch <= rules.getShowAfterNoAsk(); launch++)
            assertNull(ratingWindow(launch(intent)));
    }

    /** Launches the main screen until the window opens, which must be on the given launch. */
    private static RatingDialog askedAfter(Intent intent, int launches) throws Exception {
        // Every launch before the given one must show no dialog. With a count of 1 the loop is
        // empty and only the last launch is checked.
        for (int launch = 1; launch < launches; launch++)
            assertNull("asked on launch " + launch + " of " + launches, ratingWindow(launch(intent)));
        RatingDialog window = ratingWindow(launch(intent));
        assertNotNull("not asked on launch " + launches, window);
        return window;
    }

    private static Activity launch(Intent intent) throws Exception {
        // Each call starts a new main activity from the same intent. Idling lets the dialog
        // decision and the fragment commit run before the lookup.
        Activity main = AppHost.start(intent);
        MainScreenHost.idle();
        return main;
    }

    private static RatingDialog ratingWindow(Activity main) {
        // Returns null when no fragment with that tag is attached.
        return (RatingDialog) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag(RatingDialog.TAG);
    }
}
