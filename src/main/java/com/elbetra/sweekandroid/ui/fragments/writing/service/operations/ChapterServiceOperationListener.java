/*
 * Receives the outcome of a chapter operation: onSuccess with the affected object, which can be
 * null, or onError with a message.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.service.operations;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;

public interface ChapterServiceOperationListener<T extends DbObject> {

    public void onSuccess(T object);

    public void onError(String errorMsg);
}
