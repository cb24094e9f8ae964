/*
 * Shows a dialog that cannot be cancelled, with a Yes button, a Cancel button, and an optional No
 * button. The message and the choice of a No button are stored in the arguments. Yes calls
 * doAcceptClick, No calls doDenyClick, and Cancel dismisses the dialog. All of them go through the
 * ConfirmListener set by the caller, which is held in a field and not in the arguments.
 */
package edu.gallavan.passport.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import edu.gallavan.passport.R;

public class OfferAcceptanceFragment extends DialogFragment {

	public static final String TAG = OfferAcceptanceFragment.class.getSimpleName();
	private static final String MESSAGE_KEY = "message";
	/** Kept in the arguments, so each dialog has its own and a recreated one keeps it. */
	private static final String NEGATIVE_KEY = "negative";
	
	/**
	 * Passing true for negative adds a No button. negative must not be null, because it is unboxed
	 * when stored in the Bundle.
	 */
	public static OfferAcceptanceFragment newInstance(String message, Boolean negative) {

		OfferAcceptanceFragment fragment = new OfferAcceptanceFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE_KEY, message);
		args.putBoolean(NEGATIVE_KEY, negative);
		fragment.setArguments(args);
		return fragment;
	}

	public interface ConfirmListener {
		public void doAcceptClick();
		public void doDenyClick();
	}
	
	private ConfirmListener mListener;
	
	public void setConfirmListener(ConfirmListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int btn) {

				// Every button, Cancel included, does anything only while a listener is set.
				if(mListener != null) {
					if (btn == DialogInterface.BUTTON_POSITIVE) {
						mListener.doAcceptClick();
					}
					if (btn == DialogInterface.BUTTON_NEGATIVE) {
						mListener.doDenyClick();
					}
					if(btn == DialogInterface.BUTTON_NEUTRAL) {
						dismiss();
					}
				}
			}
		};
		Bundle b = getArguments();
		String message = b.getString(MESSAGE_KEY);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.button_yes, listener)
		.setNeutralButton(android.R.string.cancel, listener);
		
		// A missing key reads as false, so only dialogs built with negative true show the No
		// button.
		if(b.getBoolean(NEGATIVE_KEY)) {
			builder.setNegativeButton(R.string.button_no, listener);
		}

		
		return builder.create();
	}
}
