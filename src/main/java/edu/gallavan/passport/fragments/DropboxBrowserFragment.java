package edu.gallavan.passport.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.bll.DropboxFileResource;
import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.passport.models.bll.VideoResource;
import edu.gallavan.passport.tasks.GetDropboxMetaDataTask;
import edu.gallavan.passport.util.DropboxClientFactory;
import edu.gallavan.passport.viewmodels.DocumentSubmissionModel;
import edu.gallavan.passport.viewmodels.DropboxBrowserModel;
import edu.gallavan.passport.viewmodels.VideoSubmissionModel;
import edu.gallavan.passport.views.DropboxBrowserView;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

//fragment that allows you to browse your drop box files
public class DropboxBrowserFragment extends StudioKitListFragment {

    public static final String TAG = DropboxBrowserFragment.class.getSimpleName();

    private ItemSubmissionFragment.ItemType mItemType;

    private DropboxBrowserModel mModel;
    private DropboxBrowserView mView;
    private Collection<Metadata> mList;

    protected PassportApplication mApplication;
    private HomeController mActivity;
    private DropboxBrowserView.DropboxBrowserAdapter mAdapter;

    /**
     * Stack of visited folder paths; the top is the folder now shown, and the bottom is the root
     * path "" pushed on the first load.
     */
    private Stack<String> mLastEntryPathStack;

    private DropboxBrowserListener mDropboxBrowserListener;

    //constructor
    public DropboxBrowserFragment() {
        mLastEntryPathStack = new Stack<>();
    }

    @Override

