/*
 * Listener whose success result is a String; both callbacks stay abstract.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

abstract class ResetPassRequestListener : RequestListener<String>
