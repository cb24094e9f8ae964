package edu.gallavan.passport.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A confirmation dialog whose button presses are passed to the host activity, which must implement
 * ConfirmListener.
 */
public class DisconnectConfirmationFragment extends DialogFragment {

    public static final String TAG = DisconnectConfirmationFragment.class.getSimpleName();

    private static final String MESSAGE_KEY = "message";
    /**
     * Static rather than stored in the arguments, so the last newInstance call decides the value
     * for every instance, and the value is lost when the process is recreated.
     */
    private static Boolean mIsDropbox;

    public static DisconnectConfirmationFragment newInstance(String message, Boolean isDropbox) {

        mIsDropbox = isDropbox;

        DisconnectConfirmationFragment frag = new DisconnectConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        frag.setArguments(args);
        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {

                ConfirmListener activity;
                try {
                    // Fails at click time, not at attach time, when the activity does not
                    // implement ConfirmListener.
                    activity = (ConfirmListener) getActivity();
                } catch (ClassCastException e) {
                    String name = getActivity().getClass().getName();
                    throw new RuntimeException("Class " + name + " doesn't implement DisconnectConfirmationFragment.Host interface");
                }

                // A null mIsDropbox throws here when it is unboxed. When it is false, OK does
                // nothing beyond closing the dialog.
                if ((button == DialogInterface.BUTTON_POSITIVE) && (mIsDropbox))
                    activity.doConfirmDropboxPositiveClick();

                if (button == DialogInterface.BUTTON_NEGATIVE)
                    activity.doConfirmNegativeClick();

            }
        };

        String message = getArguments().getString(MESSAGE_KEY);

        // Not cancelable, so the dialog can only be closed with one of its two buttons.
        return new AlertDialog.Builder(getActivity()).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create();

    }

    public interface ConfirmListener {
        public void doConfirmDropboxPositiveClick();

        void doConfirmNegativeClick();
    }

}
