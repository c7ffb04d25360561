/*
 * Callback type for requests that deliver a GetCommentsResponseObject as their result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject

abstract class GetStoryCommentsRequestListener : RequestListener<GetCommentsResponseObject> {

}
