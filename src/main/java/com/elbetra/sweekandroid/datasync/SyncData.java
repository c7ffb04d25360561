/*
 * Wraps one shareable object as a row for the offline sync table. On construction it serializes
 * the object to JSON and builds a SyncObject from the object's share id and device id, the
 * operation id of the given ShareAPIType, the JSON and the current time in milliseconds. The
 * second constructor builds the same row plus a file identifier for uploads.
 */
package com.elbetra.sweekandroid.datasync;

import com.elbetra.sweekandroid.datamodels.ShareObject;
import com.elbetra.sweekandroid.datamodels.SyncObject;
import com.elbetra.sweekandroid.datasource.network.api.ShareAPIType;
import com.elbetra.sweekandroid.utils.AppUtils;

import java.util.Date;

public class SyncData<T extends ShareObject> {

    private T object;
    private ShareAPIType shareAPIType;
    private String content;
    private SyncObject syncObject;

    public SyncData(ShareAPIType shareAPIType, T object) {
        this.shareAPIType = shareAPIType;
        this.object = object;
        // Must run before the sync object is built, because both create methods read content.
        this.content = serializeObject();
        syncObject = createSyncObject();
    }

    public SyncData(ShareAPIType shareAPIType, T object, int fileIdentifier) {
        this.shareAPIType = shareAPIType;
        this.object = object;
        this.content = serializeObject();
        syncObject = createSyncObjectForFileUpload(fileIdentifier);
    }

    public SyncObject getSyncObject() {
        return syncObject;
    }

    private String serializeObject() {
        try {
            return AppUtils.convertObjToJsonString(object, object.getClass());
        } catch (Exception e) {
            // Any serialization failure is swallowed and stored as an empty string, so the row is
            // still created.
            return "";
        }
    }

    private SyncObject createSyncObject() {
        SyncObject syncObject = new SyncObject(object.getShareObjectId(),
                object.getShareObjectDeviceId(),
                shareAPIType.getShareApiId(), content,
                new Date().getTime());
        return syncObject;
    }

    private SyncObject createSyncObjectForFileUpload(int fileIdentifier) {
        SyncObject syncObject = new SyncObject(object.getShareObjectId(),
                object.getShareObjectDeviceId(),
                shareAPIType.getShareApiId(), content,
                new Date().getTime(),
                fileIdentifier);
        return syncObject;
    }
}
