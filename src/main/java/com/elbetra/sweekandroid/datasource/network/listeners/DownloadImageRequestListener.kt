/*
 * Callback type for an image download whose result type is Any?.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

abstract class DownloadImageRequestListener : RequestListener<Any?> {

}
