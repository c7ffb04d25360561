/*
 * A queued sync operation stored in the sync_data table. Each row records which object, by
 * objectId and deviceId, which operation, the serialized payload, an optional file id, a timestamp
 * and a sync status. The value-taking constructors mark every new row as
 * MARKED_FOR_SYNC_STATUS_FLAG, and setSyncStatus moves it to one of the other flags. Instances
 * sort by timestamp and then by operationId, which gives a replay order for queued operations. The
 * ShareObject methods expose objectId and deviceId as the shared object's key.
 */
package com.elbetra.sweekandroid.datamodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.SyncDataRepository;

@DatabaseTable(tableName = "sync_data")
public class SyncObject extends ShareObject implements Comparable<SyncObject> {

    /**
     * Values stored in sync_status: 1 queued, 2 sent, 3 failed.
     */
    public static final int MARKED_FOR_SYNC_STATUS_FLAG = 1;
    public static final int SENT_TO_SERVER_STATUS_FLAG = 2;
    public static final int ERRORED_SYNC = 3;

    @DatabaseField(allowGeneratedIdInsert = true, columnName = "_id", generatedId = true, canBeNull = false, index = true)
    private int _id;
    @DatabaseField(columnName = "object_id", canBeNull = true, index = true)
    private Integer objectId;
    @DatabaseField(columnName = "object_device_id", canBeNull = false, index = true)
    private Long deviceId;
    @DatabaseField(columnName = "operation_id", canBeNull = true, index = true)
    private Integer operationId;
    @DatabaseField(columnName = "serialized_content", canBeNull = false)
    private String serializedContent;
    @DatabaseField(columnName = "file_identifier", canBeNull = true)
    private Integer fileIdentifier;
    @DatabaseField(columnName = "timestamp", canBeNull = false)
    private Long timestamp;
    @DatabaseField(columnName = "sync_status", canBeNull = false)
    private Integer syncStatus;


    /**
     * No-argument constructor that ORMLite uses to build instances when reading rows; fields are
     * then set from the columns.
     */
    public SyncObject() {

    }

    public SyncObject(Integer objectId, Long deviceId, Integer operationId, String serializedContent, Long timestamp) {
        this.objectId = objectId;
        this.deviceId = deviceId;
        this.operationId = operationId;
        this.serializedContent = serializedContent;
        this.timestamp = timestamp;
        this.syncStatus = MARKED_FOR_SYNC_STATUS_FLAG;
    }

    /**
     * Same as the five-argument constructor, but also records the id of a file the operation
     * refers to.
     */
    public SyncObject(Integer objectId, Long deviceId, Integer operationId, String serializedContent, Long timestamp, int
            fileIdentifier) {
        this.objectId = objectId;
        this.deviceId = deviceId;
        this.operationId = operationId;
        this.serializedContent = serializedContent;
        this.timestamp = timestamp;
        this.fileIdentifier = fileIdentifier;
        this.syncStatus = MARKED_FOR_SYNC_STATUS_FLAG;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getOperationId() {
        return operationId;
    }

    public void setOperationId(Integer operationId) {
        this.operationId = operationId;
    }

    public String getSerializedContent() {
        return serializedContent;
    }

    public void setSerializedContent(String serializedContent) {
        this.serializedContent = serializedContent;
    }

    public Integer getFileIdentifier() {
        return fileIdentifier;
    }

    public void setFileIdentifier(Integer fileIdentifier) {
        this.fileIdentifier = fileIdentifier;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int getItemId() {
        return _id;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return new SyncDataRepository(databaseHelper);
    }

    @Override
    public Integer getShareObjectId() {
        return objectId;
    }

    @Override
    public Long getShareObjectDeviceId() {
        return deviceId;
    }

    /**
     * Sorts ascending by timestamp. When two timestamps are equal, operationId breaks the tie. For
     * example, (100, op 2) sorts before (100, op 5), and both sort before (101, op 1).
     */
    @Override
    public int compareTo(SyncObject object) {
        if (timestamp != null && timestamp.equals(object.getTimestamp())) {
            return operationId.compareTo(object.getOperationId());
        }
        return this.timestamp.compareTo(object.getTimestamp());
    }
}
