/*
 * Lets the user pick videos and documents for a submission, checks each picked item, and records
 * it in the shared video or document submission models. Items come from a choice dialog that opens
 * the system document picker, starts a camera capture, or hands off to the listener for a third
 * service. Picker and capture results return through onActivityResult, which processes their URIs
 * on a worker thread while a progress loader is shown. addContentFromUri returns a status string
 * or a rejected extension for each item, and displayErrorMessageIfAny turns the collected set into
 * at most one alert. The allow flags and item type are read when items are picked and accepted, so
 * they take effect only if set before then.
 */
package edu.gallavan.passport.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devspark.appmsg.AppMsg;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.passport.models.bll.VideoResource;
import edu.gallavan.passport.viewmodels.DocumentSubmissionModel;
import edu.gallavan.passport.viewmodels.VideoSubmissionModel;
import edu.gallavan.passport.views.ItemSubmissionView;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.StudioKitCameraFragment;
import edu.gallavan.studiokit.util.support.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * Fragment to allow the user to choose items to upload
 *
 */
public class ItemSubmissionFragment extends StudioKitCameraFragment {

    /** types of items */
    public enum ItemType {
        /**
         * The chosen type sets the dialog title, decides whether a capture records video or takes
         * a picture, and is passed to the view on resume and to the listener for the third service
         * option.
         */
        Videos, Files
    }

    /** request code used when picking documents */
    public static final int FILE_REQUEST_CODE = 4;

    // ----------------------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------------------
    protected static final String RESULT_OK = "OK";
    /**
     * Status strings returned by addContentFromUri; any other string it returns is a rejected file
     * extension, which displayErrorMessageIfAny lists for the user.
     */
    protected static final String RESULT_ERROR = "ERROR";
    protected static final String RESULT_VIDEO_NOT_ALLOWED = "VIDEO_NOT_ALLOWED";
    protected static final String RESULT_FILE_NOT_ALLOWED = "FILE_NOT_ALLOWED";

    // ----------------------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------------------

    /** view for this fragment */
    private ItemSubmissionView mView;

    /** true if any file is allowed to be submitted */
    private boolean mFilesAllowed = false;

    /** true if videos are allowed to be submitted */
    private boolean mVideosAllowed = false;

    /**
     * true if the device has a camera
     */
    private Boolean mHasCamera = false;

    /** adapter for the list of chosen items */
    protected ItemSubmissionView.ItemAdapter mItemAdapter;

    /** listener on this fragment */
    protected ItemSubmissionListener mItemSubmissionListener;

    /** type of item currently being viewed */
    protected ItemType mItemType;

    /** whether the loading dialog should be shown on resume */
    private boolean shouldShowLoaderOnResume = false;

    /** File extensions that we do not allow **/
    private final static List<String> invalidFileExtensions = Arrays.asList("ade", "adp", "bat", "chm", "cmd", "com",
            "cpl", "exe", "hta", "ins", "isp", "jse", "lib", "mde", "msc", "msp", "mst", "pif", "scr", "sct", "shb",
            "sys", "vb", "vbe", "vbs", "vxd", "wsc", "wsf", "wsh", "tar", "tgz", "taz", "z", "gz", "rar");

    // ----------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated root must be an ItemSubmissionView; the adapter is an inner class bound to
        // that view instance, so it can only be created after inflation.
        mView = (ItemSubmissionView) View.inflate(getActivity(), R.layout.item_submission_fragment, null);
        mApplication = (PassportApplication) getActivity().getApplication();
        mItemAdapter = mView.new ItemAdapter(getActivity());
        mView.getListView().setAdapter(mItemAdapter);

        mView.setViewListener(new ItemSubmissionView.ViewListener() {
            @Override
            public void onAddClick() {
                showServiceChoiceDialog();
            }

            @Override
            public void onItemCloseClick(Integer i) {
                // The item is looked up before removal so it can also be removed from the matching
                // singleton model; the count sent to the listener is taken after the adapter
                // shrinks.
                FileResource itemRemoved = mItemAdapter.getItem(i);
                mItemAdapter.remove(itemRemoved);
                mItemSubmissionListener.onItemCountChange(mItemAdapter.getCount());

                if (itemRemoved instanceof VideoResource) {
                    VideoSubmissionModel.getInstance().removeFromVideoCollection((VideoResource) itemRemoved);
                } else {
                    DocumentSubmissionModel.getInstance().removeFromDocumentCollection(itemRemoved);
                }
                removeMediaLocationFromCollection(i);
            }

            @Override
            public void onItemClick(FileResource resource) {
                mItemSubmissionListener.onItemClick(resource);
            }
        });

