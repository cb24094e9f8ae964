/*
 * Builds and sends one multipart POST for a challenge submission from optional text, videos, URLs,
 * local files, Dropbox files and assessment option ids. Callers set the listener and content
 * through the setters, then call execute, which builds the request and starts one part creator per
 * item on a background thread. Each creator turns its item into a part and reports through finish
 * or error. notifyCompletion uses the shared flags to queue the request once every creator has
 * finished with no error, and the first error reaches the listener's onError.
 */
package edu.gallavan.passport.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kaltura.client.enums.MediaType;
import com.kaltura.client.services.MediaService;
import com.kaltura.client.services.UploadTokenService;
import com.kaltura.client.types.APIException;
import com.kaltura.client.types.MediaEntry;
import com.kaltura.client.types.UploadToken;
import com.kaltura.client.types.UploadedFileTokenResource;
import com.kaltura.client.utils.request.RequestBuilder;
import com.kaltura.client.utils.response.OnCompletion;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.models.bll.DropboxFileResource;
import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.passport.models.bll.Submission;
import edu.gallavan.passport.models.bll.UrlResource;
import edu.gallavan.passport.models.bll.VideoResource;
import edu.gallavan.passport.models.rest.ServerErrorResponse;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.MultipartRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.util.support.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmissionHelper {

    private static final String TAG = SubmissionHelper.class.getSimpleName();

    /**
     * Filled by execute and read by getMimeType. Keys match the extension exactly as written in
     * the file name, so "PHOTO.JPG" misses the "jpg" entry and falls back to the resource's own
     * content type.
     */
    private Map<String, String> mExtensionMimeMap = new LinkedHashMap<>(10);

    private String mTextEntry;

    private Collection<VideoResource> mVideoCollection;
    private Collection<FileResource> mFileCollection;
    private Collection<UrlResource> mUrlCollection;
    private Collection<DropboxFileResource> mDropboxFileCollection;
    private Collection<Integer> mAssessmentOptions;

    /**
     * Holds every creator started by execute; notifyCompletion scans it to decide whether all
     * parts are ready.
     */
    private Collection<PartCreator> mPartCreators;
    private MultipartRequest<Submission> mRequest;

    private SubmissionListener mListener;

    /**
     * Stays false until execute has added every creator, so a creator that finishes early cannot
     * queue the request while others are still being added to mPartCreators.
     */
    private boolean allCreatorsStarted = false;

    /**
     * Set by the first error; afterwards notifyCompletion never queues the request and later
     * errors do not reach the listener.
     */
    private boolean errored = false;

    /** Set once the request is queued, so the last creator and execute never both queue it. */
    private boolean queued = false;

    /**
     * Must be called before execute, which passes this listener to the request for both success
     * and error, and notifyError calls it directly.
     */
    public void setListener(SubmissionListener listener) {
        mListener = listener;
    }

    /**
     * Content setters must be called first, since only the collections set by then produce
     * creators, one per element.
     */
    public void execute(Context context, int challengeId) {
        mExtensionMimeMap.put("jpg", "image/jpeg");
        mExtensionMimeMap.put("gif", "image/gif");
        mExtensionMimeMap.put("png", "image/png");
        mExtensionMimeMap.put("bmp", "image/bmp");
        mExtensionMimeMap.put("webp", "image/webp");
        mExtensionMimeMap.put("3gp", "video/3gpp");
        mExtensionMimeMap.put("mp4", "video/mp4");
        mExtensionMimeMap.put("mpeg", "video/mpeg");
        mExtensionMimeMap.put("ts", "video/ts");
        mExtensionMimeMap.put("webm", "video/webm");
        mExtensionMimeMap.put("mkv", "video/x-matroska");
        mExtensionMimeMap.put("zip", "application/octet-stream");

        // For example, challengeId 42 gives API_ROOT + "/challenges/42/submissions".
        String url = PassportApplication.API_ROOT + "/challenges/" + challengeId + "/submissions";

        mRequest = new MultipartRequest<>(Request.Method.POST, url, Submission.class, mListener, mListener);
        mPartCreators = new ArrayList<>();

        if (mTextEntry != null) {
            // run starts the background work and returns the creator, so the task may finish
            // before it is in the list; notifyCompletion waits on allCreatorsStarted to cover
            // that.
            mPartCreators.add(new TextEntryPartCreator().run(mTextEntry, context));
        }

        if (mVideoCollection != null) {
            for (VideoResource video : mVideoCollection) {
                mPartCreators.add(new VideoPartCreator().run(video, context));
            }
        }

        if (mUrlCollection != null) {
            for (UrlResource url_ : mUrlCollection) {
                mPartCreators.add(new UrlPartCreator().run(url_, context));
            }
        }

        if (mFileCollection != null) {
            for (FileResource file : mFileCollection) {
                mPartCreators.add(new FilePartCreator().run(file, context));
            }
        }

        if (mDropboxFileCollection != null) {
            for (DropboxFileResource file : mDropboxFileCollection) {
                mPartCreators.add(new DropboxFilePartCreator().run(file, context));
            }
        }

        if (mAssessmentOptions != null) {
            for (Integer option : mAssessmentOptions) {
                mPartCreators.add(new AssessmentOptionPartCreator().run(option, context));
            }
        }

        // Creators that finished while others were still being added left the queueing to this
        // call.
        allCreatorsStarted = true;
        // With no content set, the list is empty and this call queues a request with no parts.
        notifyCompletion();
    }

    /**
     * Each subclass's create must end in exactly one finish or error call; a creator that does
     * neither leaves the request unqueued.
     */
    private abstract class PartCreator<T> {

        private boolean completed = false;

        public PartCreator<T> run(final T from, final Context context) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The application context is passed so the background task does not hold the
                    // caller's context.
                    create(from, context.getApplicationContext());
                }
            });
            return this;
        }

        protected abstract void create(T from, final Context context);

        /**
         * The part is added before the creator is marked completed, so once notifyCompletion sees
         * every creator completed, every part is already in the request.
         */
        void finish(MultipartRequest.Part part) {
            addPart(part);
            completed = true;
            notifyCompletion();
        }

        /**
         * completed stays false here, so the request is never queued after a failure.
         */
        void error(String errorMsg, Exception e) {
            StudioKit.errorLog(TAG, errorMsg, e);
            notifyError();
        }

        boolean isCompleted() {
            return completed;
        }
    }

    /**
     * Synchronized so execute and background creators read the flags and the creator list
     * consistently. It returns at the first unfinished creator, so only the last call to find all
     * completed queues the request. For example, with three creators where the second finishes
     * last, only the second's call passes the loop.
     */
    private synchronized void notifyCompletion() {
        if (allCreatorsStarted && !errored && !queued) {
            for (PartCreator partCreator : mPartCreators) {
                if (!partCreator.isCompleted()) {
                    return;
                }
            }
            // Set before queuing so no later call adds the same request again.
            queued = true;
            PassportVolley.addToSecureQueue(mRequest);
        }
    }

    /**
     * Only the first failure is reported; other creators keep running, but their results are never
     * sent.
     */
    private void notifyError() {
        if (!errored) {
            errored = true;
            mListener.onError();
        }
    }

    /**
     * Sends the text as {"Text": ...} in a part named "submission"; setTextEntry has already
     * turned its line breaks into "<br />".
     */
    private class TextEntryPartCreator extends PartCreator<String> {

        @Override
        protected void create(String from, Context context) {
            try {
                JSONObject data = new JSONObject();
                data.put("Text", from);
                finish(new MultipartRequest.Part("submission", data.toString()));
            } catch (JSONException e) {
                error("Problem creating JSONObject", e);
            }
        }
    }

    private class VideoPartCreator extends PartCreator<VideoResource> {

        /**
         * Makes four chained Kaltura calls: create a media entry, create an upload token, upload
         * the file to that token, then attach the token to the entry. The entry's id is sent as
         * the "NewVideoId" part.
         */
        @Override
        protected void create(final VideoResource videoResource, final Context context) {
            //first create a kaltura MediaEntry
            final MediaEntry entry = new MediaEntry();
            entry.setName(videoResource.getFileName());
            entry.setMediaType(MediaType.VIDEO);
            entry.setCategories("Passport>Resources");
            entry.setAccessControlId(PassportApplication.KALTURA_ACCESS_CONTROL_ID);

            new KalturaHelper.RequestPromise<>(MediaService.add(entry)) //make call to create new MediaEntry
                    .thenAdditional(new KalturaHelper.NextRequestAdditional<MediaEntry, UploadToken, MediaEntry>() {
                        @Override
                        public RequestBuilder<UploadToken, ?, ?> buildReq(MediaEntry lastData) {
                            //create an upload token for the file
                            return UploadTokenService.add();
                        }

                        @Override
                        public MediaEntry buildAdditional(MediaEntry lastData) {
                            return lastData;
                        }
                    })
                    .thenAdditional(new KalturaHelper.NextRequestAdditional<KalturaHelper.ResponseAdditional<UploadToken, MediaEntry>, UploadToken, MediaEntry>() {
                        @Override
                        public RequestBuilder<UploadToken, ?, ?> buildReq(KalturaHelper.ResponseAdditional<UploadToken, MediaEntry> last) {
                            // Uploads the file to the token created in the previous step.
                            return UploadTokenService.upload(last.resp.getId(), videoResource.getFile());
                        }

                        @Override
                        public MediaEntry buildAdditional(KalturaHelper.ResponseAdditional<UploadToken, MediaEntry> last) {
                            // Passes the first call's entry on again, unchanged.
                            return last.additional;
                        }
                    })
                    .then(new KalturaHelper.NextRequest<KalturaHelper.ResponseAdditional<UploadToken, MediaEntry>, MediaEntry>() {
                        @Override
                        public RequestBuilder<MediaEntry, ?, ?> buildReq(KalturaHelper.ResponseAdditional<UploadToken, MediaEntry> last) {
                            //assign the media entry to the upload token
                            UploadedFileTokenResource fileTokenResource = new UploadedFileTokenResource();
                            fileTokenResource.setToken(last.resp.getId());

                            // Links the uploaded token to the entry made in the first step.
                            return MediaService.addContent(last.additional.getId(), fileTokenResource);
                        }
                    })
                    .onError(new OnCompletion<APIException>() {
                        @Override
                        public void onComplete(APIException response) {
                            // A Kaltura failure goes through error, so the submission is not
                            // queued.
                            error("Problem uploading to Kaltura", response);
                        }
                    })
                    .run(new OnCompletion<MediaEntry>() {
                        @Override
                        public void onComplete(MediaEntry response) {
                            //next finish the multipart request by sending the new video id
                            finish(new MultipartRequest.Part("NewVideoId", response.getId()));
                        }
                    });
        }
    }

    private class FilePartCreator extends PartCreator<FileResource> {

        @Override
        protected void create(FileResource file, Context context) {
            // Reads the whole file into memory through the ContentResolver, so content URIs work
            // as well as plain files.
            ContentResolver cr = context.getContentResolver();
            try {
                byte[] fileBytes = IOUtils.toByteArray(cr.openInputStream(file.getUri()));
                // The part is named "fileresource" and its MIME type comes from the extension
                // table or the resource's own type.
                finish(new MultipartRequest.Part("fileresource", file.getFileName(), fileBytes, getMimeType(file)));
            } catch (FileNotFoundException e) {
                error("Can't find file", e);
            } catch (IOException e) {
                error("Error reading file", e);
            }
        }
    }

    private class UrlPartCreator extends PartCreator<UrlResource> {

        @Override
        protected void create(UrlResource urlResource, Context context) {
            try {
                JSONObject data = new JSONObject();
                data.put("UrlString", urlResource.getUrlString());
                finish(new MultipartRequest.Part("urlresource", data.toString()));
            } catch (JSONException e) {
                error("Problem creating JSONObject", e);
            }
        }
    }

    private class DropboxFilePartCreator extends PartCreator<DropboxFileResource> {

        @Override
        protected void create(DropboxFileResource file, Context context) {
            try {
                JSONObject data = new JSONObject();
                data.put("Name", file.getEntry().getName());
                data.put("FileName", file.getEntry().getPathLower());
                data.put("ContentType", FileUtil.getMimeType(file.getEntry().getName().toLowerCase()));
                finish(new MultipartRequest.Part("dropboxfileresource", data.toString()));
            } catch (JSONException e) {
                error("Problem creating JSONObject", e);
            }
        }
    }

    private class AssessmentOptionPartCreator extends PartCreator<Integer> {

        @Override
        protected void create(Integer from, Context context) {
            try {
                JSONObject data = new JSONObject();
                data.put("Id", from);
                finish(new MultipartRequest.Part("assessmentoption", data.toString()));
            } catch (JSONException e) {
                error("Problem creating JSONObject", e);
            }
        }
    }

    /**
     * Subclasses get a parsed Submission through onResponse and failures through one of the two
     * onError forms.
     */
    public abstract static class SubmissionListener implements Response.Listener<Submission>, Response.ErrorListener {

        protected abstract void onError();

        protected abstract void onError(ServerErrorResponse errorResponse);

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error.networkResponse == null || error.networkResponse.data == null) {
                onError();
                return;
            }
            try {
                String errMsg = new String(error.networkResponse.data);
                JSONObject errDetails = new JSONObject(errMsg);
                ServerErrorResponse serverErrorResponse = new ServerErrorResponse((String) errDetails.get("message"), (Integer) errDetails.get("code"));
                if (serverErrorResponse.getMessage() == null || serverErrorResponse.getCode() == null) {
                    onError();
                } else {
                    onError(serverErrorResponse);
                }
            } catch (JSONException e) {
                onError();
            }
        }


    }

    /**
     * For example, "clip.mp4" maps to "video/mp4", while "notes.pdf" is not in the table and
     * returns file.getContentType().
     */
    private String getMimeType(FileResource file) {
        String ext = FilenameUtils.getExtension(file.getFileName());
        if (mExtensionMimeMap.containsKey(ext)) {
            return mExtensionMimeMap.get(ext);
        } else {
            return file.getContentType();
        }
    }

    public void setTextEntry(String textEntry) {
        // textEntry must not be null. "\r\n" is tried before "\n", so "a\r\nb" becomes "a<br />b"
        // with one break, not two.
        mTextEntry = textEntry.replaceAll("(\r\n|\n)", "<br />");
    }

    public void setUrlCollection(Collection<UrlResource> urlCollection) {
        mUrlCollection = urlCollection;
    }

    public void setFileCollection(Collection<FileResource> fileCollection) {
        mFileCollection = fileCollection;
    }

    public void setDropboxFileCollection(Collection<DropboxFileResource> dropboxFileCollection) {
        // Throws when a non-empty collection is set while the logged-in account is the type
        // checked here; null or empty collections are always accepted.
        if (dropboxFileCollection != null && !dropboxFileCollection.isEmpty()
                && PassportApplication.getLoginAccount() == PassportApplication.Account.Purdue)
            throw new RuntimeException("DropboxFileResource Collection is being used by a Purdue user");
        mDropboxFileCollection = dropboxFileCollection;
    }

    public void setAssessmentOptions(Collection<Integer> assessmentOptions) {
        mAssessmentOptions = assessmentOptions;
    }

    public void setVideoCollection(Collection<VideoResource> videoCollection) {
        mVideoCollection = videoCollection;
    }

    /**
     * Synchronized because creators finish on background threads and may add parts to the shared
     * request at the same time.
     */
    private synchronized void addPart(MultipartRequest.Part mPart) {
        mRequest.addPart(mPart);
    }

}
