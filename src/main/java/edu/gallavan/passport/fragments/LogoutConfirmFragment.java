/*
 * Shows a confirmation dialog that cannot be cancelled, with the message taken from the fragment
 * arguments and OK and Cancel buttons. Each button press is passed to the host activity, which
 * must implement LogoutListener.
 */
package edu.gallavan.passport.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LogoutConfirmFragment extends DialogFragment {
	
	public static final String TAG = LogoutConfirmFragment.class.getSimpleName();
	private static final String MESSAGE_KEY = "message";
	
	/**
	 * The message goes into the fragment arguments, so a dialog recreated after a configuration
	 * change still finds it in onCreateDialog.
	 */
	public static LogoutConfirmFragment newInstance(String message) {
		LogoutConfirmFragment fragment = new LogoutConfirmFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE_KEY, message);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	public interface LogoutListener {
		
		public void doLogoutPositiveClick();
		
		public void doLogoutNegativeClick();
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int btn) {
				
				LogoutListener listener;
				// The host is looked up when a button is pressed, not on attach. A host without
				// the interface fails only at that point, with a RuntimeException naming its
				// class.
				try{
					listener = (LogoutListener) getActivity();
				}catch(ClassCastException e){
					String name = getActivity().getClass().getName();
					throw new RuntimeException("Class " + name + " doesn't implement LogoutConfirmationFragment.Host interface");
				}
				// Both buttons share one listener, and the button id decides which callback runs.
				if (btn == DialogInterface.BUTTON_POSITIVE) 
					listener.doLogoutPositiveClick();
				if (btn == Dialog.BUTTON_NEGATIVE) 
					listener.doLogoutNegativeClick();
					
			}
		};
		Bundle b = getArguments();
		String message = b.getString(MESSAGE_KEY);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// setCancelable(false) stops the back key and outside taps from closing the dialog, so the
		// user has to press one of the two buttons.
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener);

		return builder.create();
	}
}
