package edu.gallavan.passport.views;

import android.content.Context;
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
import edu.gallavan.passport.fragments.ItemSubmissionFragment.ItemType;
import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.studiokit.StudioKit;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * View to control the GUI of the assignment item submission fragment for Videos
 * and files.
 */

public class ItemSubmissionView extends RelativeLayout {

    private ItemType mItemType;
    private TextView mEmptyView;
    private Button mAddButton;
    private ListView mListView;

    private ViewListener mViewListener;

    /**
     * Listener used by the parent view to react to events
     * that originate from this view.
     */
    public interface ViewListener {

        /**
         * Occurs when a file resource item is clicked in the list.
         * @param fileResource The document that was clicked.
         */
        public void onItemClick(FileResource fileResource);

        /**
         * Occurs when the add button is clicked.
         */
        public void onAddClick();

        /**
         * Occurs when a file resource item is closed
         */
        public void onItemCloseClick(Integer position);
    }

    public class ItemAdapter extends ArrayAdapter<FileResource> {
        private String mOfficeWordMime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        private String mOfficeExcelMime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        private String mOfficePowerpointMime = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        private String mAcrobatMime = "application/pdf";

        private List<String> mDirectoryMimes = Collections.singletonList("application/vnd.google-apps.folder");
        private List<String> mWordMimes = Arrays.asList("application/vnd.google-apps.document", "application/msword", "doc", "docx", mOfficeWordMime);
        private List<String> mExcelMimes = Arrays.asList("application/vnd.google-apps.spreadsheet", "application/vnd.ms-excel", "xls", "xlsx", mOfficeExcelMime);
        private List<String> mPowerPointMimes = Arrays.asList("application/vnd.google-apps.presentation", "application/vnd.ms-powerpoint", "ppt", "pptx", mOfficePowerpointMime);
        private List<String> mAcrobatMimes = Arrays.asList(mAcrobatMime, "application/vnd.google-apps.drawing", "pdf");
        private List<String> mImageMimes = Arrays.asList("image/png", "image/jpeg", "image/bmp", "image/tiff", "image/gif", "image/photoshop", "image/x-photoshop", "image/psd", "application/photoshop", "application/psd", "zz-application/zz-winassoc-psd");
        private List<String> mAudioMimes = Arrays.asList("audio/mpeg", "application/ogg", "audio/ogg", "audio/x-wav", "audio/x-ms-wma", "video/x-ms-asf", "audio/flac", "audio/x-aiff", "mp3","mpa","ogg","wav","wma","flac","aiff","raw","aac");
        /**
         * Some audio types such as "audio/mp4" and "audio/3gpp" are listed here, so they get the
         * video icon rather than the audio one.
         */
        private List<String> mVideoMimes = Arrays.asList("video/ogg", "video/x-msvideo", "video/x-ms-wmv", "video/mpeg", "video/mpeg", "video/mp4v-es", "audio/mp4", "video/mp4", "video/3gpp", "audio/3gpp", "video/x-flv", "video/x-m4v", "video/quicktime", "application/x-shockwave-flash", "avi","wmv","mov","mpg","mpg2","mp4","mpeg","mpeg2","mpeg4","3g2","3gp","flv","m4v","swf");
        private List<String> mArchiveMimes = Arrays.asList("application/zip", "application/x-rar-compressed", "application/x-gtar", "application/x-7z-compressed", "application/x-7z-compressed","application/x-bzip2", "application/x-gzip", "zip","zipx","rar","tar.gz","tgz","tar.Z","tar.bz2","tbz2","tar.lzma","tlz","7z","s7z","bz2","gz");

        /**
         * Each key is a list of content types or bare extensions that share one icon. HashMap
         * iteration order is unspecified, so if a value sits in two lists, which icon wins is
         * undefined.
         */
        private HashMap<List<String>, Integer> mMimes = new HashMap<List<String>, Integer>() {
            {put(mDirectoryMimes, R.drawable.ic_folder);
                put(mWordMimes, R.drawable.ic_word_color);
                put(mExcelMimes, R.drawable.ic_excel_color);
                put(mPowerPointMimes, R.drawable.ic_powerpoint_color);
                put(mAcrobatMimes, R.drawable.ic_acrobat_color);
                put(mImageMimes, R.drawable.ic_photo);
                put(mAudioMimes, R.drawable.ic_audio);
                put(mVideoMimes, R.drawable.ic_video);
                put(mArchiveMimes, R.drawable.ic_zip_color);
            }};

