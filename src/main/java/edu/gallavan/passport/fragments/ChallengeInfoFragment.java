package edu.gallavan.passport.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.models.bll.Resources;
import edu.gallavan.studiokit.util.webkit.StudioKitWebView;

public class ChallengeInfoFragment extends Fragment {

    public static final String TAG = ChallengeInfoFragment.class.getSimpleName();

    /**
     * Values go into the arguments Bundle rather than fields, so a fragment the system rebuilds
     * gets them back; resources and context must be Serializable to fit.
     */
    public static ChallengeInfoFragment makeInstance(String text, Integer id, Resources resources,
                                                     Resource.Context context) {
        ChallengeInfoFragment fragmentHtml = new ChallengeInfoFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("text", text);
        bundle.putInt("Id", id);
        bundle.putSerializable("resources", resources);
        bundle.putSerializable("context", context);
        fragmentHtml.setArguments(bundle);
        return fragmentHtml;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_info_fragment,
            container, false);
        StudioKitWebView webView = (StudioKitWebView) view
                .findViewById(R.id.webView);

        Button closeButton = (Button) view.findViewById(R.id.hideButton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();
            }

        });

        Resources resources = null;
        Integer id = null;
        Resource.Context context = null;

        Bundle args = getArguments();
        if(args != null) {
            // getInt yields 0 when the key is absent, so once arguments exist finalId is never
            // null.
            id = args.getInt("Id");
            // The asset base URL makes relative links and images in the HTML resolve against the
            // app's assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", args.getString("text"),
                "text/html", "UTF-8", null);
            resources = (Resources)args.getSerializable("resources");
            context = (Resource.Context)args.getSerializable("context");
        }

        // A fragment that the system recreates has had no setListener call; its host listens.
        if (mListener == null && getActivity() instanceof BadgeFragment.BadgeFragmentListener) {
            mListener = (BadgeFragment.BadgeFragmentListener) getActivity();
        }

        // The locals above are reassigned, so the anonymous client needs these final copies to
        // capture them.
        final Resources finalResources = resources;
        final Integer finalId = id;
        final Resource.Context finalContext = context;

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url.startsWith("passport://") && finalResources != null && finalId != null
                        && finalContext != null && mListener != null) {
                    // The last path segment holds the id of the attached resource
                    Uri uri = Uri.parse(url);
                    String resourceId = uri.getLastPathSegment();

                    // Linear scan where the first resource whose integer id equals the parsed
                    // segment wins; no match means no callback.
                    Resource resource = null;
                    for(Resource r : finalResources.getValues()) {
                        if(r.getIdInteger().equals(Integer.valueOf(resourceId))) {
                            resource = r;
                            break;
                        }
                    }
                    if (resource != null) {
                        switch (finalContext) {
                            case Challenge:
                                mListener.onChallengeAttachedResourcePress(resource, finalId);
                                break;
                            case Submission:
                                mListener.onSubmissionAttachedResourcePress(resource, finalId);
                                break;
                            case Evaluation:
                                mListener.onEvaluationAttachedResourcePress(resource, finalId);
                                break;
                        }
                    }

                }
                else if(!url.contains("youtube.com/embed/")) {
                    mListener.onLinkInTextPress(url);
                }
                // Returning true for every URL keeps the WebView from navigating by itself, so a
                // tap is either handled above or ignored.
                return true;

            }
        });
        return view;
    }

    /**
     * Read at tap time, so it may be set by setListener or by the host lookup in onCreateView.
     */
    private BadgeFragment.BadgeFragmentListener mListener;

    public void setListener(BadgeFragment.BadgeFragmentListener listener) {
        mListener = listener;
    }
}
