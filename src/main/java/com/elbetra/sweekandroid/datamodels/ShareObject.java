/*
 * Base for stored objects that can be shared, each one identified by a numeric id paired with a
 * device id.
 */
package com.elbetra.sweekandroid.datamodels;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;

public abstract class ShareObject extends DbObject {

    public abstract Integer getShareObjectId();
    public abstract Long getShareObjectDeviceId();
}
