/*
 * Callback type for requests that deliver a StoryMetadata result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.StoryMetadata

abstract class GetStoryMetadataRequestListener : RequestListener<StoryMetadata> {

}
