/*
 * Lets the viewer pick "Auto" or one of the stream's qualities. Row 0 is auto, and row i + 1 is
 * the quality at index i. checkedItem follows each tap, survives recreation through the saved
 * state, and is read only when the positive button is pressed. That maps it back to null for auto
 * or to the chosen Quality. The negative button and a cancel, from back or a touch outside, go to
 * the listener as well. All the settings travel in the arguments bundle that the Builder fills.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * A choice of "Auto" and the stream's qualities, the chosen one checked. The positive button hands
 * the choice (null for auto) to the target fragment's DialogActionsListener.
 */
public class SelectQualityDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_QUALITIES = "qualities";
    private static final String ARG_DEFAULT = "default";
    private static final String ARG_BITRATE = "bitrate";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private static final String STATE_CHECKED = "checked";

    // 0 is auto, i + 1 the quality at i.
    private int checkedItem;

    @SuppressWarnings("unchecked")
    private ArrayList<Quality> getQualities() {
        ArrayList<Quality> qualities = (ArrayList<Quality>) requireArguments().getSerializable(ARG_QUALITIES);
        return qualities != null ? qualities : new ArrayList<>();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<Quality> qualities = getQualities();
        // A restored state wins over the default. Otherwise the default's index plus one gives the
        // row. indexOf compares with equals, and it returns -1 for a null or unmatched default, so
        // the row is 0, which is auto. For example, with qualities [Low, High] and default High,
        // the checked row is 2.
        checkedItem = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_CHECKED)
                : qualities.indexOf(args.getSerializable(ARG_DEFAULT)) + 1;

        // The current bitrate, in kbit/s, tells what auto plays now.
        int bitrate = args.getInt(ARG_BITRATE, -1);
        String[] items = new String[qualities.size() + 1];
        // The bitrate is divided by 1024 to give kbit/s. For example, 2097152 shows "Auto (2048
        // kbit/s)". The default of -1 and a bitrate of 0 both leave the label as plain "Auto".
        items[0] = getString(R.string.tv1player_quality_auto) + (bitrate > 0 ? " (" + bitrate / 1024 + " kbit/s)" : "");
        for (int i = 0; i < qualities.size(); i++) {
            Quality quality = qualities.get(i);
            items[i + 1] = quality.getQualityDescription() + " (" + quality.getBitrateInKbs() + " kbit/s)";
        }

        // A tap on a single-choice row only updates checkedItem. Nothing reaches the listener
        // until the positive button is pressed.
        Dialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(items, checkedItem, (d, which) -> checkedItem = which)
                .setPositiveButton(args.getString(ARG_POSITIVE), (d, which) -> {
                    DialogActionsListener listener = getListener();
                    if (listener != null) {
                        // Row 0 is reported as null. Any other row is shifted down by one to index
                        // the qualities, which are re-read from the arguments in the same order
                        // the rows were built.
                        listener.onPositive(checkedItem == 0 ? null : getQualities().get(checkedItem - 1), this);
                    }
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), (d, which) -> {
                    DialogActionsListener listener = getListener();
                    if (listener != null) listener.onNegative(this);
                })
                .create();
        // With no value in the arguments, a touch outside cancels the dialog, and onCancel then
        // informs the listener.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This keeps the viewer's current pick when the dialog is recreated. Without it,
        // onCreateDialog would fall back to the default row.
        outState.putInt(STATE_CHECKED, checkedItem);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel comes from back or a touch outside. The buttons close the dialog through their
        // own handlers, not through this path.
        DialogActionsListener listener = getListener();
        if (listener != null) listener.onCancel(this);
    }

    @Nullable
    private DialogActionsListener getListener() {
        // The target fragment is asked before the activity. If neither implements the interface,
        // every answer is dropped.
        if (getTargetFragment() instanceof DialogActionsListener) {
            return (DialogActionsListener) getTargetFragment();
        }
        if (getActivity() instanceof DialogActionsListener) {
            return (DialogActionsListener) getActivity();
        }
        return null;
    }

    public interface DialogActionsListener {

        void onNegative(SelectQualityDialogFragment fragment);

        /**
         * @param quality the chosen quality, null for auto
         */
        void onPositive(@Nullable Quality quality, SelectQualityDialogFragment fragment);

        void onCancel(SelectQualityDialogFragment dialog);
    }

    public static class Builder {

        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(ArrayList<Quality> qualities) {
            args.putSerializable(ARG_QUALITIES, qualities);
            return this;
        }

        /**
         * @param quality the quality chosen before, null for auto
         */
        public Builder defaultValue(@Nullable Quality quality) {
            args.putSerializable(ARG_DEFAULT, quality);
            return this;
        }

        /**
         * @param bitrate the bitrate playing now, bit/s; -1 when unknown
         */
        public Builder currentBitrate(int bitrate) {
            args.putInt(ARG_BITRATE, bitrate);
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

        public SelectQualityDialogFragment build() {
            SelectQualityDialogFragment fragment = new SelectQualityDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