        // Cached once here; showServiceChoiceDialog reads it to decide whether to cut the service
        // list down to its first three entries.
        mHasCamera = isCameraAvailable();
        sMediaSubDirectory = "Passport";

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is given the current type each time the fragment resumes, so a type set while
        // paused shows on return.
        mView.setItemType(mItemType);
        // When returning from the picker, onActivityResult runs before onResume, so the loader
        // requested there is shown here once and the flag is cleared.
        if (shouldShowLoaderOnResume) {
            mApplication.showCustomProgressLoader(mActivity, R.drawable.ic_logo);
            shouldShowLoaderOnResume = false;
        }
    }

    private void showServiceChoiceDialog() {
        CharSequence[] service_list = getResources().getStringArray(R.array.service_selections);
        // Without a camera only the first three entries are kept, and the selected index is passed
        // straight to handleDialogClick.
        if(!mHasCamera) {
            service_list = new CharSequence[] { service_list[0], service_list[1], service_list[2]};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(service_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleDialogClick(which);
            }
        });
        // A null type falls through to the files title.
        builder.setTitle(getString(mItemType == ItemType.Videos ?
                        R.string.attachVideosTitle : R.string.attachFilesTitle)
                )
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }
    private void handleDialogClick(int which) {
        switch(which) {
            case 0:
                // Opens the system document picker with multiple selection; the chosen items come
                // back to onActivityResult under FILE_REQUEST_CODE.
                Intent gallery_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // If arbitrary files are disallowed, the picker offers only video MIME types;
                // addContentFromUri still checks each returned item.
                if (!this.mFilesAllowed) {
                    gallery_intent.setType("video/*");
                } else {
                    gallery_intent.setType("*/*");
                }
                gallery_intent.addCategory(Intent.CATEGORY_OPENABLE);
                gallery_intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(gallery_intent, FILE_REQUEST_CODE);
                break;
            case 1:
                if (mItemType == ItemType.Videos) {
                    dispatchTakeVideoIntent();
                } else {
                    dispatchTakePictureIntent();
                }
                break;
            case 2:
                // The third option is delegated to the listener along with the current item type.
                mItemSubmissionListener.onDropboxServiceSelect(mItemType);
                break;
        }
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no loader is shown and nothing is added.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode)
        {
            // Request code 0 reads the URI held in the inherited mUri rather than anything in the
            // returned intent.
            case 0:
                addContentFromUri(mUri);
                break;
            // Request code 1 is handled the same way as the picker result, reading URIs from the
            // returned intent.
            case 1:
            case FILE_REQUEST_CODE:
                if (data != null) {
                    shouldShowLoaderOnResume = true;
                    // Copying video content can be slow, so the URIs are processed off the UI
                    // thread, and the loader and alert are handled back on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Set<String> results = handleUriResult(data);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismisses the loader and clears the flag; if onResume has
                                    // not run yet, clearing it here keeps the loader from being
                                    // shown later.
                                    mApplication.dismissProgressLoader();
                                    shouldShowLoaderOnResume = false;
                                    displayErrorMessageIfAny(results);
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Multiple selections arrive as ClipData and a single one as getData; entries with a null URI
     * or path are skipped and add no status. Because the result is a set, repeated statuses
     * collapse, so three accepted items and one exe give {OK, exe}.
     */
    protected Set<String> handleUriResult(Intent data) {
        Set<String> results = new HashSet<>();
        if (data.getClipData() != null) {
            for ( int i = 0; i < data.getClipData().getItemCount();  i++) {
                Uri itemUri = data.getClipData().getItemAt(i).getUri();
                if (itemUri == null || itemUri.getPath() == null) {
                    continue;
                }
                results.add(addContentFromUri(itemUri));
            }
        } else if (data.getData() != null && data.getData().getPath() != null) {
            results.add(addContentFromUri(data.getData()));
        }
        return results;
    }

    protected String addContentFromUri(Uri returnedUri) {
        String name = null;
        long length = 0;
        // Name and size come from the provider's openable columns; without an attached activity
        // both stay unset and the name is later taken from the URI.
        if (getActivity() != null) {
            ContentResolver cr = getActivity().getContentResolver();
            try (Cursor c = cr.query(returnedUri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                if(c != null && c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    length = c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
                }

                // A size of 0 means the provider reported none or zero, so the length is read from
                // a file descriptor instead; an IOException there rejects the item as an error.
                if (length == 0) {
                    try (AssetFileDescriptor fd = cr.openAssetFileDescriptor(returnedUri, "r")) {
                        if (fd != null) {
                            length = fd.getLength();
                        }
                    } catch (IOException e) {
                        return RESULT_ERROR;
                    }
                }
            }
        }
        if (name != null) {
            String fileExt = FilenameUtils.getExtension(name);
            // The check ignores case, so "EXE" is rejected too. Names with no extension give ""
            // and pass this check.
            if (invalidFileExtensions.contains(fileExt.toLowerCase(Locale.US))) {
                // The extension is returned as written, so "setup.EXE" yields "EXE" and the alert
                // shows ".EXE".
                return fileExt;
            }
        } else {
            // Without a display name the last path segment is used. If its part before the first
            // dot is shorter than 3 characters, a random UUID is used instead; for example
            // "ab.mp4" gives "ab". The UUID name has no extension.
            name = returnedUri.getLastPathSegment();
            if (name == null || name.split("\\.")[0].length() < 3) {
                name = UUID.randomUUID().toString();
            }
        }

        // The provider's MIME type is preferred; the path-based lookup is only the fallback when
        // it is null or empty.
        String mimeType = mActivity.getContentResolver().getType(returnedUri);
        if (mimeType ==  null || mimeType.isEmpty()){
            mimeType = FileUtil.getMimeType(returnedUri.getPath());
        }
        // Videos are copied into a local temp file and added to the video model; everything else
        // keeps its content URI and goes to the document model.
        if (mimeType.startsWith("video"))
        {
            if (!mVideosAllowed) {
                return RESULT_VIDEO_NOT_ALLOWED;
            }
            // The extension is normalised before copying, since downloadFile names the temp file
            // from it.
            name = ensureVideoFileHasCorrectExtension(name);
            File tempFile = downloadFile(returnedUri, name);
            if (tempFile == null) {
                return RESULT_ERROR;
            }

            final VideoResource submissionItem = new VideoResource(tempFile, mimeType, length, name);
            VideoSubmissionModel.getInstance().addToVideoCollection(submissionItem);
        } else {
            // we don't allow arbitrary files
            if (!mFilesAllowed) {
                return RESULT_FILE_NOT_ALLOWED;
            }

            final FileResource submissionItem = new FileResource(returnedUri, mimeType, length, name);
            DocumentSubmissionModel.getInstance().addToDocumentCollection(submissionItem);
        }
        return RESULT_OK;
    }

    /**
     * Copies the content into a temp file in the submission cache dir, using the name's base and
     * extension. Returns null if the stream cannot be opened, read or closed, or the copy fails.
     */
    private File downloadFile(Uri returnedUri, String filename) {
        File tempFile = null;
        ContentResolver resolver = mActivity.getApplicationContext().getContentResolver();
        // The input stream is closed by try-with-resources; an IOException from closing it or from
        // creating the temp file lands in the outer catch and yields null.
        try (InputStream input = resolver.openInputStream(returnedUri)) {

            if (input == null) {
                return null;
            }

            final PassportApplication app = (PassportApplication) mActivity.getApplicationContext();
            // createTempFile requires a prefix of at least 3 characters, so a shorter base is
            // padded with spaces.
            tempFile = File.createTempFile(
                    String.format(Locale.US, "%-3s", FilenameUtils.getBaseName(filename)),
                    "." + FilenameUtils.getExtension(filename),
                    app.getSubmissionCacheDirectory());
            try (OutputStream output = new FileOutputStream(tempFile)) {
                final byte[] buffer = new byte[1024];
                int read;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } catch (IOException e) {
                StudioKit.errorLog(TAG, "IO", e);
                // A partly written copy is deleted so no truncated file stays in the cache
                // directory.
                tempFile.delete();
                tempFile = null;
            }
        } catch (FileNotFoundException e) {
            StudioKit.errorLog(TAG, "File Not Found", e);
            tempFile = null;
        } catch (IOException e) {
            StudioKit.errorLog(TAG, "IO during close", e);
            tempFile = null;
        }
        return tempFile;
    }

    /**
     * The comparison is case-sensitive, so "clip.mpeg" becomes "clip.mpg" but "clip.MPEG" is
     * returned unchanged.
     */
    private String ensureVideoFileHasCorrectExtension(String fileName) {
        // renames a '.mpeg' extension to '.mpg'
        if (!"mpeg".equals(FilenameUtils.getExtension(fileName))) {
            return fileName;
        }
        return FilenameUtils.removeExtension(fileName) + ".mpg";
    }

    /**
     * A fetch error takes priority and stops the scan. A not-allowed result sets its message but
     * scanning continues, so if both kinds appear, the last one met in the set's iteration order
     * is shown. Rejected extensions are listed only when no error message was set.
     */
    private void displayErrorMessageIfAny(Set<String> results) {
        String error = null;
        Set<String> invalidExtensions = new HashSet<>();
        for (String result : results) {
            if (result.equals(RESULT_ERROR)) {
                error = mActivity.getString(R.string.errorFetchingFile);
                break;
            }
            if (result.equals(RESULT_VIDEO_NOT_ALLOWED)) {
                error = mActivity.getString(R.string.videosNotAllowed);
                continue;
            }
            if (result.equals(RESULT_FILE_NOT_ALLOWED)) {
                error = mActivity.getString(R.string.arbitraryFilesNotAllowed);
                continue;
            }
            if (!result.equals(RESULT_OK)) {
                invalidExtensions.add(result);
            }
        }
        if (error != null) {
            StudioKitApplication.sendCroutonBroadcast(
                    error,
                    AppMsg.STYLE_ALERT,
                    mActivity,
                    500);
        } else if (invalidExtensions.size() > 0) {
            // Joins the extensions as ".exe, .bat"; the order follows HashSet iteration, so it is
            // not fixed.
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<String> i = invalidExtensions.iterator();
            while (i.hasNext()) {
                stringBuilder.append(".").append(i.next());
                if (i.hasNext()) stringBuilder.append(", ");
            };
            String exts = stringBuilder.toString();
            StudioKitApplication.sendCroutonBroadcast(
                    String.format(getString(R.string.invalidFileExtension), exts),
                    AppMsg.STYLE_ALERT,
                    mActivity,
                    500);
        }
    }

    // ----------------------------------------------------------------
    // METHODS
    // ----------------------------------------------------------------
    /**
     * Get A Collection of Items
     * @return collection of the objects that the adapter has stored
     */
    public Collection<FileResource> getItemCollection () {
        // A HashSet drops adapter entries that are equal and loses list order; an empty adapter
        // gives an empty set.
        Collection<FileResource> objects = new HashSet<>(5);
        if(!mItemAdapter.isEmpty()) {
            for(int i = 0; i < mItemAdapter.getCount(); i++) {
                objects.add(mItemAdapter.getItem(i));
            }
        }
        return objects;
    }

    // ----------------------------------------------------------------
    // Setters
    // ----------------------------------------------------------------
    /**
     * Set The Listener on this fragment
     * @param listener object implementing the {@link ItemSubmissionListener}
     */
    public void setItemSubmissionListener(ItemSubmissionListener listener) {
        mItemSubmissionListener = listener;
    }

    public void setFilesAllowed(boolean allowed) {
        // Read when the picker type is chosen and again in addContentFromUri for every non-video
        // item.
        mFilesAllowed = allowed;
    }

    public void setVideosAllowed(boolean allowed) {
        // Checked in addContentFromUri for every item whose MIME type starts with video.
        mVideosAllowed = allowed;
    }

    // ----------------------------------------------------------------
    // INTERFACE
    // ----------------------------------------------------------------
    /**
     * Listener for user triggered events on this fragment
     */
    public interface ItemSubmissionListener {
        void onItemClick(FileResource p);
        /**
         * Called with the adapter count after each item is removed from the list.
         */
        void onItemCountChange(Integer count);
        /** Called when the Dropbox service is selected **/
        void onDropboxServiceSelect(ItemType itemType);
    }
}
