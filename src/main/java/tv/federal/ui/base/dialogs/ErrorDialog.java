/*
 * Dialog fragment showing one error message with no buttons; the message travels in the arguments
 * bundle, so it survives the fragment being recreated.
 */
package tv.federal.ui.base.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import tv.federal.utils.Utils;

public class ErrorDialog extends DialogFragment {

    public static final String TAG = ErrorDialog.class.getSimpleName();

    private static final String KEY_MESSAGE = "key_message";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance; a fragment created any other way has no
        // arguments here.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .create();
    }

    public static ErrorDialog newInstance(@StringRes int errorStringResId) {
        // The resource is turned into text immediately, so both factories store a plain string.
        return newInstance(Utils.getString(errorStringResId));
    }

    public static ErrorDialog newInstance(String errorMessage) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, errorMessage);
        dialog.setArguments(bundle);
        return dialog;
    }
}
