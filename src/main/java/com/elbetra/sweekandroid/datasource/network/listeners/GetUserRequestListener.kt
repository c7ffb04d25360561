/*
 * Listener that fixes the success result type to User.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.User

abstract class GetUserRequestListener : RequestListener<User>
