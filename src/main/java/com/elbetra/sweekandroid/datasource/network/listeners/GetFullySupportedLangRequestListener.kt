/*
 * Callback type for requests that deliver a FullySupportedLanguageList as their result.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datasource.network.request.objects.FullySupportedLanguageList

abstract class GetFullySupportedLangRequestListener : RequestListener<FullySupportedLanguageList> {

}
