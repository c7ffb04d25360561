/*
 * Queues shareable objects in a local sync table and later replays the queued rows against the
 * remote API. Instances from the ShareAPIType factories write rows: each save wraps the object in
 * SyncData and inserts its SyncObject. Instances from createPrepareSync hold a context and auth
 * token and drive the replay: getAllSyncData loads the rows, syncItems sorts them and sends the
 * first, and the request callbacks delete or mark their row and then call syncNext to send the
 * following one, so requests go out one after another. stopSync ends the chain at the next check.
 */
package com.elbetra.sweekandroid.datasync;

import android.content.Context;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Event;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.ShareObject;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.SyncObject;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.UploadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

public class Synchronizer<T extends ShareObject> {

    /**
     * Rebuilt on every save call; only the latest wrapped object is kept.
     */
    private SyncData<T> syncData;

    private Context context;
    private DbOperationListener dbOperationListener;
    private LocalDataRepository localDataRepository;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private ShareAPIType shareAPIType;
    /**
     * Index into syncObjects of the row being replayed; syncItems sends index 0 directly and
     * syncNext increments before sending.
     */
    private int nextSyncPosition;
    private List<SyncObject> syncObjects;
    /**
     * Read once in the context constructors; the ShareAPIType constructor leaves it null, and the
     * replay handlers refetch it only when a context is present.
     */
    private String token;
    /**
     * Set by stopSync and checked before each request and in syncNext; no method here clears it,
     * so a stopped instance stays stopped.
     */
    private boolean isSyncStopped;

    /**
     * Replay-side constructor: gets both repositories from Koin and reads the auth token once;
     * shareAPIType stays null, and SyncData reads it, so saving rows needs an instance from a
     * ShareAPIType factory.
     */
    private Synchronizer(Context context, DbOperationListener dbOperationListener) {
        this.context = context;
        this.dbOperationListener = dbOperationListener;
        nextSyncPosition = 0;
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
        token = AuthUtils.Companion.getInstance().getTokenString(context);
    }

    private Synchronizer(Context context) {
        this.context = context;
        nextSyncPosition = 0;
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
        token = AuthUtils.Companion.getInstance().getTokenString(context);
    }

    /**
     * Write-side constructor: no context, token or listener, so inserts made through these
     * instances pass a null dbOperationListener.
     */
    private Synchronizer(ShareAPIType shareAPIType) {
        this.shareAPIType = shareAPIType;
        nextSyncPosition = 0;
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
    }

    public static Synchronizer<Story> createStoryPostSync() {
        return new Synchronizer<>(ShareAPIType.CREATE_STORY);

    }

    public static Synchronizer<UserFileItem> createStoryCoverUploadSync() {
        return new Synchronizer<>(ShareAPIType.UPLOAD_COVER_IMAGE);

    }

    public static Synchronizer<UserFileItem> createStoryCoverDeleteSync() {
        return new Synchronizer<>(ShareAPIType.DELETE_COVER_IMAGE);
    }

    public static Synchronizer<Story> createStoryUpdateSync() {
        return new Synchronizer<>(ShareAPIType.UPDATE_STORY);
    }

    public static Synchronizer<Chapter> createChapterPostSync() {
        return new Synchronizer<>(ShareAPIType.CREATE_CHAPTER);
    }

    public static Synchronizer<Chapter> createChapterUpdateSync() {
        return new Synchronizer<>(ShareAPIType.UPDATE_CHAPTER);
    }

    public static Synchronizer<ObjectCompositeKey> deleteChapterSync() {
        return new Synchronizer<>(ShareAPIType.DELETE_CHAPTER);
    }

    public static Synchronizer<ObjectCompositeKey> deleteStorySync() {
        return new Synchronizer<>(ShareAPIType.DELETE_STORY);
    }


    public static Synchronizer<LibraryItem> addStoryToLibSync() {
        return new Synchronizer<>(ShareAPIType.ADD_STORY_TO_LIBRARY);
    }

    public static Synchronizer<LibraryItem> updateLibSync() {
        return new Synchronizer<>(ShareAPIType.UPDATE_LIBRARY_ITEM);
    }

    public static Synchronizer<LibraryItem> removeStoryFromLibSync() {
        return new Synchronizer<>(ShareAPIType.REMOVE_STORY_FROM_LIBRARY);
    }

    public static Synchronizer<Event> postEvent() {
        return new Synchronizer<>(ShareAPIType.POST_EVENT);
    }

