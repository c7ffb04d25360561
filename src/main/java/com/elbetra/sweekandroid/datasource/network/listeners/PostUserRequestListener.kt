/*
 * Listener that fixes the success result type to UserPostResult.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.UserPostResult

abstract class PostUserRequestListener : RequestListener<UserPostResult>
