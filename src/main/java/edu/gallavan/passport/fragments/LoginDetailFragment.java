package edu.gallavan.passport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.devspark.appmsg.AppMsg;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Token;
import edu.gallavan.passport.viewmodels.LoginDetailModel;
import edu.gallavan.passport.views.LoginDetailView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonError;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

import java.util.AbstractMap;
import java.util.LinkedHashMap;

/**
 * <p>Login details fragment.
 * <p>Provides a {@link LoginDetailView} that gets the user's credentials.
 * <p>Also takes the credentials and performs an OAuth web request.
 */
public class LoginDetailFragment extends StudioKitFragment {

    /**
     * Tag of the pending login request in the Volley queue.
     */
    private static String          mLoginRequestTag;

    /**
     * Object to handle model information required by the associated {@link LoginDetailView}
     */
    private LoginDetailModel       mModel;

    /**
     * Object to handle any view communications.
     */
    private LoginDetailView        mView;

    /**
     * Listener for when a token has been received and can log the user in.
     */
    private TokenCompletionListener mTokenCompletionListener;

    /**
     * The tag that identifies this class in log output.
     */
    public static final String     TAG   = LoginDetailFragment.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        try {
            // The host activity doubles as the token listener, so attaching to one that does not
            // implement the interface fails here, at attach time, instead of at the first
            // successful login.
            mTokenCompletionListener = (TokenCompletionListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString() + " must implement TokenCompletionListener", e);
        }
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Load the view and it's listener.
        mView = (LoginDetailView) View.inflate(getActivity(), R.layout.login_detail_fragment, null);
        mView.setViewListener(mViewListener);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attempt to restore the model, else create a new instance of it.
        mModel = LoginDetailModel.getInstance();
        setUpFragment();
    }

    /**
     * Check for bundle information to setup the fragment.
     */
    private void setUpFragment() {
        Bundle b = getArguments();
        // The account type is only applied when the argument is present; without it the model
        // keeps whatever account it already holds, since the model instance is shared.
        if(b != null && b.getSerializable("edu.gallavan.passport.LOGIN_ACCOUNT_TYPE") != null) {
            mModel.setAccount((PassportApplication.Account) b.getSerializable("edu.gallavan.passport.LOGIN_ACCOUNT_TYPE"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The model is saved under its own key, but onActivityCreated always takes the shared
        // instance and never reads this key back.
        outState.putSerializable("edu.gallavan.passport.MODEL_KEY", mModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mView != null) {
            mView.destroy();
        }
        // Clear any queued requests.
        PassportVolley.cancelRequestsByTag(mLoginRequestTag);
    }

    private final LoginDetailView.ViewListener mViewListener = new LoginDetailView.ViewListener() {

        @Override
        public void onLoginClick(String email, String pass) {
            String domain = "";
            // Only the Purdue account adds a prefix, so its endpoint is
            // "/oauth/careeraccounttoken"; every other account posts to "/oauth/token".
            if(mModel.getAccount() == PassportApplication.Account.Purdue) {
                domain = "careeraccount";
            }

            GsonRequest<Token> tokenGsonRequest = new GsonRequest<>(
                    Request.Method.POST,
                    PassportApplication.DOMAIN_ROOT + "/oauth/" + domain + "token",
                    Token.class, tokenRequestSuccessListener(),
                    tokenRequestErrorListener());

            // Add the parameters.
            AbstractMap<String, String> params = new LinkedHashMap<>(5);
            // These are OAuth password-grant form fields; the LinkedHashMap keeps them in this
            // insertion order in the request body.
            params.put("grant_type", "password");
            params.put("client_id", "transit_android");
            params.put("client_secret", "YOUR_CLIENT_SECRET");
            params.put("username", email);
            params.put("password", pass);
            tokenGsonRequest.setParams(params);
            // The tag is kept in a static field so onDestroy can cancel the request and the
            // success listener can look up its server error by the same key. A later login
            // overwrites it, so only the newest request is tracked.
            tokenGsonRequest.setTag(mLoginRequestTag = TAG + "" + tokenGsonRequest.hashCode());
            tokenGsonRequest.setPriority(Request.Priority.IMMEDIATE);
            // A 20-second timeout with one retry; a timeout arrives in the error listener as a
            // TimeoutError.
            tokenGsonRequest.setRetryPolicyArguments(20000, 1, null);

            // Token responses are never cached, so each login reaches the server.
            tokenGsonRequest.setShouldCache(false);
            // Remove the stock header
            tokenGsonRequest.removeHeader("Authorization");
            // The loader is shown only when the request was queued; otherwise nothing would
            // dismiss it.
            final Boolean queueSuccessful = PassportVolley.addToInsecureQueue(tokenGsonRequest);
            if(queueSuccessful) {
                mApplication.showProgressLoader(getActivity(), "",
                        getString(R.string.tokenRetrieveText), true);
            }
        }

        @Override
        public void onForgotPasswordClick() {
            PassportApplication.sendCroutonBroadcast(getString(R.string.forgottenPasswordMock),
                    AppMsg.STYLE_INFO, getActivity());
        }

        /**
         * Listener for a successful Token request.
         * @return The Listener.
         */
        private Response.Listener<Token> tokenRequestSuccessListener() {
            return new Response.Listener<Token>() {

                @Override
                public void onResponse(Token response) {
                    // Check for a successful login.
                    if(response.getAccessToken() != null) {
                        // Save the account type and file the token in preferences.
                        PassportApplication.setLoginAccount(mModel.getAccount());
                        // The loader is not dismissed on this path; completing the login hands
                        // control to the host activity through onCompleted.
                        PassportApplication.setUserToken(response);
                        mView.clearPassword();
                        mTokenCompletionListener.onCompleted();
                    } else {
                        mApplication.dismissProgressLoader();
                        // A response without an access token is a rejected login. Its details are
                        // read from the error list under the request tag instead of from the
                        // response.
                        GsonError errorResult = PassportVolley.getErrorFromList(mLoginRequestTag);
                        StudioKit.errorLog(TAG, String.format("%1$s : %2$s", errorResult.getError(), errorResult.getErrorDescription()));
                        // Only "invalid_grant" (wrong credentials) shows a message to the user;
                        // other token errors are only logged.
                        if("invalid_grant".equalsIgnoreCase(errorResult.getError())) {
                            StudioKitApplication.sendCroutonBroadcast(getString(R.string.invalidGrantMessage),
                                    PassportApplication.STYLE_ALERT, getActivity());
                        }
                    }
                }
            };
        }

        /**
         * Listener for an errant Token request.
         * @return The ErrorListener.
         */
        private Response.ErrorListener tokenRequestErrorListener() {

            return new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mApplication.dismissProgressLoader();
                    String errorMsg = error.getMessage();
                    if(error instanceof TimeoutError){
                        // A timeout's own message can be empty, so a readable text is logged in
                        // its place. The user sees no message on this path.
                        errorMsg = "The connection timed out. Please check your connection and try again.";
                    }
                    // Inform the developer of the error.
                    StudioKit.errorLog(TAG, errorMsg);
                }
            };
        }
    };

    /**
     * Implemented by the host activity; called once a token with an access token has been stored.
     */
    public interface TokenCompletionListener {
        void onCompleted();
    }
}