    public static Synchronizer<SyncObject> createPrepareSync(Context context, DbOperationListener dbOperationListener) {
        return new Synchronizer<>(context, dbOperationListener);
    }

    /**
     * Without a listener, the first getAllSyncData overload and every row delete or update from
     * this instance pass a null dbOperationListener.
     */
    public static Synchronizer<SyncObject> createPrepareSync(Context context) {
        return new Synchronizer<>(context);
    }

    public static Synchronizer<Profile> createProfileUpdateSync() {
        return new Synchronizer<>(ShareAPIType.UPDATE_PROFILE);
    }

    public static Synchronizer<User> createUserUpdateSync() {
        return new Synchronizer<>(ShareAPIType.UPDATE_USER);
    }

    public static Synchronizer<ShareStoryInteractionObject> uploadStoryInteractionSync() {
        return new Synchronizer<>(ShareAPIType.STORY_INTERACTION);
    }

    /**
     * Serializes the object and inserts one new sync row stamped with the current time; the insert
     * result goes to dbOperationListener.
     */
    public void saveEntryInSyncTable(T object) {
        this.syncData = new SyncData<>(shareAPIType, object);
        if (this.syncData != null) {
            DbInsertObj dbInsertObj = new DbInsertObj(syncData.getSyncObject());
            localDataRepository.makeDbInsert(dbInsertObj, dbOperationListener);
        }
    }

    /**
     * Same as above, but the row also stores fileIdentifier, which uploadFile later uses as the
     * file name to look up.
     */
    public void saveEntryInSyncTable(T object, int fileIdentifier) {
        this.syncData = new SyncData<>(shareAPIType, object, fileIdentifier);
        if (this.syncData != null) {
            DbInsertObj dbInsertObj = new DbInsertObj(syncData.getSyncObject());
            localDataRepository.makeDbInsert(dbInsertObj, dbOperationListener);
        }
    }

    /**
     * Queries the whole sync table, passing the timestamp column name to the query; results go to
     * the listener given at construction, and syncItems takes the resulting list.
     */
    public void getAllSyncData() {
        QueryParam queryParam = new QueryParam(null, null, "timestamp", null, RepositoryType.SYNC_DATA_TYPE);
        localDataRepository.makeDbQuery(queryParam, dbOperationListener);
    }

    /**
     * Same query with a caller-supplied listener, for instances created without one.
     */
    public void getAllSyncData(DbOperationListener<SyncObject> dbOperationListener) {
        QueryParam queryParam = new QueryParam(null, null, "timestamp", null, RepositoryType.SYNC_DATA_TYPE);
        localDataRepository.makeDbQuery(queryParam, dbOperationListener);
    }

    public void syncItems(List<SyncObject> syncObjects) {
        // Null or empty input does nothing, so no request is made. The list is kept and sorted in
        // place by SyncObject's natural ordering before its first row is sent; later rows are
        // started from the request callbacks through syncNext.
        if (syncObjects != null && !syncObjects.isEmpty()) {
            this.syncObjects = syncObjects;
            // sort
            Collections.sort(this.syncObjects);

            // start iterating
            syncItem(this.syncObjects.get(0));
        }

    }

