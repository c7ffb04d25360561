/*
 * Callback type for requests that deliver a single Story result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.Story

abstract class GetStoryRequestListener : RequestListener<Story> {

}
