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
	/**
	 * Static, so the flag set by the most recent newInstance call applies to every instance, and
	 * it is not restored when the dialog is recreated.
	 */
	private static Boolean sNegativeNeeded;
	
	public static OfferAcceptanceFragment newInstance(String message, Boolean negative) {

		sNegativeNeeded = negative;
		OfferAcceptanceFragment fragment = new OfferAcceptanceFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE_KEY, message);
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

				// Without a listener, no button does anything, including neutral, which dismisses
				// the dialog explicitly.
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
		
		// The "No" button exists only when requested; "Yes" and "Cancel" are always shown.
		if(sNegativeNeeded) {
			builder.setNegativeButton(R.string.button_no, listener);
		}

		
		return builder.create();
	}
}
