/*
 * Shows a Dropbox listing in a pull-to-refresh list, styles its header and builds an empty-state
 * layout. A pull from either end asks the ViewListener to refresh. When the DropboxBrowserModel
 * fires listRefreshComplete, this view stops the spinner and shows the empty layout if the adapter
 * has no rows. The inner DropboxBrowserAdapter renders Metadata rows, marks rows the model reports
 * as selected, and loads thumbnails for small images on background threads. Those thumbnails are
 * posted back through the HomeController given to setActivity.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.util.DropboxClientFactory;
import edu.gallavan.passport.viewmodels.DropboxBrowserModel;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class DropboxBrowserView extends LinearLayout {
	
	private PullToRefreshListView mListView;
	private ViewListener mViewListener;
	private LinearLayout mEmptyLayout;
	/**
	 * Thumbnail threads use this to post work to the UI thread and to reach resources, so
	 * setActivity must be called before any image row is bound.
	 */
	private HomeController mActivity;
	
	/**
	 * Holds selection state and the listRefreshComplete event; it is obtained in the constructor
	 * from DropboxBrowserModel.getInstance().
	 */
	private DropboxBrowserModel mModel;
	
	/** Event listener for ListView data refresh/update event */
	private final EventListener refreshListener = new EventListener() {
		
		// The empty layout is attached only when the adapter is empty and cleared otherwise, so a
		// refresh that returns rows hides the no-files message.
		@Override
		public void onEvent(Event event) {
			
			// Notify parent controller/activity the refresh finished
			mViewListener.onListViewRefreshCompleted();
			
			// Remove refreshing UI
			mListView.onRefreshComplete();
			
			// Show empty view if set
			mListView.setEmptyView(((ListView)mListView.getRefreshableView()).getAdapter().isEmpty()
					? mEmptyLayout : null);	
		}
	};
	
	/** Event listener for item clicks and Pull to Refresh actions */
	public interface ViewListener {
		/**
		 * Called after the model's selection has been updated and the row recolored.
		 */
		void onEntryItemClick(Metadata entry);
		void onListViewRefresh();
		void onListViewRefreshCompleted();
	}
	
	public DropboxBrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mModel = DropboxBrowserModel.getInstance();
	}

	public PullToRefreshListView getListView() {
		return mListView;
	}
	
	public void setViewListener(ViewListener listener) {
		this.mViewListener = listener;
	}
	
	public void setActivity(HomeController activity) {
		this.mActivity = activity;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		/* ListView - Pull to Refresh */
		mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		
		// Register listeners
		mListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mViewListener.onListViewRefresh();
			}
		});
		
		// BOTH lets a pull from the top or the bottom trigger the same onRefresh callback.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setShowIndicator(false);
		
		// Add refresh complete listener only if it doesn't exist
		if (!mModel.hasListeners("listRefreshComplete")) {
			// The guard keeps a single listener on the event. If another instance already
			// registered one, this view's refreshListener is not added, and it gets a chance only
			// after destroy clears the event's listeners.
			mModel.addListener("listRefreshComplete", refreshListener);	
		}
		
		/*=================================*/
		
		/* Header Views */
		TextView header = (TextView) findViewById(R.id.dropBoxHeader);
        header.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
     	
		/*=================================*/
		
		/*Empty List layout*/
		mEmptyLayout = (LinearLayout) View.inflate(getContext(), R.layout.empty, null);
		TextView emptyView = (TextView) mEmptyLayout.findViewById(android.R.id.empty);
		emptyView.setText(getResources().getString(R.string.noFilesLabel));
		emptyView.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
	}
	
	public void destroy() {
		// Removes every listener for the event, not just this view's, which lets the next inflated
		// view pass the hasListeners check.
		mModel.removeListeners("listRefreshComplete");
	}
	
	
	/*=================================*/
	
	
	/** Dropbox List Item Adapter */
	public class DropboxBrowserAdapter extends ArrayAdapter<Metadata> {
		
		private List<String> mWordExtensions = Arrays.asList("doc", "docx");	
		private List<String> mExcelExtensions = Arrays.asList("xls", "xlsx");
		private List<String> mPowerPointExtensions = Arrays.asList("ppt", "pptx");
		private List<String> mAcrobatExtensions = Collections.singletonList("pdf");
		private List<String> mImageExtensions = Arrays.asList("png", "jpg", "jpeg", "bmp",
				"tiff", "gif", "psd");
		private List<String> mAudioExtensions = Arrays.asList("mp3", "mpa", "ogg", "wav", 
				"wma", "flac", "aiff", "raw", "aac");
		private List<String> mVideoExtensions = Arrays.asList("avi", "wmv", "mov", "mpg",
				"mpg2", "mp4", "mpeg", "mpeg2", "mpeg4", "3g2", "3gp", "flv", "m4v", "swf");
		private List<String> mArchiveExtensions = Arrays.asList("zip", "zipx", "rar", "tar.gz",
				"tgz", "tar.Z", "tar.bz2", "tbz2", "tar.lzma", "tlz", "7z", "s7z", "bz2", "gz");
		/**
		 * Extension groups keyed to icons; getResourceForEntry returns the first group in HashMap
		 * iteration order that contains the extension.
		 */
		private Map<List<String>,Integer> mExtensions =
				new HashMap<List<String>,Integer>() {
					
					private static final long serialVersionUID = -5448774025685678152L;

					{
						put(mWordExtensions, R.drawable.ic_word_color);
						put(mExcelExtensions, R.drawable.ic_excel_color);
						put(mPowerPointExtensions, R.drawable.ic_powerpoint_color);
						put(mAcrobatExtensions, R.drawable.ic_acrobat_color);
						put(mImageExtensions, R.drawable.ic_photo);
						put(mAudioExtensions, R.drawable.ic_audio);
						put(mVideoExtensions, R.drawable.ic_video);
						put(mArchiveExtensions, R.drawable.ic_zip_color);
					}
				};
						
		public DropboxBrowserAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			/* Inflate Custom Layout */
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.filebrowser_item_layout, parent, false);
			}
			
			/* Get Entry Object*/
			final Metadata entry = getItem(position);
			
			/* Set appropriate row bg */
			if (entry != null && mModel.isSelected(entry.getPathLower())) {
				convertView.setBackgroundResource(R.color.Gray);
			} else {
				convertView.setBackgroundResource(R.drawable.list_item_selector);
			}
			
			/* Get ImageView */
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

			// Each bind starts a new thread to fetch the thumbnail. The placeholder below is set
			// at once and replaced on the UI thread when a bitmap arrives.
			if (thumbnailExists(entry)) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap thumbnail = getThumbnailForEntry(entry);
						if (thumbnail != null) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(thumbnail);
								}
							});
						}
					}
				}).start();
				
				/* Placeholder Image */
				imageView.setImageResource(R.drawable.ic_photo);

			} else {
				imageView.setImageResource(getResourceForEntry(entry));
			}
			
			/* File Name */
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			nameText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
			nameText.setText(entry.getName());
			
			/* File Size */
			TextView status = (TextView) convertView.findViewById(R.id.statusText);
			status.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
			// Only FileMetadata carries a size; folders and other entries show an empty status.
			status.setText(entry instanceof FileMetadata ? displayFileSize(((FileMetadata) entry).getSize()) : "");
			
			/* Wire Listeners */
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row color follows whatever isSelected reports after setSelection; only
					// then is the listener told about the entry.
					mModel.setSelection(entry.getPathLower());
					if (mModel.isSelected(entry.getPathLower())) {
						v.setBackgroundResource(R.color.Gray);
					} else {
						v.setBackgroundResource(R.drawable.list_item_selector);	
					}
					
					// Notify parent controller/activity
					mViewListener.onEntryItemClick(entry);
				}
			});
			
			return convertView;
		}
		
		private int getResourceForEntry(Metadata entry) {
			if (entry instanceof FolderMetadata) {
				return R.drawable.ic_folder;
			}
			
			// Takes the text after the last dot and lowercases it; a name with no dot yields the
			// whole name. For example, Report.PDF gives pdf and the Acrobat icon, and
			// backup.tar.gz gives gz, which is found in the archive list.
			String extension = entry.getName().substring(entry.getName().lastIndexOf(".") + 1).toLowerCase();
			for (Map.Entry<List<String>, Integer> entrySet : mExtensions.entrySet()) {
				if (entrySet.getKey().contains(extension)) {
					return entrySet.getValue();
				}
			}
			return R.drawable.ic_doc;
		}
		
		private Bitmap getThumbnailForEntry(Metadata entry) {

			InputStream inputStream = null;
			
			try {
				// Runs on the worker thread started in getView, which keeps this network call off
				// the UI thread.
				inputStream = DropboxClientFactory.getClient().files().getThumbnail(entry.getPathLower()).getInputStream();
			} catch (DbxException e) {
				// Any Dropbox error returns null, so getView keeps the placeholder; only an
				// invalid token also shows a toast.
				if (e instanceof InvalidAccessTokenException) {
					// Called from a worker thread; toasts must be shown on the UI thread
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity.getApplicationContext(), getResources().getString(R.string.dropboxAuthInvalidated), Toast.LENGTH_LONG).show();
						}
					});
				}
				StudioKit.debugLog(this.getClass().getSimpleName(), "Dropbox Thumbnail Retrieve Problem: ", e);
				return null;
			}
			
			Bitmap thumbnail = BitmapFactory.decodeStream(inputStream);
			
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A stream that fails to decode falls back to the bundled ic_photo drawable, so null
			// comes back only from the error path above.
			return thumbnail == null ? BitmapFactory.decodeResource(mActivity.getResources(), 
					R.drawable.ic_photo) : thumbnail;
		}
		
		private boolean thumbnailExists(Metadata entry) {
			if (!(entry instanceof FileMetadata)) return false;

			FileMetadata fm = (FileMetadata) entry;
			// Only files under 20 MB get a thumbnail
			if (fm.getSize() < 20971520L) {
				// getExtension keeps the original case, so photo.JPG fails this check. That row
				// falls back to getResourceForEntry, which lowercases the extension and still
				// shows ic_photo.
				String extension = FilenameUtils.getExtension(entry.getName());
				if (mImageExtensions.contains(extension)) {
					return true;
				}
			}
			return false;
		}
		
		private double getSizeInKiloBytes(long size) {
			DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			// Rounding here is always HALF_UP; for example, 1535 bytes is 1.49902 KB, which
			// formats as 1.5.
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			return Double.parseDouble(decimalFormat.format((double) size / 1024.0));
		}

		private double getSizeInMegaBytes(long size) {
			DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			return Double.parseDouble(decimalFormat.format((double) size / 1048576.0));
		}

		private double getSizeInGigaBytes(long size) {
			DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			return Double.parseDouble(decimalFormat.format((double) size / 1073741824.0));
		}
		
		/**
		 * Same unit ladder as the submission list: a value strictly greater than 1 picks the unit.
		 * For example, 5,242,880 bytes gives 0 GB, then 5.0 MB.
		 */
		private String displayFileSize(long size) {
			String message = "";
			if (size == 0) {
				message = "--";
			} else if (getSizeInGigaBytes(size) > 1) {
				message = getSizeInGigaBytes(size) + " GB";
			} else if (getSizeInMegaBytes(size) > 1) {
				message = getSizeInMegaBytes(size) + " MB";
			} else if (getSizeInKiloBytes(size) > 1) {
				message = getSizeInKiloBytes(size) + " KB";
			} else {
				message = size + " bytes";
			}
			return message;
		}
	}
}
