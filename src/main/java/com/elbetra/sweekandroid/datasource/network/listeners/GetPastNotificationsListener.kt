/*
 * Callback type for requests that deliver a NotificationMessageList result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.NotificationMessageList

abstract class GetPastNotificationsListener :RequestListener<NotificationMessageList> {
}
