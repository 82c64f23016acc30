package ru.welsavia.channelone.tv1player.player;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and dismisses dialogs in this fragment's own fragment manager, so a dialog can name this
 * fragment as its target. Nothing is shown once the state is saved or the fragment is detached.
 */
public abstract class BaseFragment extends Fragment {

    protected void showDialogSafely(DialogFragment dialog, String tag) {
        if (!isAdded() || isStateSaved()) return;
        FragmentManager manager = getParentFragmentManager();
        if (manager.isStateSaved()) return;
        dialog.show(manager, tag);
    }

    protected void dismissDialogIfExist(String tag) {
        if (!isAdded()) return;
        Fragment fragment = getParentFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
