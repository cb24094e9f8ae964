/*
 * Runs the submission screen for a content challenge: it builds one pager page each for documents,
 * links and videos, only for kinds the challenge accepts, and checks required kinds before handing
 * everything to SubmissionHelper. Pages are added in document, link, video order, and each handle
 * stores its page's index, which also picks its tab in the indicator. Child pages report item
 * counts through listeners; the handlers store them and paint tab badges, and validateAndSubmit
 * reads those counts. Success, cancel and destroy each delete cached attachment files and clear
 * the page adapters and shared models. setChallenge and setSubmissionListener must be called
 * before the view is created.
 */
package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.adapters.ContentSubmissionPagerAdapter;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.ContentChallenge;
import edu.gallavan.passport.models.bll.DropboxFileResource;
import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.models.bll.Submission;
import edu.gallavan.passport.models.bll.UrlResource;
import edu.gallavan.passport.models.bll.VideoResource;
import edu.gallavan.passport.models.rest.ServerErrorResponse;
import edu.gallavan.passport.pagerindicator.ContentSubmissionPageIndicator;
import edu.gallavan.passport.util.SubmissionHelper;
import edu.gallavan.passport.viewmodels.ContentSubmissionModel;
import edu.gallavan.passport.viewmodels.DocumentSubmissionModel;
import edu.gallavan.passport.viewmodels.VideoSubmissionModel;
import edu.gallavan.passport.views.ContentSubmissionView;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

public class ContentSubmissionFragment extends StudioKitFragment {

    public static final String TAG = ContentSubmissionFragment.class.getSimpleName();
    /**
     * Static, so all instances share one list; each onCreateView replaces it with a fresh one.
     */
    private static LinkedList<Fragment> sFragmentList;
    private SubmissionListener mSubmissionListener;
    private ContentChallenge mChallenge;
    private ContentSubmissionModel mModel;
    private ContentSubmissionView mView;
    private FragmentManager mSupportFragmentManager;

    /**
     * Page index of each kind in sFragmentList, or null when the challenge does not accept that
     * kind. Example: files and videos accepted, links not, gives doc 0, video 1 and link null.
     */
    private Integer mDocHandle;
    private Integer mVideoHandle;
    private Integer mLinkHandle;
    private VideoSubmissionFragment mVideoSubmissionFragment;
    private LinkSubmissionFragment mLinkSubmissionFragment;
    private DocumentSubmissionFragment mDocumentSubmissionFragment;

    private ContentSubmissionPageIndicator.TabView mVideoView;
    private ContentSubmissionPageIndicator.TabView mLinkView;
    private ContentSubmissionPageIndicator.TabView mDocView;

    /**
     * Item counts last reported by the child pages; they stay 0 until a count handler runs, and
     * they drive the required checks in validateAndSubmit.
     */
    private int mDocCount;
    private int mVideoCount;
    private int mLinkCount;

    private ContentSubmissionView.ViewListener mViewListener = new ContentSubmissionView.ViewListener() {

        @Override
        public void onSubmitPress(String responseText) {
            mModel.setResponseText(responseText);
            validateAndSubmit();
        }

        @Override
        public void onCancelPress() {
            // Attachments and page state are cleared before the listener hears of the cancel.
            removeFilesFromDevice();
            PassportApplication.hideKeyboard(mView);
            mSubmissionListener.onCancelPress();
        }

    };

