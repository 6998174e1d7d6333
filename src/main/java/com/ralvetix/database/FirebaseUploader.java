/*
 * Runs one file upload at a time to Firebase Storage through a single shared instance. upload()
 * checks the signed-in Firebase user and fetches a token, then asks the backend to reserve space
 * and return a storage path and metadata; setUploadTask then starts a putFile task whose events
 * come back through this object's listener methods. Those listeners turn task events into start,
 * progress, pause, resume, success and failure calls on two Callbacks, a module one and a service
 * one. The public pause()/resume() calls and the onProgress/onPaused listeners coordinate through
 * the shared flags isToBePausedNext, firebasePauseInProgress, isToBeResumeNext and isPaused.
 * Callbacks must be attached before upload() for events to reach them; destroy() detaches the
 * listeners, and unsetPropertiesOnDestroy() clears per-session state.
 */
package com.ralvetix.database;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ralvetix.Callbacks;
import com.ralvetix.CustomRequest;
import com.ralvetix.Helpers.Logger;
import com.ralvetix.Helpers.OnAsyncTaskComplete;
import com.ralvetix.Helpers.SharedPreference;
import com.ralvetix.Helpers.Theme;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.Helpers.VolleySingleton;
import com.ralvetix.JsonArrayResponseRequest;
import com.ralvetix.exceptions.ServerOutOfStorageException;
import com.ralvetix.uploader.BackgroundUploadService;

