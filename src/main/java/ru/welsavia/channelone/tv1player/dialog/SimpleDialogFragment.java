/*
 * Shows a title and a message with up to two buttons, each built from strings in the arguments
 * bundle that the Builder fills. A button appears only when its text was set. A press or a cancel
 * is sent to the listener, which is looked up on each event: the target fragment if it implements
 * the interface, otherwise the activity.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a positive and a negative button. The answer goes to the target fragment (or else
 * the activity) when it implements DialogActionsListener.
 */
public class SimpleDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT));
        // A button whose text was never given is left out. So a dialog built with neither text has
        // no buttons and can be left only by cancelling it.
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) -> {
                DialogActionsListener listener = getListener();
                if (listener != null) listener.onPositive(this);
            });
        }
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> {
                DialogActionsListener listener = getListener();
                if (listener != null) listener.onNegative(this);
            });
        }
        Dialog dialog = builder.create();
        // The value defaults to true when absent, so a touch outside cancels the dialog and
        // reaches onCancel.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        DialogActionsListener listener = getListener();
        // This runs for back or a touch outside, after the base class has done its part. It does
        // not run for the button presses, which report on their own.
        if (listener != null) listener.onCancel(this);
    }

    @Nullable
    private DialogActionsListener getListener() {
        // The lookup happens at the moment of the event rather than being cached. When nothing
        // implements the interface, events are ignored and the dialog simply closes.
        if (getTargetFragment() instanceof DialogActionsListener) {
            return (DialogActionsListener) getTargetFragment();
        }
        if (getActivity() instanceof DialogActionsListener) {
            return (DialogActionsListener) getActivity();
        }
        return null;
    }

    public interface DialogActionsListener {

        void onPositive(SimpleDialogFragment fragment);

        void onNegative(SimpleDialogFragment fragment);

        void onNeutral(SimpleDialogFragment fragment);

        void onCancel(SimpleDialogFragment dialog);
    }

    public static class Builder {

        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(String content) {
            args.putString(ARG_CONTENT, content);
            return this;
        }

        public Builder positiveText(String text) {
            args.putString(ARG_POSITIVE, text);
            return this;
        }

        public Builder negativeText(String text) {
            args.putString(ARG_NEGATIVE, text);
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