    /**
     * Batch-deletes the given rows with no listener, so the caller gets no completion callback;
     * null or empty lists are ignored.
     */
    public void cleanupSynchronizedItems(List<SyncObject> syncObjects) {
        if (syncObjects != null && !syncObjects.isEmpty()) {
            DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObjects);
            localDataRepository.makeDbDelete(dbDeleteObj, null);
        }
    }

    /**
     * Moves on only while not stopped and online; otherwise the run ends. Example: with three
     * rows, after row 0 finishes the position becomes 1 and row 1 is sent; after row 2 it becomes
     * 3 and nothing more is sent.
     */
    private void syncNext() {
        if (!this.isSyncStopped && AppUtils.haveNetworkConnection(context)) {
            nextSyncPosition++;
            if (nextSyncPosition < syncObjects.size()) {
                syncItem(syncObjects.get(nextSyncPosition));
            }
        }
    }

    /**
     * Routes a row by its stored operation id: cover uploads, cover deletes and user updates have
     * their own handlers, and every other operation id goes through the generic shareContent call.
     */
    public void syncItem(SyncObject syncObject) {
        if (syncObject.getOperationId() == ShareAPIType.UPLOAD_COVER_IMAGE.getShareApiId()) {
            uploadFile(syncObject);
        } else if (syncObject.getOperationId() == ShareAPIType.DELETE_COVER_IMAGE.getShareApiId()) {
            deleteFile(syncObject);
        }else if (syncObject.getOperationId() == ShareAPIType.UPDATE_USER.getShareApiId()) {
            updateUser(syncObject);
        } else {
            shareContent(syncObject, false);
        }
    }

    /**
     * A request already sent still completes and its callback still changes the row, but the
     * syncNext it calls then sends nothing.
     */
    public void stopSync() {
        this.nextSyncPosition = 0;
        this.isSyncStopped = true;
    }

    /**
     * Checks neither network nor the stop flag and does not refetch the token; the row is deleted
     * on success, on failure and when no file is found, so each upload row is attempted at most
     * once.
     */
    private void uploadFile(SyncObject syncObject) {
        // The file is named by the row's fileIdentifier, e.g. identifier 42 means a file named 42,
        // looked for first in the covers folder and then in the profile images folder.
        File file = new File(AppUtils.getStorageDeviceCoversFolder(this.context).getAbsolutePath(), String.valueOf(syncObject.getFileIdentifier()));
        if(!file.exists()){
            //try another location
            file = new File(AppUtils.getStorageDeviceProfileImagesFolder(this.context).getAbsolutePath(), String.valueOf(syncObject.getFileIdentifier()));
        }
        if (file.exists()) {
            retrofitRemoteDataRepository.shareImageContent(token, syncObject.getSerializedContent(), file,
                    new UploadImageRequestListener() {
                @Override
                public void onRequestFailed(Throwable error) {
                    SLog.d(getClass().getName(), "Upload Image failed");
                    error.printStackTrace();
                    // remove item from db
                    DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                    localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                    syncNext();
                }

                @Override
                public void onRequestSuccess(UserFileItem mediaItem) {
                    SLog.d(getClass().getName(), "Upload Image success");

                    // remove item from db
                    DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                    localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                    syncNext();
                }
            });
        } else {
            // remove item from db
            DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
            localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
            syncNext();
        }
    }
    /**
     * Asks the server to delete the image named by the row's object id and device id. When offline
     * or stopped it returns without calling syncNext, which ends the run; when no token can be
     * obtained it skips to the next row and leaves this one queued.
     */
    private void deleteFile(SyncObject syncObject) {
        if (AppUtils.haveNetworkConnection(context) && !this.isSyncStopped) {
            if (token == null && context != null) {
                token = AuthUtils.Companion.getInstance().getTokenString(context);
            }
            if (token != null) {
                retrofitRemoteDataRepository.deleteImage(token, syncObject.getObjectId(), syncObject.getDeviceId(), new ShareRequestListener(retrofitRemoteDataRepository, context, false) {
                    @Override
                    public void onRequestFailure(PostResult error) {
                        // Sync status 3 marks a row that has already failed once: the first
                        // failure stores 3 and keeps the row for a later run, the second deletes
                        // it, so each row gets two attempts before being dropped.
                        if (syncObject.getSyncStatus() == 3) {
                            //item already failed before - remove it from db
                            DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                            localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                        } else {
                            // update the sync status column
                            syncObject.setSyncStatus(3); // this will set the sync status to a reserved value 3
                            DbUpdateObj dbUpdateObj = new DbUpdateObj(syncObject);
                            localDataRepository.makeDbUpdate(dbUpdateObj, dbOperationListener);
                        }

                        syncNext();
                    }

                    @Override
                    public void onRequestSuccess(PostResult responseMessage) {
                        SLog.d(getClass().getName(), responseMessage.getMessage());

                        // remove item from db
                        DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                        localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                        syncNext();
                    }

                    // Empty, so on this path no row change is made and syncNext is not called from
                    // here.
                    @Override
                    public void onReauthorizedRetry() {
                    }
                });
            } else {
                // Still no token after refetching: skip this row, leaving it in the table.
                syncNext();
            }
        }
    }


    /**
     * Sends the user stored as JSON in the row. As in deleteFile, being offline or stopped ends
     * the run without calling syncNext.
     */
    private void updateUser(SyncObject syncObject) {
        if (AppUtils.haveNetworkConnection(context) && !this.isSyncStopped) {
            if (token == null && context != null) {
                token = AuthUtils.Companion.getInstance().getTokenString(context);
            }
            // Deserialized before the request so the success callback can store the same user's
            // details locally.
            User user = (User) AppUtils.convertJsonToObjString(syncObject.getSerializedContent(),User.class);
            if (token != null) {
                retrofitRemoteDataRepository.updateUser(token, user,new PostUserRequestListener() {
                    @Override
                    public void onRequestFailed(Throwable errorMessage) {
                        errorMessage.printStackTrace();
                        // Same two-attempt rule as in deleteFile, using sync status 3 as the
                        // failed-once mark.
                        if (syncObject.getSyncStatus() == 3) {
                            //item already failed before - remove it from db
                            DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                            localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                        } else {
                            // update the sync status column
                            syncObject.setSyncStatus(3); // this will set the sync status to a reserved value 3
                            DbUpdateObj dbUpdateObj = new DbUpdateObj(syncObject);
                            localDataRepository.makeDbUpdate(dbUpdateObj, dbOperationListener);
                        }

                        syncNext();
                    }

                    @Override
                    public void onRequestSuccess(UserPostResult postResult) {
                        // A null result leaves the row queued and does not call syncNext; a
                        // non-null result deletes the row whether or not it reports an error, so
                        // server-side errors are logged and not retried.
                        if (postResult != null) {
                            // report error
                            if (postResult.isError()) {
                                SLog.d(getClass().getName(), postResult.getDescription());
                            } else {
                                // Only on a non-error result are the new credentials saved and a
                                // RefreshContentEvent posted on the default EventBus for its
                                // subscribers.
                                if (user != null) {
                                    AuthUtils.Companion.getInstance().saveUserCredentials(context,user.getEmail(),user.getPassword(),
                                            user.getUsername(),user.getServerId(),user.getDateOfBirth(),user.getGender(),user.getHomeAddress(),
                                            user.getReadLanguage());
                                    //refresh data
                                    EventBus.getDefault().post(new RefreshContentEvent());
                                }
                            }
                            SLog.d(getClass().getName(), "Updated user successfully");

                            // remove item from db
                            DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                            localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                            syncNext();
                        }
                    }
                });
            } else {
                syncNext();
            }
        }
    }

    /**
     * Generic path: posts the row's operation id, JSON content and timestamp to the server.
     * wasReauthorized is false on the first call and true on the single retry after
     * reauthorization.
     */
    private void shareContent(SyncObject syncObject, boolean wasReauthorized) {
        if (AppUtils.haveNetworkConnection(context) && !this.isSyncStopped) {
            if (token == null && context != null) {
                token = AuthUtils.Companion.getInstance().getTokenString(context);
            }
            // If the token is still null, neither a request nor syncNext follows, so the run stops
            // here with the row still queued.
            if (token != null) {
                retrofitRemoteDataRepository.shareContent(token, syncObject.getOperationId(), syncObject.getSerializedContent(),
                        syncObject.getTimestamp(),new ShareRequestListener(retrofitRemoteDataRepository, context, false) {
                    @Override
                    public void onRequestFailure(PostResult error) {
                        // Same two-attempt rule as in deleteFile: first failure stores status 3,
                        // second failure deletes the row.
                        if (syncObject.getSyncStatus() == 3) {
                            //item already failed before - remove it from db
                            DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                            localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                        } else {
                            // update the sync status column
                            syncObject.setSyncStatus(3); // this will set the sync status to a reserved value 3
                            DbUpdateObj dbUpdateObj = new DbUpdateObj(syncObject);
                            localDataRepository.makeDbUpdate(dbUpdateObj, dbOperationListener);
                        }

                        syncNext();
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        // One retry per row after reauthorization: the first signal resends with
                        // wasReauthorized true, a second moves to the next row and leaves this one
                        // unchanged.
                        if(wasReauthorized){
                            syncNext();
                        } else {
                            shareContent(syncObject, true);
                        }
                    }

                    @Override
                    public void onRequestSuccess(PostResult responseMessage) {
                        // remove item from db
                        DbDeleteObj dbDeleteObj = new DbDeleteObj(syncObject);
                        // Success removes the row so no later run replays it.
                        localDataRepository.makeDbDelete(dbDeleteObj, dbOperationListener);
                        syncNext();
                    }
                });
            }
        } else {
            // Offline or stopped: syncNext rechecks the same conditions, so it sends nothing and
            // the run ends with this row still queued.
            syncNext();
        }
    }
}