import java.io.File;
import java.io.FileNotFoundException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUploader implements
        OnProgressListener<UploadTask.TaskSnapshot>,
        OnPausedListener<UploadTask.TaskSnapshot>,
        OnSuccessListener<UploadTask.TaskSnapshot>,
        OnFailureListener, OnCanceledListener {


    private static final String TAG = "FirebaseUploader";
    /**
     * Backend endpoint used to reserve space for files that are ready to upload. getInstance reads
     * it from preferences while it is null, and every instance shares it.
     */
    public static String API;
    /**
     * Holds the single instance, created once by getInstance; the context given on that first call
     * is the one kept for the life of the instance.
     */
    private static volatile FirebaseUploader INSTANCE = null;
    /**
     * Module-side listener. callFailed and callSuccess skip it while a deferred pause is pending,
     * and callFailed also skips it for ServerOutOfStorageException.
     */
    private Callbacks cModule;
    /**
     * Service-side listener, notified of every event the module gets plus failures the module is
     * spared.
     */
    private Callbacks cService;
    private StorageReference storageReference;
    private UploadTask uploadTask;
    private FileUploads activeUpload;
    private Context mCtx;
    /**
     * Uid of the user who started the previous upload. upload() fails when the signed-in user
     * differs from it, so one session cannot switch accounts part way through a queue.
     */
    private String prevUserUid = null;
    /**
     * isPaused is set by callPaused and cleared by the next reported progress. isToBeResumeNext
     * makes the next onPaused resume the task at once. finalizing is only stored and returned
     * here.
     */
    private boolean isPaused = false, isToBeResumeNext, finalizing;
    /**
     * True from an accepted uploadTask.pause() until onPaused, onSuccess or onFailure arrives. It
     * stops repeated pause requests and drops progress reports in the meantime.
     */
    private boolean firebasePauseInProgress = false;
    private String pauseNotificationMsg = "Backup Paused"; // msg shown in notification center when onPaused is called
    private Logger logger;
    /**
     * A pause requested for the next progress event. While it is set, module success and failure
     * callbacks are suppressed and callStart is skipped.
     */
    private boolean isToBePausedNext = false;
    private FirebaseAuth firebaseAuth;

    private FirebaseUploader(Context mCtx) {
        Log.d(TAG, "FirebaseUploader: constructor called");
        this.mCtx = mCtx;
        logger = Logger.getLogger(this.mCtx, TAG);
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Synchronized so that only one instance is built. API is read from preferences until it holds
     * a url. A stored "default" means the library was never initialised, and this throws.
     */
    public static synchronized FirebaseUploader getInstance(Context context) throws Exception {
        if (API == null) {
            SharedPreference sharedPreference = new SharedPreference(context);
            API = sharedPreference.getString("url");
            if (API.equals("default")) {
                Logger.getLogger(context, TAG).log("firebase getInstance: FirebaseUploader couldn't initialized correctly");
                API = null;
                throw new Exception("Looks like you forgot to inilialize");
            }
        }
        if (INSTANCE == null) {
            INSTANCE = new FirebaseUploader(context);
        }
        return INSTANCE;
    }

    /**
     * Does nothing without a context, and recreates the logger if it was lost.
     */
    public void log(String msg) {
        if (mCtx == null)
            return;
        if (logger == null)
            logger = Logger.getLogger(mCtx, TAG);
        logger.log(msg);
    }

    /**
     * Resets only the per-session pause and user state; the callbacks, context and storage
     * reference are kept, and task listeners are removed separately by destroy().
     */
    public void unsetPropertiesOnDestroy() {
        prevUserUid = null;
        uploadTask = null;
        activeUpload = null;
        isPaused = false;
        pauseNotificationMsg = "Backup Paused";
        isToBePausedNext = false;
        isToBeResumeNext = false;
        firebasePauseInProgress = false;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public FileUploads getActiveUpload() {
        return activeUpload;
    }

    /**
     * The task has ended, so no pause can still be in flight.
     */
    @Override
    public void onFailure(@NonNull Exception e) {
        firebasePauseInProgress = false;
        Log.d(TAG, "onFailure: " + e.toString());
        callFailed(e);
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        Log.d(TAG, "onSuccess: ");
        firebasePauseInProgress = false;
        callSuccess();
    }

    public void cancelUpload() {
        if (uploadTask != null)
            uploadTask.cancel();
    }

    /**
     * Cancellation, for example from cancelUpload, is reported through the same failure path with
     * the message "User Logged Out".
     */
    @Override
    public void onCanceled() {
        try {
            callFailed(new Exception("User Logged Out"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both pending flags are cleared first. If a resume was asked for while the pause was in
     * flight, the task is resumed here and callbacks never hear of that pause.
     */
    @Override
    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
        isToBePausedNext = false;
        firebasePauseInProgress = false;
        Log.d(TAG, "onPaused: ");
        if (isToBeResumeNext) {
            if (Utils.isNotNull(uploadTask)) {
                uploadTask.resume();
            }
            isToBeResumeNext = false;
            return;
        }
        callPaused(true, pauseNotificationMsg);
    }

    /**
     * Progress events are also where a deferred pause takes effect: the database row is marked
     * paused with reason "manual" (once), the pause is requested, and no progress is reported.
     * Events arriving while that pause is in flight are dropped.
     */
    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        if (isToBePausedNext && !firebasePauseInProgress) {
            Log.d(TAG, "upload: paused cld");
            if (Utils.isNotNull(uploadTask)) {
                if (Utils.isNotNull(activeUpload))
                    if (activeUpload.getStatus() == null || !activeUpload.getStatus().equals("paused")) {
                        activeUpload.setStatus("paused");
                        activeUpload.setPauseReason("manual");
                        activeUpload.update(mCtx);
                    }
                firebasePauseInProgress = uploadTask.pause();
            }
            return;
        } else if (firebasePauseInProgress) {
            return;
        }
        // For example, 2,500,000 of 10,000,000 bytes gives 25.0, which rounds to 25.
        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
        int iprogress = (int) Math.round(progress);
        Log.d(TAG, "onProgress: " + iprogress);
        // The first progress after a pause means the task is running again, so observers get a
        // resume before the progress value.
        if (isPaused) {
            isToBeResumeNext = false;
            callResume();
            this.isPaused = false;
        }
        callProgress(iprogress);
    }

    public UploadTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    /**
     * A stored "fs-token" preference is used when present and not "default", and is passed with
     * true so the request body keys it as fsToken. Otherwise a fresh Firebase ID token is forced
     * and passed with false. If fetching the token fails, the failure goes to callFailed and the
     * listener is never called.
     */
    public void getFirebaseUploadToken(@NotNull FirebaseUser firebaseUser,
                                       @NotNull final OnTokenFetchedListener listener) {
        SharedPreference sharedPreference = new SharedPreference(mCtx);
        String fsToken = sharedPreference.getString("fs-token");
        if (fsToken != null && !fsToken.equals("default")) {
            listener.onTokenFetched(true, fsToken);
            return;
        }

        firebaseUser
                .getIdToken(true)
                .addOnSuccessListener(taskResult -> listener.onTokenFetched(false, taskResult.getToken()))
                .addOnFailureListener(e -> callFailed(e));
    }

    /**
     * Returns this at once; the reservation and task start happen later in callbacks. Failures are
     * reported through callFailed, not thrown.
     */
    public FirebaseUploader upload(final FileUploads fileUpload) {

        this.activeUpload = fileUpload;

        // A deferred pause is dropped when this file is being retried after a network-type
        // failure, so the retry actually runs; the file's flag is then cleared so the exemption
        // applies only once.
        if (isToBePausedNext)
            if (fileUpload.isByException()) {
                isToBePausedNext = false;
            }
        fileUpload.setByException(false);

        storageReference = FirebaseStorage.getInstance().getReference();

        final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            callFailed(new Exception("firebase user is null"));
            return this;
        }

        // Compares against the uid saved by the last call, so the first call of a session always
        // passes.
        if (prevUserUid != null) {
            if (!firebaseAuth.getCurrentUser().getUid().equals(prevUserUid)) {
                callFailed(new Exception("firebase user has been changed"));
                return this;
            }
        }

        prevUserUid = firebaseAuth.getCurrentUser().getUid();

        // A file whose space is already reserved keeps its stored path and metadata, so both the
        // token fetch and the server call are skipped.
        if (fileUpload.isSpaceReserved()) {
            Log.d(TAG, "upload: space already reserved");
            setUploadTask(fileUpload);
            return this;
        }


        /*Get firebase upload token */
        getFirebaseUploadToken(firebaseUser, (isFsToken, tokVal) -> {

            // Files not ready yet go to the upload-request URL; that request's response handler
            // reserves space and starts the task.
            if (!fileUpload.isReadyToUpload()) {

                JsonArrayResponseRequest jsonUploadRequest = getJSONUploadRequest(Utils.getUploadRequestUrl(mCtx), tokVal, isFsToken, fileUpload);
                VolleySingleton.getInstance(mCtx).addToRequestQueue(jsonUploadRequest);
                return;
            } else {
                // Ready files are posted to API, with the token keyed by createJSONObject.
                final JSONObject jsonObject = createJSONObject(fileUpload, tokVal, isFsToken);

                if (!fileUpload.isSpaceReserved()) {

                    final CustomRequest request = new CustomRequest(Request.Method.POST, API, jsonObject.toString(), response -> {
                        try {
                            // An error code of "uploader/limit-exceeds" becomes
                            // ServerOutOfStorageException, which callFailed passes to the service
                            // callback but not the module one.
                            if (response.has("error")) {
                                String msg = response.getJSONObject("error").getString("message");
                                Exception e = null;
                                String eCode = response.getJSONObject("error").getString("code");
                                if (eCode.equals("uploader/limit-exceeds")) {
                                    e = new ServerOutOfStorageException(msg);
                                } else e = new Exception(msg);
                                callFailed(e);
                                return;
                            }

                            // save the token sent from server
                            if (response.has("token"))
                                fileUpload.setAuthToken(response.getString("token"));
                            // Path, metadata and the reserved mark are saved to the row before the
                            // task starts, so a later upload() of the same row takes the reserved
                            // shortcut.
                            fileUpload.setPath(response.getString("path"));
                            fileUpload.setMetadataAsString(response.getString("customMetadata"));
                            fileUpload.setSpaceReserved(1);
                            fileUpload.update(mCtx);
                            setUploadTask(fileUpload);


                        } catch (JSONException e) {
                            log("JSON Exception in " + API + ": error: " + e);
                            callFailed(e);
                            e.printStackTrace();
                        }
                    }, error -> {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        callFailed(error);
                    });

                    VolleySingleton.getInstance(mCtx).addToRequestQueue(request);

                } else {

                    setUploadTask(fileUpload);

                }

            }

        });

        return this;


    }

    private void setUploadTask(final FileUploads fileUploads) {
        Uri uri = fileUploads.getUriAsUri();
        StorageMetadata storageMetadata = fileUploads.getMetadataAsStorageMetadata();

        final String uriString = uri.toString();
        String fileName = uriString.startsWith("file://") ? uriString.replace("file://", "") : uriString;

        File file = new File(fileName);
        if (!file.exists()) {
            callFailed(new FileNotFoundException(fileName + " doesn't exist"));
            return;
        }

        Uri file_uri = Uri.fromFile(file);

        if (storageMetadata == null)
            uploadTask = storageReference.child(fileUploads.getPath()).putFile(file_uri);
        else
            uploadTask = storageReference.child(fileUploads.getPath()).putFile(file_uri, storageMetadata);

        // Start is not announced while a pause is pending, because the first progress event will
        // pause the task.
        if (!isToBePausedNext)
            callStart();
        if (uploadTask == null)
            return;
        // This object is the listener for every event type, so the overrides above receive all of
        // this task's events.
        uploadTask
                .addOnSuccessListener(this)
                .addOnProgressListener(this)
                .addOnPausedListener(this)
                .addOnFailureListener(this)
                .addOnCanceledListener(this);
    }


    /**
     * A StorageException with HTTP result code 0, meaning no HTTP status was received, is treated
     * as a pause instead of a failure. Network-type errors mark the active upload byException,
     * which upload() checks on retry.
     */
    private void callFailed(@NotNull Exception e) {
        if (e instanceof StorageException) {
            StorageException storageException = (StorageException) e;
            if (storageException.getHttpResultCode() == 0) {
                callPaused(true, pauseNotificationMsg);
                return;
            }
        }

        if (activeUpload != null)
            activeUpload.setByException(e instanceof NoConnectionError || e instanceof FirebaseNetworkException);
        final FileUploads task = activeUpload;

        if (cService != null)
            cService.onFailure(e, task);

        if (cModule != null && !isToBePausedNext) {
            if (!(e instanceof ServerOutOfStorageException))
                cModule.onFailure(e, task);
        }
    }

    /**
     * The service is always told of success; the module is told only when no deferred pause is
     * pending.
     */
    private void callSuccess() {
        Log.d(TAG, "callSuccess() called");
        final FileUploads task = this.activeUpload;
        if (this.cService != null)
            cService.onSuccess(task);
        if (this.cModule != null) {
            if (!isToBePausedNext)
                this.cModule.onSuccess(task);
        }
    }

    /**
     * Queued notifications go to the module only.
     */
    public void callQueued(FileUploads... fileUploads) {
        if (this.cModule != null) {
            cModule.onQueued(fileUploads);
        }
    }

    /**
     * Lets outside code report a failure to the module without going through the service callback.
     */
    public void callFailForModule(Exception e, FileUploads task) {
        if (this.cModule != null) {
            cModule.onFailure(e, task);
        }
    }

    private void callStart() {
        final FileUploads task = this.activeUpload;

        if (this.cService != null)
            cService.onStart(task);

        if (this.cModule != null)
            cModule.onStart(task);
    }

    private void callProgress(int progress) {
        final FileUploads task = this.activeUpload;

        if (this.cService != null)
            cService.onProgress(progress, task);

        if (this.cModule != null)
            cModule.onProgress(progress, task);
    }

    /**
     * Marks the uploader paused so the next progress report triggers callResume. Both callbacks
     * receive true for the notify flag whatever is passed in.
     */
    private void callPaused(boolean shouldNotify, @Nullable String message) {
        this.isPaused = true;

        final FileUploads task = this.activeUpload;

        if (cService != null)
            cService.onPaused(true, message, task);

        if (cModule != null)
            cModule.onPaused(true, message, task);
    }

    private void callResume() {
        final FileUploads task = this.activeUpload;
        if (cService != null)
            cService.onResumed(true, task);
        if (cModule != null)
            cModule.onResumed(true, task);
    }

    /**
     * Notifies the module first, then the service.
     */
    public void callOnAdded() {
        if (this.cModule != null) {
            this.cModule.onAdded();
        }

        if (this.cService != null) {
            this.cService.onAdded();
        }
    }

    /**
     * Builds {data, context: {token or fsToken, optional versionData}, skipUploadToken: true}. On
     * a JSONException it logs the error and returns whatever was filled in so far.
     */
    private JSONObject createJSONObject(@NotNull FileUploads upload, @NotNull String token, boolean isFsToken) {

        final JSONObject jsonObject = new JSONObject();
        final JSONObject uploadObject = upload.getJSON();
        final JSONObject contextObj = new JSONObject();

        String tokenKey = isFsToken ? "fsToken" : "token";

        try {
            contextObj.put(tokenKey, token);

            JSONObject versionData = Theme.getInstance().getVersionData();
            if (versionData != null) {
                contextObj.put("versionData", versionData);
            }

            jsonObject.put("data", uploadObject);
            jsonObject.put("context", contextObj);
            jsonObject.put("skipUploadToken", true);

        } catch (JSONException e) {
            log("createJSONObject JSONException: " + e);
            e.printStackTrace();
        }
        return jsonObject;

    }


    /**
     * Returns false when there is no task (callbacks are still told of the pause) or when Firebase
     * refuses the pause. When the task is already paused, the device is offline, or a pause is in
     * flight, callbacks are told directly and true is returned.
     */
    public boolean pause(String notificationMessage) {
        this.pauseNotificationMsg = notificationMessage;
        isToBeResumeNext = false;

        if (uploadTask == null) {
            callPaused(true, pauseNotificationMsg);
            return false;
        }
        if (!uploadTask.isPaused() && Utils.isConnected(mCtx) && !firebasePauseInProgress) {
            firebasePauseInProgress = uploadTask.pause();
            return firebasePauseInProgress;
        }

        callPaused(true, pauseNotificationMsg);
        return true;
    }


    public boolean isToBeResumeNext() {
        return isToBeResumeNext;
    }

    public void setToBeResumeNext(boolean toBeResumeNext) {
        isToBeResumeNext = toBeResumeNext;
    }

    /**
     * Clears any deferred pause. With a live task it returns the task's own resume result. With no
     * task and no tracked upload, a background thread requeues the first paused row whose reason
     * is null, "null" or "manual" and starts the upload service; false is returned in that case.
     */
    public boolean resume() {
        isToBePausedNext = false;
        if (Utils.isNotNull(uploadTask)) {
            return uploadTask.resume();
        }
        if (!isResumable()) {
            new Thread(() -> {
                AppDatabase appDatabase = AppDatabase.getAppDatabase(mCtx);

                for (FileUploads upload : appDatabase
                        .getFileUploadDAO()
                        .getAllFileUploadsWithStatusNonObservable("paused")) {
                    if (upload.getPauseReason() == null
                            || upload.getPauseReason().equals("null")
                            || upload.getPauseReason().equals("manual")) {

                        activeUpload = upload;
                        activeUpload.setStatus("queued");
                        activeUpload.setPauseReason("");
                        activeUpload.update(mCtx);
                        BackgroundUploadService.start(mCtx);
                        break;
                    }
                }

            }).start();

        }
        return false;
    }


    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    /**
     * Detaches this object from the task, so a task left running stops calling into the shared
     * instance.
     */
    public void destroy() {
        if (Utils.isNotNull(uploadTask)) {
            uploadTask
                    .removeOnSuccessListener(this)
                    .removeOnFailureListener(this)
                    .removeOnProgressListener(this)
                    .removeOnPausedListener(this)
                    .removeOnCanceledListener(this);
        }
    }

    public FirebaseUploader addModuleCallback(@NonNull Callbacks callback) {
        this.cModule = callback;
        return this;
    }

    /**
     * Posts the resource id and error text to the base URL plus "/metadata/errorInUpload" using a
     * fresh access token. With no base URL it returns silently, and the listener runs only after a
     * successful response.
     */
    public void markUploadFailOnServer(String resourceId, String uploadError, @NotNull OnAsyncTaskComplete listener) {

        try {

            JSONObject data = new JSONObject();
            data.put("resourceId", resourceId);
            data.put("upload_error", uploadError);

            final String baseUrl = Utils.getBaseUrl(mCtx);
            if (baseUrl == null)
                return;
            final String url = baseUrl + "/metadata/errorInUpload";


            firebaseAuth
                    .getAccessToken(true)
                    .addOnSuccessListener(getTokenResult -> {
                        final String token = getTokenResult.getToken();

                        JSONObject request = Utils.createRequestData(token, data);
                        if (request == null)
                            return;
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, request, response -> {
                            listener.onTaskComplete();
                            Log.d(TAG, "resource: " + resourceId + " has been marked failed");
                        }, Throwable::printStackTrace);

                        VolleySingleton.getInstance(mCtx).addToRequestQueue(jsonObjectRequest);
                    })
                    .addOnFailureListener(e -> Log.d(TAG, "markUploadFailOnServer: " + e));

        } catch (Exception e) {
            log("markUploadFailOnServer: " + e);
            e.printStackTrace();
        }

    }

    /**
     * An error with code 6 is tolerated and processing continues; any other error is thrown. The
     * server's path, metadata and reserved state are saved before the out-of-space check, so the
     * row reflects the answer even when it then throws.
     */
    private void handleResponse(final Context ctx, JSONObject response, FileUploads fileUploads) throws Exception {
        if (fileUploads == null)
            throw new NullPointerException("Fileupload is null");

        if (response.has("error")) {
            if (!response.getJSONObject("error").has("code") || response.getJSONObject("error").getInt("code") != 6)
                throw new Exception(response.getString("error"));
        }

        int spaceReserved = response.getBoolean("spaceReserved") ? 1 : 0;
        String path = response.getString("path");
        JSONObject customMetdata = response.getJSONObject("customMetadata");

        fileUploads.setMetadata(customMetdata.toString());
        fileUploads.setSpaceReserved(spaceReserved);
        fileUploads.setPath(path);
        fileUploads.update(ctx);

        if (spaceReserved != 1) {
            throw new ServerOutOfStorageException("Not enough free space");
        }
    }

    /**
     * Wraps the single upload in an array, the shape the upload-request endpoint expects.
     */
    private JSONArray createDataArray(Context context, FileUploads fileUploads) {
        JSONArray dataArray = new JSONArray();
        dataArray.put(fileUploads.getJSONWithDeviceId(context));
        return dataArray;
    }

    /**
     * Posts the data array and token context. The response's first object goes through
     * handleResponse, and the task is started only if that does not throw; every error is sent to
     * callFailed.
     */
    private JsonArrayResponseRequest getJSONUploadRequest(final String url, final String token,
                                                          final boolean isFsToken, final FileUploads fileUploads) {

        JSONObject jsonObject = new JSONObject();
        JSONObject contextObj = new JSONObject();

        String tokenKey = isFsToken ? "fsToken" : "token";
        try {
            contextObj.put(tokenKey, token);

            JSONObject versionData = Theme.getInstance().getVersionData();
            if (versionData != null) {
                contextObj.put("versionData", versionData);
            }

            jsonObject.put("data", createDataArray(mCtx, fileUploads));
            jsonObject.put("context", contextObj);
            jsonObject.put("skipUploadToken", true);
        } catch (Exception e) {
            // A failure while building the body is reported here, but the request is still
            // returned with the fields filled in so far.
            log("getJSONUploadRequest: " + e);
            callFailed(e);
        }

        return new JsonArrayResponseRequest(Request.Method.POST, url, jsonObject.toString(), response -> {

            if (response == null) {
                callFailed(new Exception("Response in null"));
                return;
            }
            try {
                JSONObject resp = response.getJSONObject(0);
                handleResponse(mCtx, resp, fileUploads);
                setUploadTask(fileUploads);

            } catch (Exception e) {
                callFailed(e);
            }
        }, error -> {
            callFailed(error);
        });

    }

    public void addServiceCallback(@NonNull Callbacks callback) {
        this.cService = callback;
    }

    /**
     * True while an upload is tracked; resume() uses false as its cue to look for paused rows in
     * the database.
     */
    public boolean isResumable() {
        return activeUpload != null;
    }

    public boolean isToBePausedNext() {
        return this.isToBePausedNext;
    }

    /**
     * A pause set here takes effect on the task's next progress event rather than at once.
     */
    public void setIsToBePaused(boolean isToBePausedNext) {
        this.isToBePausedNext = isToBePausedNext;
    }

    public void setActiveUpload(FileUploads activeUpload) {
        this.activeUpload = activeUpload;
    }

    public Callbacks getcModule() {
        return cModule;
    }

    public void setcModule(Callbacks cModule) {
        this.cModule = cModule;
    }

    public Callbacks getcService() {
        return cService;
    }

    public void setcService(Callbacks cService) {
        this.cService = cService;
    }

    public boolean isFinalizing() {
        return finalizing;
    }

    public void setFinalizing(boolean finalizing) {
        this.finalizing = finalizing;
    }

}
