package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.Expose
import com.elbetra.sweekandroid.datamodels.CommentList

/**
 * Gson response class for fetching comments from the server.
 */
class GetCommentsResponseObject {
    /**
     * Both fields keep their defaults, 0 and null, when the response omits them.
     */
    @Expose var nrcomments: Int = 0
        private set
    @Expose var comments: CommentList? = null
        private set
}
