/*
 * Holds one lang string filled in by Gson deserialization; its setter is private.
 */
package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.Expose

/*
    Supported languages deserialize.
 */
class SupportedLanguage {
    @Expose
    var lang: String? = null
        private set
}
