/*
 * Asks the user to confirm a disconnect in an OK/Cancel dialog and reports the choice to the
 * hosting activity, which must implement ConfirmListener. The message and an isDropbox flag travel
 * in the arguments. OK calls doConfirmDropboxPositiveClick only when the flag is true, and Cancel
 * always calls doConfirmNegativeClick.
 */
package edu.gallavan.passport.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DisconnectConfirmationFragment extends DialogFragment {

    public static final String TAG = DisconnectConfirmationFragment.class.getSimpleName();

    private static final String MESSAGE_KEY = "message";
    /** Kept in the arguments, so each dialog has its own and a recreated one keeps it. */
    private static final String IS_DROPBOX_KEY = "isDropbox";

    /**
     * isDropbox must not be null, because putBoolean takes a primitive and unboxing null throws
     * NullPointerException.
     */
    public static DisconnectConfirmationFragment newInstance(String message, Boolean isDropbox) {

        DisconnectConfirmationFragment frag = new DisconnectConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        args.putBoolean(IS_DROPBOX_KEY, isDropbox);
        frag.setArguments(args);
        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // One listener serves both buttons and tells them apart by the button constant.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {

                ConfirmListener activity;
                // The host is cast only when a button is pressed, so a host without
                // ConfirmListener fails at that moment, with a RuntimeException naming its class.
                try {
                    activity = (ConfirmListener) getActivity();
                } catch (ClassCastException e) {
                    String name = getActivity().getClass().getName();
                    throw new RuntimeException("Class " + name + " doesn't implement DisconnectConfirmationFragment.Host interface");
                }

                // When the flag is false, OK does nothing beyond closing the dialog.
                if ((button == DialogInterface.BUTTON_POSITIVE) && getArguments().getBoolean(IS_DROPBOX_KEY))
                    activity.doConfirmDropboxPositiveClick();

                if (button == DialogInterface.BUTTON_NEGATIVE)
                    activity.doConfirmNegativeClick();

            }
        };

        // Read from the arguments so a recreated dialog shows the same message.
        String message = getArguments().getString(MESSAGE_KEY);

        return new AlertDialog.Builder(getActivity()).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create();

    }

    public interface ConfirmListener {
        public void doConfirmDropboxPositiveClick();

        void doConfirmNegativeClick();
    }

}
