/*
 * Callback type for requests that deliver a StoryMetadataList result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.StoryMetadataList

abstract class GetAllStoryMetadatasRequestListener : RequestListener<StoryMetadataList> {

}