    /**
     * Checks run in the order text, video, link, file, then network; the first failure shows its
     * alert and stops, so one press raises at most one message. The counts come from the badge
     * handlers, not from the pages' collections. When all pass, a SubmissionHelper gets every
     * collection plus the text and runs with the challenge id.
     */
    private void validateAndSubmit() {

        if ((mChallenge.isTextRequired()) && (mModel.getText().length() == 0)) {
            PassportApplication.showAlertDialogFragment(getString(R.string.textRequiredMessage), null, getActivity(), mSupportFragmentManager, getString(R.string.textRequiredMessage));
            return;
        }

        if ((mChallenge.isVideoRequired()) && (mVideoCount == 0)) {
            PassportApplication.showAlertDialogFragment(getString(R.string.videoRequiredMessage), null, getActivity(), mSupportFragmentManager, getString(R.string.videoRequiredMessage));
            return;
        }

        if ((mChallenge.isUrlRequired()) && (mLinkCount == 0)) {
            PassportApplication.showAlertDialogFragment(getString(R.string.linksRequiredMessage), null, getActivity(), mSupportFragmentManager, getString(R.string.linksRequiredMessage));
            return;
        }

        if ((mChallenge.isFileRequired()) && (mDocCount == 0)) {
            PassportApplication.showAlertDialogFragment(getString(R.string.fileRequiredMessage), null, getActivity(), mSupportFragmentManager, getString(R.string.fileRequiredMessage));
            return;
        }

        if (!StudioKit.isNetworkAvailable(mApplication)) {
            PassportApplication.sendCroutonBroadcast(mApplication.getString(R.string.no_network_error),
                    PassportApplication.STYLE_ALERT, mApplication);
            return;
        }

        // The loader stays up until one of the three callbacks below dismisses it.
        mApplication.showCustomProgressLoader(getActivity(), R.drawable.ic_logo);
        SubmissionHelper submissionHelper = new SubmissionHelper();
        // Files and Dropbox files both come from the document page and are split by type, so each
        // item lands in exactly one of the two collections.
        submissionHelper.setFileCollection(getFileCollection());
        submissionHelper.setDropboxFileCollection(getDropboxCollection());
        submissionHelper.setVideoCollection(getVideoCollection());
        submissionHelper.setTextEntry(mModel.getText());
        submissionHelper.setUrlCollection(getUrlCollection());

        submissionHelper.setListener(new SubmissionHelper.SubmissionListener() {
            @Override
            public void onResponse(Submission submission) {
                PassportApplication.hideKeyboard(mView);
                mApplication.dismissProgressLoader();
                removeFilesFromDevice();
                mSubmissionListener.onSubmissionSuccessful(mChallenge);
            }

            @Override
            protected void onError() {
                mApplication.dismissProgressLoader();

                // The helper answers later; if the fragment has left its activity by then,
                // getString and getActivity cannot be used, so only the loader is dismissed.
                if (isAdded()) {
                    PassportApplication.showAlertDialogFragment(getString(R.string.problemWithSubmissionLabel), null, getActivity(), mSupportFragmentManager, getString(R.string.problemWithSubmissionLabel));
                }
            }

            @Override
            protected void onError(ServerErrorResponse response) {
                mApplication.dismissProgressLoader();

                if (isAdded()) {

                    PassportApplication.showAlertDialogFragment(response.getMessage(), null, getActivity(), mSupportFragmentManager, response.getMessage());
                }
            }
        });

        submissionHelper.execute(getActivity(), mChallenge.getIdInteger());

    }

    /**
     * Each collection getter checks the accepted flag first because the matching page field is
     * null when that kind is not accepted; a skipped kind yields an empty set.
     */
    private Collection<DropboxFileResource> getDropboxCollection() {

        Collection<DropboxFileResource> dropboxCollection = new HashSet<>(5);

        if (mChallenge.isFileAccepted()) {
            // Dropbox items only; the other document items go through getFileCollection.
            for (FileResource fileResource : mDocumentSubmissionFragment.getItemCollection())
                if (fileResource instanceof DropboxFileResource)
                    dropboxCollection.add((DropboxFileResource) fileResource);
        }

        return dropboxCollection;

    }

    private Collection<UrlResource> getUrlCollection() {

        Collection<UrlResource> urlCollection = new HashSet<>(5);

        if (mChallenge.isUrlAccepted()) {
            for (String urlString : mLinkSubmissionFragment.getLinkCollection())
                urlCollection.add(new UrlResource(urlString));
        }

        return urlCollection;

    }

    private Collection<VideoResource> getVideoCollection() {

        Collection<VideoResource> videoCollection = new HashSet<>(5);

        if (mChallenge.isVideoAccepted()) {
            // Every item on the video page is cast to VideoResource, so that page must hold only
            // video resources.
            for (Resource resource : mVideoSubmissionFragment.getItemCollection())
                videoCollection.add((VideoResource) resource);
        }

        return videoCollection;

    }

