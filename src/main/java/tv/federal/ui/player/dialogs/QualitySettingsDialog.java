/*
 * Shows a dialog with two check boxes for choosing stream quality sq or hq, with one box
 * preselected from the quality passed to newInstance. Checking either box stores its quality in
 * the quality field and clears the other box without re-entering the listener, so at most one box
 * stays checked. The positive button passes the stored quality to the listener set through
 * setListener, and the negative button only closes the dialog.
 */
package tv.federal.ui.player.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import tv.federal.R;
import tv.federal.data.models.StreamQuality;

public class QualitySettingsDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = QualitySettingsDialog.class.getSimpleName();
    private static final String KEY_SELECTED_QUALITY = "key_selected_quality";

    private IQualityChangeListener qualityChangeListener;
    /**
     * Quality reported on confirm; it stays null when no quality was passed and no box has been
     * touched, and the listener then receives null.
     */
    private StreamQuality quality;

    //region Views
    private CheckBox cbSQ;
    private CheckBox cbHQ;
    //endregion

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_quality_settings, null);

        // getArguments() is dereferenced without a check, so the dialog must be created through
        // newInstance.
        StreamQuality selectedQuality = (StreamQuality) getArguments().getSerializable(KEY_SELECTED_QUALITY);

        cbSQ = view.findViewById(R.id.cb_sq);
        cbHQ = view.findViewById(R.id.cb_hq);

        // A null argument leaves both boxes unchecked.
        if (selectedQuality != null) {
            quality = selectedQuality;
            switch (selectedQuality) {
                case sq: {
                    cbSQ.setChecked(true);
                    break;
                }
                case hq: {
                    cbHQ.setChecked(true);
                    break;
                }
            }
        }

        // Listeners are attached after the initial setChecked calls so that preselecting a box
        // does not run onCheckedChanged.
        cbSQ.setOnCheckedChangeListener(this);
        cbHQ.setOnCheckedChangeListener(this);

        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle(R.string.quality_settings_dialog_title)
                .setPositiveButton(R.string.quality_settings_dialog_positive_btn, (dialog, which) -> {
                    if (qualityChangeListener != null) {
                        qualityChangeListener.onQualityChange(quality);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.quality_settings_dialog_negative_btn, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();
    }

    public void setListener(IQualityChangeListener qualityChangeListener) {
        this.qualityChangeListener = qualityChangeListener;
    }

    public static QualitySettingsDialog newInstance(StreamQuality quality) {
        QualitySettingsDialog fragment = new QualitySettingsDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SELECTED_QUALITY, quality);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_sq: {
                quality = StreamQuality.sq;
                // The other box's listener is detached while that box is cleared, so clearing does
                // not call back here and overwrite quality with the other value.
                cbHQ.setOnCheckedChangeListener(null);
                cbHQ.setChecked(false);
                cbHQ.setOnCheckedChangeListener(this);
                break;
            }
            case R.id.cb_hq: {
                quality = StreamQuality.hq;
                cbSQ.setOnCheckedChangeListener(null);
                cbSQ.setChecked(false);
                cbSQ.setOnCheckedChangeListener(this);
                break;
            }
        }
    }

    public interface IQualityChangeListener {
        void onQualityChange(StreamQuality quality);
    }
}
