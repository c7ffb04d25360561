/*
 * Callback type for requests that deliver a Chapter as result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.Chapter

abstract class GetChapterRequestListener : RequestListener<Chapter> {
}
