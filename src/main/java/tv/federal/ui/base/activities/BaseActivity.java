/*
 * Base for the app's MVP activities: plays the shared transition animations on creation and
 * finish, installs any R.id.toolbar view as the action bar whenever a layout is set, and shows
 * presenter errors in an ErrorDialog. The back-button, title and subtitle helpers do nothing while
 * getSupportActionBar() is null.
 */
package tv.federal.ui.base.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import moxy.MvpAppCompatActivity;

import tv.federal.R;
import tv.federal.ui.base.dialogs.ErrorDialog;
import tv.federal.ui.base.views.BaseView;

public abstract class BaseActivity extends MvpAppCompatActivity implements BaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.transition_in, R.anim.transition_out);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without an R.id.toolbar view keep whatever action bar the theme provides.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the system back press instead of navigating to a
            // parent activity.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so this transition replaces the default exit animation.
        overridePendingTransition(R.anim.transition_in, R.anim.transition_out);
    }

    public void showBackToolbarButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setSubtitle(String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public void onShowError(String errorMessage) {
        ErrorDialog.newInstance(errorMessage).show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onShowError(@StringRes int errorStringResId) {
        ErrorDialog.newInstance(errorStringResId).show(getSupportFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onShowProgressBar(boolean isNeedShow) {

    }
}