        /**
         * Constructor for ItemAdapter.
         * @param context The context to extract from for easy access
         *                to system services.
         */
        public ItemAdapter(Context context) {
            // A layout id of 0 is passed because getView inflates document_item itself instead of
            // relying on the default TextView row.
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Use cached version if available.
            View view = convertView;

            // Inflate the view if it hasn't been already.
            if (view == null) {
                // The row is reused by the ListView, so every label and listener below has to be
                // reset on each call, or a recycled row would keep a stale item.
                view = LayoutInflater.from(getContext()).inflate(R.layout.document_item, parent, false);
            }

            // Set all labels.
            final FileResource fileResource = getItem(position);
            ImageView image = (ImageView)view.findViewById(R.id.imageView);
            image.setImageResource(getResourceForEntry(fileResource));

            TextView nameTV = (TextView)view.findViewById(R.id.nameText);
            nameTV.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
            nameTV.setText(fileResource.getFileName());

            TextView statusTV = (TextView)view.findViewById(R.id.statusText);
            statusTV.setText(getFileSizeForEntry(fileResource));
            statusTV.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

            TextView closeButton = (TextView)view.findViewById(R.id.closeButton);
            // The listener captures this call's position. It is rebuilt every time the row is
            // bound, so a recycled row reports its current index.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This throws if a row is clicked before setViewListener has been called.
                    mViewListener.onItemCloseClick(position);
                }
            });

            // Setup click listener for selection.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Notify view listener that resource was clicked.
                    mViewListener.onItemClick(fileResource);
                }
            });

            return view;
        }

        /**
         * The two-decimal text is parsed back into a double, so 1536 bytes gives 1.5 and 1000
         * bytes gives 0.98. Rounding is HALF_UP only when IS_GINGERBREAD is true; otherwise
         * DecimalFormat uses its default HALF_EVEN.
         */
        public double getSizeInKiloBytes(long length){
            DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            if(StudioKit.IS_GINGERBREAD){
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            }
            return Double.parseDouble(decimalFormat.format(((double) length / (double)(1024))));
        }
        public double getSizeInMegaBytes(long length){
            DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            if(StudioKit.IS_GINGERBREAD){
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            }
            return Double.parseDouble(decimalFormat.format(((double) length / (double)(1024 * 1024))));
        }
        public double getSizeInGigaBytes(long length){
            DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            if(StudioKit.IS_GINGERBREAD){
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            }
            // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the product does
            // not overflow.
            return Double.parseDouble(decimalFormat.format(((double) length / (double)(1024 * 1024 * 1024))));
        }

        /**
         * Gets the size of the FileResource to the appropriate size and formats it
         * so it can be displayed in the view.
         * @param fileResource The resource to fetch the size of.
         * @return The file size of the resource or -- if it's not available.
         */
        private String getFileSizeForEntry(FileResource fileResource) {
            // When IS_GINGERBREAD is false, the raw byte count is returned as is, with no unit. A
            // null size then shows as "null".
            Long resourceByteCount = fileResource.getFileSize();
            // Return the approximate file size of this list entry.
            if(!StudioKit.IS_GINGERBREAD)
                return String.valueOf(resourceByteCount);

            // The unit checks run from largest to smallest and need a value strictly above 1. So
            // exactly 1024 bytes gives a KB value of 1.0, which fails the check and falls through
            // to "1024 bytes". Likewise, 1048576 bytes shows as "1024.0 KB".
            if(resourceByteCount == null || resourceByteCount == 0){
                return "--";
            }
            if(getSizeInGigaBytes(resourceByteCount) > 1){
                return String.valueOf(getSizeInGigaBytes(resourceByteCount)) + " GB";
            }
            if(getSizeInMegaBytes(resourceByteCount) > 1){
                return String.valueOf(getSizeInMegaBytes(resourceByteCount)) + " MB";
            }
            if(getSizeInKiloBytes(resourceByteCount) > 1){
                return String.valueOf(getSizeInKiloBytes(resourceByteCount)) + " KB";
            }
            return String.valueOf(resourceByteCount) + " bytes";
        }

        /**
         * Determines the icon to display for the specified file entry.
         * The resource returned will be one of the res/drawable images.
         * @param fileResource The file resource to evaluate.
         * @return The resource ID for the appropriate icon.
         */
        private int getResourceForEntry(FileResource fileResource) {
            // Use to change icon depending on content type
            String mimeType = fileResource.getContentType();

            // This is a linear scan over every list. The content type must match an entry exactly,
            // including case, and a null content type never matches.
            Set<Map.Entry<List<String>, Integer>> entries = mMimes.entrySet();
            for(Map.Entry<List<String>, Integer> entry : entries){
                if(entry.getKey().contains(mimeType)){
                    return entry.getValue();
                }
            }

            // Unknown or null content types fall back to the generic document icon.
            return R.drawable.ic_doc;
        }
    }

    public ItemSubmissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setup User Interface widgets.
        mEmptyView = (TextView)findViewById(android.R.id.empty);
        mEmptyView.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        mAddButton = (Button)findViewById(R.id.addButton);
        mAddButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This throws if the button is pressed before setViewListener has been called.
                mViewListener.onAddClick();
            }
        });

        mListView = (ListView)findViewById(android.R.id.list);
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * Fetches the list view that's a part of this view.
     * @return The list view that's a part of this view.
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * Sets the listener that will react to events from this view.
     * @param viewListener The listener that will react to events from this view.
     */
    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    /**
     * Sets the item type that will be shown in this view.
     * @param type ItemType
     */
    public void setItemType(ItemType type) {
        // This must be called after onFinishInflate, because mEmptyView is only assigned there.
        // Any type other than Videos gets the file wording and icon.
        mItemType = type;
        if (mItemType == ItemType.Videos) {
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_video, 0, 0);
            mEmptyView.setText(getContext().getString(R.string.attachVideosLabel));
        } else {
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_docs, 0, 0);
            mEmptyView.setText(getContext().getString(R.string.attachFilesLabel));
        }
    }

}
