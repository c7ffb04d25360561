/*
 * Callback type for requests that deliver a ServerVersionItem result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.ServerVersionItem

abstract class GetServerVersionRequestListener : RequestListener<ServerVersionItem> {
}
