/*
 * Declares the callback type for adding a comment: it carries a Comment result and takes its
 * failure handling, including re-authorization on 401 or 403, from BaseAuthorizedRequestListener.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.elbetra.sweekandroid.datamodels.Comment
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository

abstract class AddCommentRequestListener : BaseAuthorizedRequestListener<Comment> {
    /**
     * Each constructor passes its arguments through unchanged. Only the CallbackManager forms
     * allow a Facebook relogin; the context-only form can refresh a token but reports Not
     * authorized for Facebook users.
     */
    constructor(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, context: Context, isRetry: Boolean) 
            : super(retrofitRemoteDataRepository, context, isRetry)
    constructor(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, callbackManager: CallbackManager, activity: AppCompatActivity, isRetry: Boolean)
            : super(retrofitRemoteDataRepository, callbackManager, activity, isRetry)
    constructor(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, callbackManager: CallbackManager, fragment: Fragment, isRetry: Boolean)
            : super(retrofitRemoteDataRepository, callbackManager, fragment, isRetry)
}
