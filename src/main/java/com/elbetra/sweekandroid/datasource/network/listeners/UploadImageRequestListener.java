/*
 * Fixes the generic request listener's result type to UserFileItem; Synchronizer subclasses it
 * anonymously for image uploads.
 */
package com.elbetra.sweekandroid.datasource.network.listeners;

import com.elbetra.sweekandroid.datamodels.UserFileItem;

public abstract class UploadImageRequestListener implements RequestListener<UserFileItem> {
}
