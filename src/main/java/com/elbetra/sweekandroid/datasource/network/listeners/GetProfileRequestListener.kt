/*
 * Callback type for requests that deliver a single Profile result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.Profile

abstract class GetProfileRequestListener : RequestListener<Profile> {

}
