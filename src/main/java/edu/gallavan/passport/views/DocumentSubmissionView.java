/*
 * Hosts the attachment list for a document submission. The add button opens a dialog of source
 * choices, and the chosen index is forwarded to a ViewListener. A tap on a row's close control is
 * forwarded to that listener as well. The inner DocumentAdapter renders FileResource rows, each
 * with an icon picked by content type and a readable size. The layout must supply
 * android.R.id.empty, R.id.addButton and android.R.id.list, because onFinishInflate looks them up
 * by those ids.
 */
package edu.gallavan.passport.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.studiokit.StudioKit;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DocumentSubmissionView extends RelativeLayout {

	private Button mAddButton;
	private ListView mListView;
	/**
	 * Must be set through setViewListener before the user can tap, because the dialog and close
	 * handlers call it directly.
	 */
	private ViewListener mViewListener;
	
	/** Event dispatcher for communicating with parent activity/fragment */
	public interface ViewListener {
		void onCameraClick();
		void onGalleryClick();
		void onDropboxClick();
		void onFilesClick();
		/**
		 * Receives the adapter position of the row whose close control was tapped; this view does
		 * not remove the item itself.
		 */
		void onDocCloseClick(Integer position);
	}
	
	
	public DocumentSubmissionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        
        // Get the view for "empty"
        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        // The empty view is styled once here; setEmptyView at the end makes the list show this
        // prompt whenever its adapter has no rows.
        emptyView.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        emptyView.setText(this.getContext().getString(R.string.attachFilesLabel));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_docs, 0, 0);
        
        /* Add Button */
        mAddButton = (Button) findViewById(R.id.addButton);
        mAddButton.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
        mAddButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				
				// Items come from R.array.service_selections, and the tapped index is passed on
				// unchanged, so the array's order must match the cases in handleDialogClick.
				builder.setItems(R.array.service_selections, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleDialogClick(which);
					}
				});
				
				// The neutral button only dismisses the dialog; no listener method fires on
				// cancel.
				builder.setTitle(getContext().getString(R.string.attachFilesTitle)).setNeutralButton(
						android.R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
        
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(emptyView);	
	}
	
	/**
	 * Maps a dialog index to a listener call: 0 camera, 1 gallery, 2 Dropbox, 3 files. Any other
	 * index falls through the switch and does nothing.
	 */
	private void handleDialogClick(int which) {
		switch (which) {
			case 0:
				mViewListener.onCameraClick();
				break;
			case 1:
				mViewListener.onGalleryClick();
				break;
			case 2:
				mViewListener.onDropboxClick();
				break;
			case 3:
				mViewListener.onFilesClick();
				break;
		}
	}

	
	public void setViewListener(ViewListener listener) {
		this.mViewListener = listener;
	}
	
	
	/** Adapter for Document selection list */
	public class DocumentAdapter extends ArrayAdapter<FileResource> {
		
		private String mOfficeWordMime =
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		private String mOfficeExcelMime =
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		private String mOfficePowerpointMime =
				"application/vnd.openxmlformats-officedocument.presentationml.presentation";
		private String mAcrobatMime = "application/pdf";

		/* MIME types and extensions grouped by icon */
		private List<String> mDirectoryMimes = Arrays.asList("application/vnd.google-apps.folder");
		/**
		 * Groups mix MIME types with bare extensions such as doc, so an entry whose content type
		 * holds only an extension still matches.
		 */
		private List<String> mWordMimes = Arrays.asList("application/vnd.google-apps.document",
				"application/msword", "doc", "docx", mOfficeWordMime);
		private List<String> mExcelMimes = Arrays.asList("application/vnd.google-apps.spreadsheet",
				"application/vnd.ms-excel", "xls", "xlsx", mOfficeExcelMime);
		private List<String> mPowerPointMimes = Arrays.asList("application/vnd.google-apps.presentation",
				"application/vnd.ms-powerpoint", "ppt", "pptx", mOfficePowerpointMime);
		private List<String> mAcrobatMimes = Arrays.asList(mAcrobatMime,
				"application/vnd.google-apps.drawing", "pdf");
		private List<String> mImageMimes = Arrays.asList("image/png", "image/jpeg", "image/bmp",
				"image/tiff", "image/gif", "image/photoshop",
				"image/x-photoshop", "image/psd", "application/photoshop", "application/psd",
				"zz-application/zz-winassoc-psd");
		private List<String> mAudioMimes = Arrays.asList("audio/mpeg", "application/ogg",
				"audio/ogg", "audio/x-wav", "audio/x-ms-wma", "video/x-ms-asf", "audio/flac",
				"audio/x-aiff", "mp3", "mpa", "ogg", "wav", "wma", "flac", "aiff", "raw", "aac");
		private List<String> mVideoMimes = Arrays.asList("video/ogg", "video/x-msvideo",
				"video/x-ms-wmv", "video/mpeg", "video/mpeg", "video/mp4v-es", "audio/mp4",
				"video/mp4", "video/3gpp", "audio/3gpp", "video/x-flv", "video/x-m4v",
				"application/x-shockwave-flash", "avi", "wmv", "mov", "mpg", "mpg2", "mp4", "mpeg",
				"mpeg2", "mpeg4", "3g2", "3gp", "flv", "m4v", "swf");
		private List<String> mArchiveMimes = Arrays.asList("application/zip",
				"application/x-rar-compressed", "application/x-gtar", "application/x-7z-compressed",
				"application/x-7z-compressed", "application/x-bzip2", "application/x-gzip", "zip",
				"zipx", "rar", "tar.gz", "tgz", "tar.Z", "tar.bz2", "tbz2", "tar.lzma", "tlz",
				"7z", "s7z", "bz2", "gz");
		
		/**
		 * Maps each group list to its drawable. getResourceForEntry walks this HashMap in its
		 * unspecified order and returns the first list containing the type; for example,
		 * application/pdf is found in the Acrobat list and yields ic_acrobat_color.
		 */
		private HashMap<List<String>,Integer> mMimes = new HashMap<List<String>,Integer>() {
			{
				put(mDirectoryMimes, R.drawable.ic_folder);
				put(mWordMimes, R.drawable.ic_word_color);
				put(mExcelMimes, R.drawable.ic_excel_color);
				put(mPowerPointMimes, R.drawable.ic_powerpoint_color);
				put(mAcrobatMimes, R.drawable.ic_acrobat_color);
				put(mImageMimes, R.drawable.ic_photo);
				put(mAudioMimes, R.drawable.ic_audio);
				put(mVideoMimes, R.drawable.ic_video);
				put(mArchiveMimes, R.drawable.ic_zip_color);
			}
		};

		public DocumentAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled, so every field and listener below is reset on each bind.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.document_item, parent, false);
			}
			
			FileResource fileResource = getItem(position);
			
			/* Image View */
			ImageView iv = (ImageView) convertView.findViewById(R.id.imageView);
			iv.setImageResource(getResourceForEntry(fileResource));
			
			/* File Title */
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			nameText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
			nameText.setText(fileResource.getFileName());
			
			/* File Size */
			TextView status = (TextView) convertView.findViewById(R.id.statusText);
			status.setText(getFileSizeForEntry(fileResource));
			status.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
			
			/* Close Button */
			TextView closeButton = (TextView) convertView.findViewById(R.id.closeButton);
			// A new listener per bind captures this call's position, so a recycled row reports the
			// item it currently shows.
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewListener.onDocCloseClick(position);
				}
			});
			
			return convertView;
		}
		
		public double getSizeInKiloBytes(long size) {
			// Locale.US fixes the decimal separator to a dot so that Double.parseDouble can read
			// the string back; #.## keeps at most two decimals.
			DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			// HALF_UP is set only when StudioKit.IS_GINGERBREAD is true; otherwise DecimalFormat
			// keeps its default HALF_EVEN rounding.
			if (StudioKit.IS_GINGERBREAD) {
				decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			}
			// The size is divided by 1024, rounded through the format, then parsed; for example,
			// 1536 bytes gives 1.5.
			return Double.parseDouble(decimalFormat.format((double) size / 1024.0));
		}

		public double getSizeInMegaBytes(long size) {
			DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			if (StudioKit.IS_GINGERBREAD) {
				decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			}
			return Double.parseDouble(decimalFormat.format((double) size / 1048576.0));
		}

		public double getSizeInGigaBytes(long size) {
			DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			if (StudioKit.IS_GINGERBREAD) {
				decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			}
			return Double.parseDouble(decimalFormat.format((double) size / 1073741824.0));
		}
		
		/**
		 * Picks the largest unit whose value is strictly greater than 1, testing GB, then MB, then
		 * KB. For example, 1024 bytes gives a KB value of exactly 1.0, which fails the test, so it
		 * shows as 1024 bytes. By the same rule, 1,048,576 bytes shows as 1024.0 KB, and zero
		 * shows as --.
		 */
		private String getFileSizeForEntry(FileResource entry) {
			long numericSize = entry.getFileSize();
			String size = "";
			if(numericSize == 0) {
				size = "--";
			} else if (getSizeInGigaBytes(numericSize) > 1) {
				size = getSizeInGigaBytes(numericSize) + " GB";
			} else if (getSizeInMegaBytes(numericSize) > 1) {
				size = getSizeInMegaBytes(numericSize) + " MB";
			} else if(getSizeInKiloBytes(numericSize) > 1) {
				size = getSizeInKiloBytes(numericSize) + " KB";
			} else {
				size = numericSize + " bytes";
		    }
			return size;
		}
		
		/**
		 * Compares the content type exactly against each group; a null or unlisted type matches
		 * nothing and gets ic_doc.
		 */
		private int getResourceForEntry(FileResource entry) {
			String entryContentType = entry.getContentType();
			for (Map.Entry<List<String>, Integer> entrySet : mMimes.entrySet()) {
				if (entrySet.getKey().contains(entryContentType)) {
					return entrySet.getValue();
				}
			}
			return R.drawable.ic_doc;
		}
	}
}
