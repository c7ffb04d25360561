/*
 * Callback type for requests that deliver a UserFileItem result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.UserFileItem

abstract class GetFileMetaRequestListener : RequestListener<UserFileItem>{
}