    //method is called to create this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = (DropboxBrowserView) View.inflate(getActivity(),
                R.layout.dropboxbrowser_fragment, null);
        mView.setViewListener(mViewListener);

        //set this fragment to possess a menu
        setHasOptionsMenu(true);

        return mView;
    }

    //called when this fragments parent activity has been created. allows interaction between both
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (HomeController) getActivity();
        mView.setActivity(mActivity);
        mApplication = (PassportApplication) mActivity.getApplication();
        mModel = DropboxBrowserModel.getInstance();
        setAdapter();

        //get all files and folders in the dropbox
        doGetDropboxBrowserFiles(false,"");

    }

    //method is called when the fragment has been paused
    @Override
    public void onPause() {
        super.onPause();
        // Throws a NullPointerException if setDropboxBrowserListener was not called before the
        // fragment pauses; onResume has the same need.
        mDropboxBrowserListener.onPause();
    }

    //method is called when fragment is resumed
    @Override
    public void onResume() {
        super.onResume();
        mDropboxBrowserListener.onResume();
    }

    //method that is called when fragment is destroyed. releases the view and clears the list and adapter
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            mView.destroy();
        }
        mList = null;
        mAdapter = null;
    }

    //fills the adapter with the current list
    private void setDefaults() {
        mAdapter.clear();

        // On newer platforms the whole list is added in one call; on older ones the items are
        // added one at a time.
        if (StudioKit.IS_HONEYCOMB) {
            mAdapter.addAll(mList);
        } else {
            for (Metadata entry : mList) {
                mAdapter.add(entry);
            }
        }
    }

    //method responsible for getting all files and folders in the dropbox
    private void doGetDropboxBrowserFiles(Boolean pullToRefresh, String folder) {
        // The refresh is marked started before the network check, so the offline branch must mark
        // it complete again.
        mModel.setRefreshStarted();

        //make sure network connection is available, and if not throw alert
        if (StudioKit.isNetworkAvailable(mApplication)) {

            //if warranted create a new dropbox metadata task
            if (pullToRefresh || mList == null) {
                // Only the first load pushes its folder here; folder clicks push before calling,
                // and refreshes reuse the path already on top.
                if (!pullToRefresh) {
                    mLastEntryPathStack.push(folder);
                }

                // Fetches asynchronously; the result reaches the list through
                // onListViewRefreshCompleted, which reads the model's list.
                new GetDropboxMetaDataTask(mActivity, mItemType, mApplication).execute(folder);
            }

        //if network unavailable, set model and throw crouton
        } else {
            mModel.setRefreshComplete();
            PassportApplication.sendCroutonBroadcast(mApplication.getString(R.string.no_network_error),
                    PassportApplication.STYLE_ALERT, mApplication);
        }
    }

    //set adapter for the view
    public void setAdapter() {
        if (mAdapter == null) {
            mAdapter = mView.new DropboxBrowserAdapter(mActivity);
            mView.getListView().setAdapter(mAdapter);
        }
    }

    //returns the stack of visited folder paths
    public Stack<String> getLastEntryPathStack() {
        return mLastEntryPathStack;
    }

    /**
     * Pops the current folder first. If nothing is left, the activity handles back; otherwise the
     * parent folder, now on top, is reloaded. Popping an empty stack throws EmptyStackException.
     */
    public void onBackPressed() {
        mLastEntryPathStack.pop();
        if (mLastEntryPathStack.isEmpty()) {
            mActivity.onBackPressed();
        } else {
            doGetDropboxBrowserFiles(true, mLastEntryPathStack.peek());
        }
    }

    //method that allows this fragment to possess its own customized menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.doc_frag_menu, menu);
    }

    public void setItemType(ItemSubmissionFragment.ItemType itemType) {
        this.mItemType = itemType;
    }

    public void setDropboxBrowserListener(DropboxBrowserListener dropboxBrowserListener) {
        this.mDropboxBrowserListener = dropboxBrowserListener;
    }

    //custom listener
    public interface DropboxBrowserListener {
        void onPause();

        void onResume();
    }
    //allows you to interact with the dropbox view
    private final DropboxBrowserView.ViewListener mViewListener = new DropboxBrowserView.ViewListener() {


        //refresh the list of the current folder
        @Override
        public void onListViewRefresh() {
            // The check keeps peek from throwing on an empty stack, as happens before the first
            // load has pushed a path.
            if (!mLastEntryPathStack.isEmpty()) {
                doGetDropboxBrowserFiles(true, mLastEntryPathStack.peek());
            }
        }

        //method to set default list in the dropbox view if listview changes
        @Override
        public void onListViewRefreshCompleted() {
            mList = mModel.getList();
            setDefaults();
            mApplication.dismissProgressLoader();
        }

        //onclick listener on files in the dropbox view
        @Override
        public void onEntryItemClick(final Metadata entry) {

            //do special case for folder results
            if (entry instanceof FolderMetadata) {
                // Pushes the folder before loading it, so the stack top always matches the folder
                // being requested.
                mLastEntryPathStack.push(entry.getPathLower());
                doGetDropboxBrowserFiles(true, entry.getPathLower());

            //do special case for file results
            } else {
                // Purdue logins download the file to the local cache on a background thread; other
                // logins keep only a reference to the Dropbox entry.
                if (PassportApplication.getLoginAccount() == PassportApplication.Account.Purdue) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                // Only folders go to the other branch, so any other entry is taken
                                // to be a file here; a different Metadata subtype would throw
                                // ClassCastException.
                                FileMetadata metadata = (FileMetadata)entry;
                                File file = doDownloadFile(metadata);
                                if (file == null) {
                                    return;
                                }

                                //store the file in the collection matching the item type
                                if (mItemType == ItemSubmissionFragment.ItemType.Videos) {
                                    VideoSubmissionModel.getInstance().addToVideoCollection(
                                            new VideoResource(
                                                    file,
                                                    mime.getMimeTypeFromExtension(FilenameUtils.getExtension(entry.getName())),
                                                    ((FileMetadata) entry).getSize(),
                                                    entry.getName()));


                                //otherwise store in document collection
                                } else {
                                    DocumentSubmissionModel.getInstance().addToDocumentCollection(
                                            new FileResource(
                                                    Uri.fromFile(file),
                                                    mime.getMimeTypeFromExtension(FilenameUtils.getExtension(entry.getName())),
                                                    ((FileMetadata) entry).getSize(),
                                                    entry.getName()));
                                }



                            } catch (IOException e) {
                                StudioKit.errorLog(TAG, "IOException", e);
                            }
                        }
                    }).start();

                //do special case for non-purdue resource. implement dropbox-specific resource object
                } else {
                    DocumentSubmissionModel.getInstance().addToDocumentCollection(
                            new DropboxFileResource(entry));
                }
            }
        }


        // Must run off the UI thread: the download blocks, and every UI change is posted through
        // runOnUiThread.
        private File doDownloadFile(FileMetadata metadata) throws IOException {

            //show a loader animation
            doShowProgressLoaderFromThread();

            //get temp directory to save file to
            File cache = ((PassportApplication) mActivity.getApplicationContext())
                    .getSubmissionCacheDirectory();

            //create temporary file; its prefix needs at least 3 characters, so a shorter base is padded
            File file = File.createTempFile(String.format(Locale.US, "%-3s", FilenameUtils.getBaseName(metadata.getName())),
                    "." + FilenameUtils.getExtension(metadata.getName()).toLowerCase(),
                    cache);
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));

            //try download file to temporary file from dropbox
            try {
                DropboxClientFactory.getClient().files().download(
                        metadata.getPathLower(), metadata.getRev())
                        .download(outputStream);
            } catch (DbxException error) {

                //if dropbox authorization token has been invalidated, send toast message
                if (error instanceof InvalidAccessTokenException) {
                    // A Toast must be shown from the UI thread, so it is posted there; the crouton
                    // broadcast is sent directly instead.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mApplication, mActivity.getString(R.string.dropboxAuthInvalidated),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    PassportApplication.sendCroutonBroadcast(mApplication.getString(R.string.fileDownloadError),
                            PassportApplication.STYLE_ALERT, mApplication);
                }
                StudioKit.errorLog(TAG, "DbxException", error);
                mModel.setSelection(metadata.getPathLower());
                updateListFromThread();
                // Nothing usable came down, so no file is returned.
                file.delete();
                file = null;
            } finally {
                try {
                    // Closing in finally releases the file handle whether or not the download
                    // worked.
                    outputStream.close();
                } catch (IOException e) {
                    StudioKit.errorLog(TAG,"error closing dropbox output stream", e);
                }
            }
            // Not reached if an IOException escapes the download, so the loader stays on screen in
            // that case.
            doDismissProgressLoaderFromThread();

            return file;
        }

        private void updateListFromThread() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        private void doShowProgressLoaderFromThread() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo);
                }
            });
        }

        private void doDismissProgressLoaderFromThread() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mApplication.dismissProgressLoader();
                }
            });
        }
    };
}
