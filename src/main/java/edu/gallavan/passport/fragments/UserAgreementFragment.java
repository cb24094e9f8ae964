/*
 * Shows a user agreement in a dialog, with the HTML body drawn by a WebView and the title, content
 * and ids all read from the fragment's arguments. When the Agreed argument is false, an accept
 * button posts the agreement id and user id to the contracts endpoint through the secure Volley
 * queue. onStart rewires that button so the dialog closes only from the success callback. A failed
 * post shows a toast and leaves the dialog open for another try.
 */
package edu.gallavan.passport.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Contract;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;

import java.util.AbstractMap;
import java.util.LinkedHashMap;

public class UserAgreementFragment extends DialogFragment {
	public final static String TAG = UserAgreementFragment.class
			.getSimpleName();

	/** Posts the contract; the accept button runs it without closing the dialog. */
	private DialogInterface.OnClickListener mAcceptListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept for an answer that comes after the dialog has gone.
		final Context appContext = getActivity().getApplicationContext();

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		// getArguments() must be non-null here and in the click handler, since it supplies
		// agreementName, Agreed, AgreementId, UserId and agreementContent.
		builder.setTitle(getArguments().getString("agreementName"));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null parent because the AlertDialog, not a container, hosts this view.
		View v = inflater.inflate(R.layout.fragment_user_agreement, null);
		// An agreement already accepted gets no button and stays cancelable, so it is shown
		// read-only and can be closed by going back.
		if (!getArguments().getBoolean("Agreed")) {
			mAcceptListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Listeners and request are built anew on each click, so every retry
							// after a failure sends a fresh POST whose reply is read as a
							// Contract.
							GsonRequest<Contract> postContractRequest = new GsonRequest<Contract>(
									Request.Method.POST,
									PassportApplication.API_ROOT + "/contracts",
									Contract.class,
									getPostContractRequestSuccessListener(),
									getPostContractRequestErrorListener());

							// LinkedHashMap keeps the two fields in the order they are put; the
							// capacity of 10 only presizes it.
							AbstractMap<String, String> params = new LinkedHashMap<String, String>(
									10);
							params.put("AgreementId", getArguments().getString(
									"AgreementId"));
							params.put("UserId",
									getArguments().getString("UserId"));

							postContractRequest.setParams(params);
							PassportVolley.addToSecureQueue(postContractRequest);
						}
						
						
						private Response.Listener<Contract> getPostContractRequestSuccessListener(){
							return new Response.Listener<Contract>() {
								@Override
								public void onResponse(Contract contract) {
									try{
										// The reply can arrive when the fragment can no longer be
										// dismissed cleanly; any exception is printed instead of
										// escaping the callback.
										UserAgreementFragment.this.dismiss();
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								
							};
						}

						private Response.ErrorListener getPostContractRequestErrorListener(){
							return new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Shows the Volley error text plus a support note in a long
									// toast; nothing here closes the dialog, so the user can press
									// accept again.
									String errorString = error.toString();

									Log.d("Json Error", errorString);
									Toast.makeText(
											appContext,
											(errorString + "\nPlease contact Studio Support."),
											Toast.LENGTH_LONG).show();
								}
							};
						}
					};
			builder.setPositiveButton(R.string.acceptAgreement, mAcceptListener);
			// Back cannot close the dialog, so it stays up until the post succeeds and onResponse
			// dismisses it.
			setCancelable(false);
		}
		WebView mWebView = (WebView) v.findViewById(R.id.agreement_view);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled for the agreement HTML, which is passed as a raw string with MIME
		// type text/html and no encoding name.
		webSettings.setJavaScriptEnabled(true);
		mWebView.loadData(getArguments().getString("agreementContent"),
				"text/html", null);

		builder.setView(v);

		return builder.create();
	}

	@Override
	public void onStart() {
		// super.onStart() shows the dialog, and getButton returns the positive button only after
		// that.
		super.onStart();
		// The accept button would close the dialog at once; it stays open until the server has
		// stored the contract, so a failed post can be tried again.
		if (mAcceptListener != null) {
			((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs the same listener the builder was given, with the dialog and the
					// positive button id it would have received.
					mAcceptListener.onClick(getDialog(), AlertDialog.BUTTON_POSITIVE);
				}
			});
		}
	}
}
