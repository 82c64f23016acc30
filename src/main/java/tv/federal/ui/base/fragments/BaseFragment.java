/*
 * Base for the app's MVP fragments: keeps the host activity when it is a BaseActivity and forwards
 * toolbar, title and subtitle calls to it. It also shows presenter errors in an ErrorDialog. A
 * toolbar inside the fragment's own layout replaces the host's action bar once the view is
 * created.
 */
package tv.federal.ui.base.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import moxy.MvpAppCompatFragment;

import tv.federal.R;
import tv.federal.ui.base.activities.BaseActivity;
import tv.federal.ui.base.dialogs.ErrorDialog;
import tv.federal.ui.base.views.BaseView;
import tv.federal.utils.Utils;

public abstract class BaseFragment extends MvpAppCompatFragment implements BaseView {

    /**
     * Stays null when the host is not a BaseActivity, and the toolbar helpers then do nothing.
     */
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (mActivity != null && toolbar != null) {
            // The fragment's toolbar becomes the activity's action bar, so later title and
            // subtitle calls act on it.
            mActivity.setSupportActionBar(toolbar);
        }
    }

    public void showBackToolbarButton() {
        if (mActivity != null) {
            mActivity.showBackToolbarButton();
        }
    }

    protected void setTitle(@StringRes int titleResId) {
        if (mActivity != null) {
            // Uses the framework Activity.setTitle(int), not BaseActivity's String overload.
            mActivity.setTitle(titleResId);
        }
    }

    protected void setSubtitle(String subtitle) {
        if (mActivity != null) {
            mActivity.setSubtitle(subtitle);
        }
    }

    @Override
    public void onShowError(String errorMessage) {
        // Shown through the fragment manager this fragment belongs to.
        ErrorDialog.newInstance(errorMessage).show(getFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onShowError(int errorStringResId) {
        // Converts the resource to text first, then shows it the same way as the String overload.
        ErrorDialog.newInstance(Utils.getString(errorStringResId)).show(getFragmentManager(), ErrorDialog.TAG);
    }

    @Override
    public void onShowProgressBar(boolean isNeedShow) {

    }
}
