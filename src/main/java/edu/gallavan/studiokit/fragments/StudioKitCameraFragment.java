package edu.gallavan.studiokit.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;

import com.devspark.appmsg.AppMsg;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.controllers.StudioKitActivity;
import edu.gallavan.studiokit.util.image.ImageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Base fragment for taking or picking pictures and videos and keeping track of the resulting media files.
 */
public class StudioKitCameraFragment extends StudioKitFragment {

    public static final String TAG = StudioKitCameraFragment.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult. PICTURE and
     * VIDEO also select the output file type in getOutputMediaContentUri.
     */
    protected static final int PICTURE         = 0, VIDEO = 1, GALLERY_FOR_PIC = 2, GALLERY_FOR_VID = 3;
    protected static final String VIDEO_TYPE   = "video/*";
    protected static final String IMAGE_TYPE   = "image/*";
    protected static String sMediaSubDirectory = "StudioKit";
    protected String              mMimeType;

    protected File      mMediaFile;
    protected Uri       mUri;
    protected Activity  mActivity; //This can change over the course of the fragments life so updates should be done in onAttach

    /**
     * Results are stored under keys 0, 1, 2 and so on, in the order they arrive. The next key
     * follows the highest one, so a key removed from the middle is not reused.
     */
    private SparseArray<File> mMediaLocations;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity; //A bit risky, due to the lifecycle being manually controlled by the parent
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is created here, not in onAttach, so onActivityResult and getMediaLocations must
        // not run before onActivityCreated.
        mMediaLocations = new SparseArray<>(3);
    }

    /**
     * Start an intent to take a new picture
     *
     */
    protected void dispatchTakePictureIntent() {
        // This returns null when storage permission is missing and a request is in flight. The
        // registered listener calls this method again once permission is granted.
        mUri = getOutputMediaContentUri(PICTURE, sMediaSubDirectory);
        if (mUri == null) {
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // On API 22 and below, the URI grant flags only reach the camera app if the URI is also
        // carried as ClipData.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            takePictureIntent.setClipData(ClipData.newRawUri("", mUri));
        }
        // check to see if an implicit intent can be fulfilled by the system
        if (StudioKitApplication.isIntentAvailable(mActivity, takePictureIntent)) {
            startActivityForResult(takePictureIntent, PICTURE);
        } else {
            StudioKitApplication
                    .sendCroutonBroadcast(getString(R.string.noIntentForPictureLabel), AppMsg.STYLE_ALERT, mActivity);
        }
    }

    /**
     * Start an intent to take a new video
     *
     */
    protected void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // check to see if an implicit intent can be fulfilled by the system
        if (StudioKitApplication.isIntentAvailable(mActivity, takeVideoIntent)) {
            // The output URI is created only after a handler is known to exist. This way no
            // MediaStore row is inserted for a capture that can never start.
            mUri = getOutputMediaContentUri(VIDEO, sMediaSubDirectory);
            if (mUri == null) {
                return;
            }

            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            takeVideoIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                takeVideoIntent.setClipData(ClipData.newRawUri("", mUri));
            }
            startActivityForResult(takeVideoIntent, VIDEO);
        } else {
            StudioKitApplication
                    .sendCroutonBroadcast(getString(R.string.noIntentForVideoLabel), AppMsg.STYLE_ALERT, mActivity);
        }
    }

    /**
     * Start an intent to pick an existing image from the phone's gallery content
     *
     */
    protected void dispatchPickImageFromGallery() {
        if (!getPickerPermission(PICTURE)) {
            return;
        }
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(pickPhoto, GALLERY_FOR_PIC);
    }

    /**
     * Start an intent to pick an existing video from the phone's gallery content
     *
     */
    protected void dispatchPickVideoFromGallery() {
        if (!getPickerPermission(VIDEO)) {
            return;
        }
        Intent pickVideo = new Intent(Intent.ACTION_PICK);
        pickVideo.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_TYPE);
        pickVideo.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(pickVideo, GALLERY_FOR_VID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave mMediaFile and the location list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GALLERY_FOR_PIC:
                    if (data == null) {
                        break;
                    }
                    mUri = data.getData();
                    mMediaFile = convertContentToFile(mUri);
                    // The key follows the highest one, so with keys 0 and 2 present this picked
                    // item is stored at 3.
                    mMediaLocations.put(nextMediaKey(), mMediaFile);
                    break;
                case PICTURE:
                    // No null check on data here, because the capture wrote to the URI prepared
                    // earlier. On API 29 and up that URI is a MediaStore row, read into a file.
                    if (mMediaFile == null) {
                        mMediaFile = convertContentToFile(mUri);
                    }
                    mMediaLocations.put(nextMediaKey(), mMediaFile);
                    break;
                case GALLERY_FOR_VID:
                    if (data == null) {
                        break;
                    }
                    mUri = data.getData();
                    mMediaFile = convertContentToFile(mUri);
                    mMediaLocations.put(nextMediaKey(), mMediaFile);
                    break;
                case VIDEO:
                    // As with PICTURE, the capture wrote to the URI prepared earlier, so no data
                    // Intent is needed.
                    if (mMediaFile == null) {
                        mMediaFile = convertContentToFile(mUri);
                    }
                    mMediaLocations.put(nextMediaKey(), mMediaFile);
                    break;
            }

            // Let's scan the thing to the Android Gallery
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && mMediaFile != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mMediaFile));
                mActivity.sendBroadcast(mediaScanIntent); // Broadcast the Media Scanner Intent to trigger it
            }
        }
    }

    private int nextMediaKey() {
        return mMediaLocations.size() == 0 ? 0 : mMediaLocations.keyAt(mMediaLocations.size() - 1) + 1;
    }

    protected Bitmap getVideoThumbnail() {
        // Create the thumbnail for the new video
        return ThumbnailUtils
                .createVideoThumbnail(mMediaFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    protected Bitmap getImageThumbnail() {
        try {
            // Decodes at a reduced sample size, targeting 96 by 96 pixels.
            return ImageManager.decodeSampledBitmapFromFile(mMediaFile, 96, 96);
        } catch (FileNotFoundException e) {
            StudioKit.errorLog(TAG, "File Not Found", e);
        }
        return null;
    }

    protected boolean isCameraAvailable() {
        // The front camera only counts when StudioKit.IS_GINGERBREAD is set. Without it, only
        // FEATURE_CAMERA is checked.
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                StudioKit.IS_GINGERBREAD && mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Returns true only if READ_EXTERNAL_STORAGE is already granted. Otherwise it starts an
     * asynchronous request and returns false. The caller must then stop, and the listener retries
     * the dispatch on grant.
     */
    private boolean getPickerPermission(int type /* type of picker */) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // This fixed request code is used when the host is not a StudioKitActivity. No retry
        // listener exists in that case.
        int callbackID = 34541;
        if (mActivity instanceof StudioKitActivity) {
            callbackID = ((StudioKitActivity) mActivity)
                    .registerPermissionListener(new StudioKitActivity.StudioKitPermissionListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                if (type == PICTURE) {
                                    dispatchPickImageFromGallery();
                                } else if (type == VIDEO) {
                                    dispatchPickVideoFromGallery();
                                }
                            }
                        }
                    });
        }
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callbackID);
        return false;
    }

    /**
     * Returns a URI for the camera to write to, or null. Null means an unsupported type, no
     * Context, a failed insert, or a pending permission request. On API 29 and up the MediaStore
     * is used and mMediaFile stays null. Below 29 a file under DCIM is exposed through
     * FileProvider, and mMediaFile points at it.
     */
    private Uri getOutputMediaContentUri(final int type, String subDir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            // Names have one-second resolution, so two captures within the same second get the
            // same file name. Example: IMG_20240101_093000.png.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            mMediaFile = null;

            String fileName = "";
            File imageFile = null;
            Uri imageUri = null;

            if (type == PICTURE) {
                fileName = "IMG_" + timeStamp + ".png";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // To be safe, you should check that the SDCard is mounted
                    // using Environment.getExternalStorageState() before doing this.
                    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), subDir);
                    // Create the storage directory if it does not exist
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }

                    imageFile = new File(mediaStorageDir.getAbsolutePath(), fileName);
                } else {
                    ContentResolver resolver = mActivity.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    // Example result: "DCIM/StudioKit" with the default subdirectory.
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + subDir);
                    contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                    // insert can return null. The code then falls through to the file branch,
                    // where imageFile is also null, so the method returns null.
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            } else if (type == VIDEO) {
                fileName = "VID_" + timeStamp + ".mp4";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // To be safe, you should check that the SDCard is mounted
                    // using Environment.getExternalStorageState() before doing this.
                    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), subDir);
                    // Create the storage directory if it does not exist
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }

                    imageFile = new File(mediaStorageDir.getPath(), fileName);
                } else {
                    ContentResolver resolver = mActivity.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + subDir);
                    contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                    imageUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            } else {
                return null;
            }
            if (imageUri != null) {
                mMediaFile = null;
                return imageUri;
            }

            if (getContext() == null || imageFile == null) {
                return null;
            }

            mMediaFile = imageFile;
            // The authority must match a provider declared as the package name plus ".provider".
            return FileProvider
                    .getUriForFile(mActivity.getApplication(), getContext().getPackageName() + ".provider", imageFile);
        }

        // This is reached only below API 29 without WRITE_EXTERNAL_STORAGE. On grant, the listener
        // restarts the matching capture.
        int callbackID = 56150;
        if (mActivity instanceof StudioKitActivity) {
            callbackID = ((StudioKitActivity) mActivity)
                    .registerPermissionListener(new StudioKitActivity.StudioKitPermissionListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                if (type == PICTURE) {
                                    dispatchTakePictureIntent();
                                } else if (type == VIDEO) {
                                    dispatchTakeVideoIntent();
                                }
                            }
                        }
                    });
        }
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, callbackID);
        return null;
    }

    protected Collection<File> getMediaLocations() {
        // Values are returned in ascending key order.
        Collection<File> files = new ArrayList<>(mMediaLocations.size());
        for (int i = 0; i < mMediaLocations.size(); i++) {
            files.add(mMediaLocations.valueAt(i));
        }
        return files;
    }

    /**
     * The check avoids removing a key that is absent. Later indexes are not shifted down.
     */
    protected void removeMediaLocationFromCollection(Integer location) {
        if (mMediaLocations.get(location) == null) {
            return;
        }
        mMediaLocations.remove(location); // Check the location exists before earmarking for deletion
    }

    /**
     * Converts a content Uri to a File. Used after we grab the file from the gallery.
     *
     * @param uri - not null;
     *
     * @return the file that this Uri represents
     */
    private File convertContentToFile(Uri uri) {
        Cursor cursor;
        String picturePath;

        // Reads the DATA column, which holds a file path. The first row is read without checking
        // whether it exists.
        cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        picturePath = cursor.getString(0);
        cursor.close();
        StudioKit.debugLog(TAG, picturePath);

        // Content with no file path, such as a pick from google photos, is copied into a local
        // file.
        if (picturePath == null) {

            // Copy the content's input stream into a local file and use that file instead.
            try {
                mMimeType = mActivity.getContentResolver().getType(uri);
                //show progress bar and run on a bg thread so it doesnt lock up the UI
                mApplication.showProgressLoader(mActivity, "", mActivity.getString(R.string.retrievingMediaString), true);
                // The copy runs on a worker thread, but await blocks the calling thread until the
                // copy finishes or fails.
                final CountDownLatch latch = new CountDownLatch(1);
                final InputStream inputStream = mActivity.getContentResolver().openInputStream(uri);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // setFile writes mMediaFile from the worker. The latch makes that
                            // write visible after await returns.
                            setFile(ImageManager.inputStreamToFile(mActivity, inputStream));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                t.start();
                latch.await();
            } catch (FileNotFoundException e) {
                StudioKit.errorLog(TAG, "File Not found", e);
            } catch (InterruptedException e) {
                StudioKit.errorLog(TAG, "Interrupted, quit it", e);
            }
            // After an IOException in the copy, this returns the previous mMediaFile rather than
            // null.
            mApplication.dismissProgressLoader();
            return mMediaFile;
        } else {
            return new File(picturePath);
        }
    }

    private void setFile(File file) {
        mMediaFile = file;
    }
}
