/*
 * Callback type for following requests that deliver a ProfileList result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.ProfileList

abstract class GetProfileFollowingRequestListener : RequestListener<ProfileList> {

}
