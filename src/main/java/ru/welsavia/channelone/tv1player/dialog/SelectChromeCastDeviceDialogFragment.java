/*
 * Shows the found Chromecast devices as a list and passes the tapped one to a listener. The
 * Builder stores the device list in the fragment's arguments, and onCreateDialog reads it back
 * from there, so the list is rebuilt the same way after the fragment is recreated. Each row is
 * labelled with the device's title, or its name when the title is empty. A tap looks up the
 * listener, target fragment first and then activity, and hands it the device at the tapped index.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel;

/**
 * The Chromecast devices found on the network; a tap hands the device to the target fragment's
 * DialogActionsListener. With none found it says so.
 */
public class SelectChromeCastDeviceDialogFragment extends DialogFragment {

    private static final String ARG_DEVICES = "devices";

    @SuppressWarnings("unchecked")
    private ArrayList<ChromeCastDeviceViewModel> getDevices() {
        // A missing or null argument gives an empty list, so the dialog shows its no-devices
        // message instead of failing.
        ArrayList<ChromeCastDeviceViewModel> devices =
                (ArrayList<ChromeCastDeviceViewModel>) requireArguments().getSerializable(ARG_DEVICES);
        return devices != null ? devices : new ArrayList<>();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ArrayList<ChromeCastDeviceViewModel> devices = getDevices();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tv1player_cast_devices_title);
        if (devices.isEmpty()) {
            builder.setMessage(R.string.tv1player_cast_no_devices);
        } else {
            String[] items = new String[devices.size()];
            for (int i = 0; i < devices.size(); i++) {
                ChromeCastDeviceViewModel device = devices.get(i);
                // A null or empty title falls back to name. For example, title "" and name "Living
                // room" gives the row "Living room".
                items[i] = device.title != null && !device.title.isEmpty() ? device.title : device.name;
            }
            // The click handler reads the arguments again rather than holding on to the local
            // list. The row index still matches, because the rows were built from that same list
            // in the same order.
            builder.setItems(items, (dialog, which) -> {
                DialogActionsListener listener = getListener();
                if (listener != null) listener.onItemClick(getDevices().get(which));
            });
        }
        return builder.create();
    }

    @Nullable
    private DialogActionsListener getListener() {
        // When neither the target fragment nor the activity implements the interface, the tap only
        // closes the dialog.
        if (getTargetFragment() instanceof DialogActionsListener) {
            return (DialogActionsListener) getTargetFragment();
        }
        if (getActivity() instanceof DialogActionsListener) {
            return (DialogActionsListener) getActivity();
        }
        return null;
    }

    public interface DialogActionsListener {
        void onItemClick(ChromeCastDeviceViewModel chromeCastDevice);
    }

    public static class Builder {

        private final Bundle args = new Bundle();

        public Builder devices(ArrayList<ChromeCastDeviceViewModel> devices) {
            args.putSerializable(ARG_DEVICES, devices);
            return this;
        }

        public SelectChromeCastDeviceDialogFragment build() {
            SelectChromeCastDeviceDialogFragment fragment = new SelectChromeCastDeviceDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