    private Collection<FileResource> getFileCollection() {

        Collection<FileResource> fileCollection = new HashSet<>(5);

        if (mChallenge.isFileAccepted()) {
            for (FileResource fileResource : mDocumentSubmissionFragment.getItemCollection())
                if (!(fileResource instanceof DropboxFileResource))
                    fileCollection.add(fileResource);
        }

        return fileCollection;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = (ContentSubmissionView) View.inflate(getActivity(), R.layout.content_submission_fragment, null);
        mView.setViewListener(mViewListener);

        // mApplication is first assigned here and is later used by validation and by file cleanup.
        mApplication = (StudioKitApplication) getActivity().getApplication();
        mModel = ContentSubmissionModel.getInstance();
        mModel.setChallenge(mChallenge);
        mSupportFragmentManager = getChildFragmentManager();

        // The order of the three blocks below fixes the page order and so the handle values.
        sFragmentList = new LinkedList<>();

        if(mChallenge.isFileAccepted()){
            // The handle is read before the add, so it equals the index the new page receives.
            mDocHandle =  sFragmentList.size();
            mDocumentSubmissionFragment = new DocumentSubmissionFragment();
            mDocumentSubmissionFragment.setFilesAllowed(mChallenge.isFileAccepted());
            mDocumentSubmissionFragment.setVideosAllowed(mChallenge.isVideoAccepted());
            mDocumentSubmissionFragment.setItemSubmissionListener(new ItemSubmissionFragment.ItemSubmissionListener() {
                @Override
                public void onItemCountChange(Integer count) {
                    handleDocCountChange(count);
                }

                @Override
                public void onDropboxServiceSelect(ItemSubmissionFragment.ItemType itemType) {
                    mSubmissionListener.onDropboxBrowserClick(itemType);
                }

                @Override
                public void onItemClick(FileResource fileResource) {
                    mSubmissionListener.onItemPress(fileResource);
                }

            });
            sFragmentList.add(mDocumentSubmissionFragment);
        }

        if(mChallenge.isUrlAccepted()){
            mLinkHandle =  sFragmentList.size();
            mLinkSubmissionFragment = new LinkSubmissionFragment();
            mLinkSubmissionFragment.setLinksAllowed(mChallenge.isUrlAccepted());
            mLinkSubmissionFragment.setLinkSubmissionListener(new LinkSubmissionFragment.LinkSubmissionListener() {
                @Override
                public void onLinkCountChange(Integer count) {
                    handleLinkCountChange(count);
                }

                @Override
                public void onLinkPress(String url) {
                    mSubmissionListener.onLinkPress(url);
                }
            });
            sFragmentList.add(mLinkSubmissionFragment);
        }

        if(mChallenge.isVideoAccepted()){
            mVideoHandle =  sFragmentList.size();
            mVideoSubmissionFragment = new VideoSubmissionFragment();
            mVideoSubmissionFragment.setFilesAllowed(mChallenge.isFileAccepted());
            mVideoSubmissionFragment.setVideosAllowed(mChallenge.isVideoAccepted());
            mVideoSubmissionFragment.setItemSubmissionListener(new ItemSubmissionFragment.ItemSubmissionListener() {
                @Override
                public void onItemCountChange(Integer count) {
                    handleVideoCountChange(count);
                }

                @Override
                public void onDropboxServiceSelect(ItemSubmissionFragment.ItemType itemType) {
                    mSubmissionListener.onDropboxBrowserClick(itemType);
                }

                @Override
                public void onItemClick(FileResource fileResource) {
                    mSubmissionListener.onItemPress(fileResource);
                }
            });
            sFragmentList.add(mVideoSubmissionFragment);
        }

        // With no accepted kind there is no pager; the model is told the submission is text only,
        // and no tab or badge is set up.
        if (!sFragmentList.isEmpty()) {

            final ViewPager pager = (ViewPager) mView
                    .findViewById(R.id.contentPager);
            pager.setAdapter(new ContentSubmissionPagerAdapter(mSupportFragmentManager, sFragmentList));
            // A limit of size - 1 keeps every page's view in memory; three pages give a limit of
            // 2.
            pager.setOffscreenPageLimit(sFragmentList.isEmpty() ? 0 : sFragmentList.size() - 1);

            final ContentSubmissionPageIndicator indicator = (ContentSubmissionPageIndicator) mView
                    .findViewById(R.id.contentIndicator);

            // Tab views are fetched by handle below, which relies on the indicator's tabs
            // following the pager's page order.
            indicator.setViewPager(pager);

            if (mChallenge.isVideoAccepted() ) {

                mVideoView = ((ContentSubmissionPageIndicator.TabView) indicator
                        .getTabViews().get(mVideoHandle));

                mVideoView.setEnabled(mChallenge.isVideoAccepted());

                // Tapping the icon switches to that page with animation and hides the keyboard; a
                // disabled tab ignores the tap.
                mVideoView.getIconButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!mVideoView.isEnabled())
                            return;
                        pager.setCurrentItem(mVideoHandle, true);
                        PassportApplication.hideKeyboard(mView);
                    }
                });
            }

            if (mChallenge.isUrlAccepted() ) {
                mLinkView = ((ContentSubmissionPageIndicator.TabView) indicator
                        .getTabViews().get(mLinkHandle));

                mLinkView.setEnabled(mChallenge.isUrlAccepted());

                mLinkView.getIconButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!mLinkView.isEnabled())
                            return;

                        pager.setCurrentItem(mLinkHandle, true);
                        PassportApplication.hideKeyboard(mView);

                    }
                });

            }

            if (mChallenge.isFileAccepted()) {

                mDocView = ((ContentSubmissionPageIndicator.TabView) indicator
                        .getTabViews().get(mDocHandle));
                mDocView.setEnabled(mChallenge.isFileAccepted());
                mDocView.getIconButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(!mDocView.isEnabled())
                            return;

                        pager.setCurrentItem(mDocHandle, true);
                        PassportApplication.hideKeyboard(mView);
                    }
                });
            }

            // Must run after the tab views are assigned, because the count handlers write to them.
            setDefaults();

        } else {
            mModel.notifyOfTextOnly();
        }

        return mView;
    }

    /**
     * Each handler returns at once for a kind the challenge does not accept, so its null tab view
     * is never touched.
     */
    private void setDefaults() {
        //Send the defaults so that required text is painted on the tab
        handleDocCountChange(0);
        handleLinkCountChange(0);
        handleVideoCountChange(0);
    }

    /**
     * Stores the count, then paints the badge: a positive count shows the number, zero on a
     * required kind shows "*", and zero otherwise hides it. Example: a required file page
     * reporting 0 shows "*", reporting 2 shows "2".
     */
    private void handleDocCountChange(int count) {
        if(!mChallenge.isFileAccepted())
            return;

        mDocCount = count;
        if (count > 0) {
            mDocView.setBadgeText(String.valueOf(count),
                    mDocHandle);
            mDocView.showBadge();
        } else {
            if(mChallenge.isFileRequired() && mDocCount == 0 ) {
                mDocView.setBadgeText("*",
                        mDocHandle);
                mDocView.showBadge();
                return;
            }

            mDocView.hideBadge();
        }
    }

    /**
     * Same badge rules as the document handler, applied to the link tab.
     */
    private void handleLinkCountChange(int count) {
        if(!mChallenge.isUrlAccepted())
            return;

        mLinkCount = count;
        if (count > 0) {
            mLinkView.setBadgeText(String.valueOf(count),
                    mLinkHandle);
            mLinkView.showBadge();
        } else {
            if(mChallenge.isUrlRequired()) {
                mLinkView.setBadgeText("*",
                        mLinkHandle);
                mLinkView.showBadge();
                return;
            }
            mLinkView.hideBadge();
        }
    }

    private void handleVideoCountChange(int count) {
        if(!mChallenge.isVideoAccepted())
            return;

        mVideoCount = count;
        if (count > 0) {
            mVideoView.setBadgeText(String.valueOf(count),
                    mVideoHandle);
            mVideoView.showBadge();
        } else {
            if(mChallenge.isVideoRequired() && mVideoCount == 0) {
                mVideoView.setBadgeText("*",
                        mVideoHandle);
                mVideoView.showBadge();
                return;
            }

            mVideoView.hideBadge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title depends on a challenge being set, but the listener is called regardless, so a
        // listener must already be in place.
        if(mChallenge != null)
            PassportApplication.setSupportActionBarTitle(getActivity(), mChallenge.getName());
        mSubmissionListener.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSubmissionListener.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup also runs here, covering exits that were neither a cancel nor a successful
        // submission.
        removeFilesFromDevice();
        // mView is null when the view was never created.
        if (mView != null) {
            mView.destroy();
        }
    }

    public void setChallenge(ContentChallenge challenge) {
        mChallenge = challenge;
    }

    public void setSubmissionListener(SubmissionListener listener) {
        mSubmissionListener = listener;
    }

    /**
     * All files that were attached to the submission are removed from cache. Important when the user cancels the submission.
     */
    private void removeFilesFromDevice() {
        // Only entries directly inside the directory are deleted; listFiles returns null when the
        // directory cannot be listed, which leaves nothing to delete.
        File submissionDir = ((PassportApplication) mApplication).getSubmissionCacheDirectory();

        if (submissionDir != null) {
            File[] files = submissionDir.listFiles();

            if (files != null) {
                for (File f : files)
                    f.delete();
            }
        }

        // Page adapters and models are cleared even when there is no cache directory.
        clearAdapters();
        clearModels();
    }

    /**
     * A page field is null when its kind is not accepted, hence each check.
     */
    private void clearAdapters() {
        if (mDocumentSubmissionFragment != null)
            mDocumentSubmissionFragment.clearAdapter();

        if (mLinkSubmissionFragment != null)
            mLinkSubmissionFragment.clearAdapter();

        if (mVideoSubmissionFragment != null)
            mVideoSubmissionFragment.clearAdapter();
    }

    private void clearModels() {
        // These models are shared instances fetched by getInstance, so clearing them keeps old
        // items from reaching the next submission screen.
        DocumentSubmissionModel.getInstance().setDocumentCollection(null);
        VideoSubmissionModel.getInstance().setVideoCollection(null);
    }

    /**
     * Implemented by the host; the fragment forwards page taps, Dropbox requests, the final result
     * and its own resume and pause through it.
     */
    public interface SubmissionListener {

        public void onDropboxBrowserClick(
                ItemSubmissionFragment.ItemType itemType);

        public void onSubmissionSuccessful(Challenge challenge);

        public void onCancelPress();

        public void onLinkPress(String url);

        public void onResume();

        public void onPause();

        public void onItemPress(FileResource fileResource);

    }
}
