/*
 * Runs the main screen, where a bottom navigation bar swaps the channels, program and
 * subscriptions fragments into one container and a toolbar menu offers feedback email, a web link,
 * rating and sharing. Tab taps and the rate item go to MainPresenter, which calls back through the
 * MainView methods here to do the screen work. The feedback, link and share items call those
 * methods directly. The presenter is built from the extras that getStartIntent puts in the launch
 * intent. The activity also listens to RatingDialog and passes each of its three choices on to the
 * presenter.
 */
package tv.federal.ui.main.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import tv.federal.R;
import tv.federal.data.responses.Channels;
import tv.federal.ui.base.activities.BaseActivity;
import tv.federal.ui.channels.fragments.ChannelsFragment;
import tv.federal.ui.main.dialogs.RatingDialog;
import tv.federal.ui.main.presenters.MainPresenter;
import tv.federal.ui.main.views.MainView;
import tv.federal.ui.program.fragments.ProgramFragment;
import tv.federal.ui.subscriptions.fragments.SubscriptionsFragment;

public class MainActivity extends BaseActivity implements MainView, RatingDialog.IClickListener {
    /**
     * Built through providePresenter. Every tab and dialog callback in this class forwards to it.
     */
    @InjectPresenter
    MainPresenter presenter;

    private BottomNavigationView bottomNavigation;

    /**
     * Created on the first onShowRatingDialog and then reused, so repeated requests show the same
     * instance rather than a new one each time.
     */
    private RatingDialog ratingDialog;
    /**
     * Built lazily like the rating dialog and dismissed in onDestroy if it is still showing.
     */
    private AlertDialog feedbackDialog;

    @ProvidePresenter
    MainPresenter providePresenter() {
        // Reads the extras set by getStartIntent. A missing channel id falls back to -1, and a
        // missing channels extra yields null.
        return new MainPresenter(
            getIntent().getParcelableExtra("key_channels"),
            getIntent().getIntExtra("key_channel_id_to_open", -1)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Returns true for every item, including ids not listed, so the bar always highlights the
        // tapped item while the presenter decides which fragment to show.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_home:
                    presenter.provideHomeClick();
                    break;
                case R.id.menu_program:
                    presenter.provideProgramClick();
                    break;
                case R.id.menu_subscriptions:
                    presenter.provideSubscriptionsClick();
                    break;
            }

            return true;
        });
        setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Of these four items, only rate goes through the presenter. The other three act
        // immediately.
        switch (item.getItemId()) {
            case R.id.feedback: {
                onSendFeedback("Отзыв (Android)");
                return true;
            }

            case R.id.link: {
                onOpenFederalWebsite();
                return true;
            }

            case R.id.rate: {
                presenter.showRateDialog();
                return true;
            }

            case R.id.share: {
                onShare();
                return true;
            }
        }

        // Items not matched above fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowChannelsFragment(Channels channels, int channelIdToOpen) {
        // replace drops whatever fragment is in fl_container, so each switch builds a fresh
        // fragment. commit is asynchronous, so the swap runs later on the main thread, not inside
        // this call.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fl_container,
                ChannelsFragment.newInstance(channels, channelIdToOpen),
                ChannelsFragment.TAG
            )
            .commit();
    }

    @Override
    public void onShowSubscriptionsFragment() {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fl_container, SubscriptionsFragment.newInstance(), SubscriptionsFragment.TAG)
            .commit();
    }

    @Override
    public void onShowProgramFragment(Channels channels) {
        // Only the channel list and the stats from settings are passed on, so both channels and
        // its settings must be non-null here.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fl_container,
                ProgramFragment.newInstance(channels.getChannels(), channels.getSettings().getStats()),
                ProgramFragment.TAG
            )
            .commit();
    }

    @Override
    public void onShowRatingDialog() {
        // The listener is attached only once, when the instance is first created.
        if (null == ratingDialog) {
            ratingDialog = RatingDialog.newInstance();
            ratingDialog.setClickListener(this);
        }

        // Skips show while this instance is already attached, because showing an already added
        // fragment throws IllegalStateException.
        if (!ratingDialog.isAdded()) {
            ratingDialog.show(getSupportFragmentManager(), RatingDialog.TAG);
        }
    }

    @Override
    public void onOpenAppStore() {
        String packageName = getPackageName();
        // The market: scheme is tried first. If no app handles it, ActivityNotFoundException leads
        // to the web store page. A failure of that second attempt is ignored, so the call can end
        // with nothing visible.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onShowFeedbackDialog() {
        if (null == feedbackDialog) {
            // The positive button sends feedback email with a subject different from the toolbar
            // feedback item's. The negative button only closes the dialog.
            feedbackDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.feedback_dialog_title)
                .setMessage(R.string.feedback_dialog_desc)
                .setPositiveButton(R.string.feedback_dialog_positive_btn, (dialogInterface, i) -> onSendFeedback("Оценка (Android)"))
                .setNegativeButton(R.string.feedback_dialog_negative_btn, (dialogInterface, i) -> {
                })
                .create();
        }

        // Calling show again is avoided while the cached dialog is already on screen.
        if (!feedbackDialog.isShowing()) {
            feedbackDialog.show();
        }
    }

    @Override
    public void onSendFeedback(String subject) {
        // ACTION_SENDTO with a mailto URI limits the match to email apps.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        Uri data = Uri.fromParts(
            "mailto",
            "feedback@mail.example",
            null
        );
        sendIntent.setData(data);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body asks for a problem description and then appends the maker, model, Android
        // release, API level and app version, so every report carries device details.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Пожалуйста, опишите Вашу проблему:\n\n\nТехническая информация:\n" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " api " + Build.VERSION.SDK_INT + " v1.1.14 (31)");
        // A handler is checked for up front instead of catching ActivityNotFoundException. With no
        // match, a long toast reports that there is no mail app.
        if (getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            startActivity(sendIntent);
        } else {
            Toast.makeText(this, "Отсутствует почтовое приложение", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onShare() {
        // Shares the store page link as plain text. If no target can take it, startActivity throws
        // and a generic error toast is shown.
        try {
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("text/plain");

            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Произошла ошибка", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOpenFederalWebsite() {
        try {
            // Any failure to start the viewer, such as no browser, ends in the same generic error
            // toast as sharing.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://feedback.example/bot"));

            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Произошла ошибка", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed while the window still exists so it does not outlive the
        // activity. The rating dialog is a DialogFragment handled by the fragment manager, so it
        // needs no such step.
        if (null != feedbackDialog && feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
        }
    }

    /**
     * Each of the three RatingDialog callbacks is forwarded unchanged to the matching presenter
     * method.
     */
    @Override
    public void onRatingClick(int rating) {
        presenter.provideRatingClick(rating);
    }

    @Override
    public void onLaterClick() {
        presenter.provideAskLaterClick();
    }

    @Override
    public void onNoAskClick() {
        presenter.provideNoAskRateClick();
    }

    /**
     * Builds the intent whose extras providePresenter reads. The key strings here and there must
     * match.
     */
    public static Intent getStartIntent(Context context, Channels channels, int channelIdToOpen) {
        return new Intent(context, MainActivity.class)
            .putExtra("key_channels", channels)
            .putExtra("key_channel_id_to_open", channelIdToOpen);
    }
}
