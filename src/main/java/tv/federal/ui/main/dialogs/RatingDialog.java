/*
 * Shows a star rating bar with "later" and "don't ask" buttons in a dialog that cannot be
 * cancelled by back or an outside tap, so it closes only through one of these three actions. Each
 * action notifies IClickListener and then dismisses the dialog. A rating is acted on only once per
 * dialog creation: the first selection sets a flag, and after a short delay the listener is told
 * and the dialog closes.
 */
package tv.federal.ui.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tv.federal.R;
import tv.federal.utils.ratingbar.IRatingBarListener;
import tv.federal.utils.ratingbar.RatingBar;

public class RatingDialog extends DialogFragment implements IRatingBarListener, View.OnClickListener {
    public static final String TAG = RatingDialog.class.getSimpleName();

    /**
     * Not saved with the fragment, so after recreation it stays null until setClickListener is
     * called again. Every callback checks it for null.
     */
    private IClickListener clickListener;

    /**
     * Blocks repeated rating events. It is reset in onCreateDialog so a shown-again dialog accepts
     * a new rating.
     */
    private boolean ratingSelected = false;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, which is why the title is
        // removed while the dialog is being created.
        if (null != dialog.getWindow()) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setCanceledOnTouchOutside(false);

        ratingSelected = false;

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rating, container, false);

        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        ratingBar.setRatingBarListener(this);
        view.findViewById(R.id.later).setOnClickListener(this);
        view.findViewById(R.id.no_ask).setOnClickListener(this);

        // Together with setCanceledOnTouchOutside(false), this blocks back-button dismissal as
        // well.
        setCancelable(false);

        return view;
    }

    public static RatingDialog newInstance() {
        return new RatingDialog();
    }

    public void setClickListener(IClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onRatingSelected(int rating) {
        if (!ratingSelected) {
            ratingSelected = true;

            // The Handler posts to the current thread's looper. Seventy milliseconds later the
            // listener gets the rating first, then the dialog dismisses.
            new Handler().postDelayed(() -> {
                if (null != clickListener) {
                    clickListener.onRatingClick(rating);
                }
                dismiss();
            }, 70);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons notify the listener and then dismiss. Any other view id is ignored.
        switch (view.getId()) {
            case R.id.later: {
                if (null != clickListener) {
                    clickListener.onLaterClick();
                }

                dismiss();
                break;
            }

            case R.id.no_ask: {
                if (null != clickListener) {
                    clickListener.onNoAskClick();
                }

                dismiss();
                break;
            }
        }
    }

    public interface IClickListener {
        void onRatingClick(int rating);

        void onLaterClick();

        void onNoAskClick();
    }
}
