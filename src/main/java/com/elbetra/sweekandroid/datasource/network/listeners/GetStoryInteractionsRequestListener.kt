/*
 * Callback type for requests that deliver a StoryInteractionList result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.StoryInteractionList

abstract class GetStoryInteractionsRequestListener : RequestListener<StoryInteractionList> {

}
