/*
 * Runs a Dropbox folder listing off the UI thread and delivers the result back on it.
 * doInBackground lists the first folder path it is given, filters the entries by item type and
 * keeps any DbxException in a field. onPostExecute reports that error to the user, then hands the
 * list to the shared DropboxBrowserModel and ends its refresh.
 */
package edu.gallavan.passport.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.List;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.fragments.ItemSubmissionFragment;
import edu.gallavan.passport.util.DropboxClientFactory;
import edu.gallavan.passport.viewmodels.DropboxBrowserModel;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.util.support.FileUtil;

/**
 * Lists one Dropbox folder through the app's client and hands the entries to the browser's model;
 * for videos only folders and video files are listed.
 */
public class GetDropboxMetaDataTask extends AsyncTask<String, Void, List<Metadata>> {

	private static final String TAG = GetDropboxMetaDataTask.class.getSimpleName();

	private final Activity mActivity;
	private final ItemSubmissionFragment.ItemType mItemType;
	private final PassportApplication mApplication;
	private DbxException mError;

	public GetDropboxMetaDataTask(Activity activity, ItemSubmissionFragment.ItemType itemType, PassportApplication application) {
		mActivity = activity;
		mItemType = itemType;
		mApplication = application;
	}

	@Override
	protected List<Metadata> doInBackground(String... folders) {
		List<Metadata> entries = new ArrayList<>();
		try {
			for (Metadata entry : DropboxClientFactory.getClient().files().listFolder(folders[0]).getEntries()) {
				// Types other than videos keep every entry. For videos a folder passes, and a file
				// passes only if the MIME type from its name starts with "video". A null MIME type
				// becomes "null" and is dropped.
				if (mItemType != ItemSubmissionFragment.ItemType.Videos || entry instanceof FolderMetadata
						|| String.valueOf(FileUtil.getMimeType(entry.getName())).startsWith("video")) {
					entries.add(entry);
				}
			}
		} catch (DbxException e) {
			StudioKit.errorLog(TAG, "list folder", e);
			// The error is kept for onPostExecute, because the Toast and crouton are shown from
			// the UI thread, not from this background thread.
			mError = e;
		}
		return entries;
	}

	@Override
	protected void onPostExecute(List<Metadata> entries) {
		DropboxBrowserModel model = DropboxBrowserModel.getInstance();
		if (mError instanceof InvalidAccessTokenException) {
			Toast.makeText(mActivity, R.string.dropboxAuthInvalidated, Toast.LENGTH_LONG).show();
		} else if (mError != null) {
			PassportApplication.sendCroutonBroadcast(mApplication.getString(R.string.errorFetchingFile),
					PassportApplication.STYLE_ALERT, mApplication);
		}
		// This runs even after an error, so the browser gets an empty list and still stops
		// refreshing.
		model.setList(entries);
		model.setRefreshComplete();
	}
}
