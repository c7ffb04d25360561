/*
 * Holds the optional story, category, chapter and profile references plus the reading language for
 * one event, serialized through AppUtils into the JSON string that EventFactory stores in its
 * Event.
 */
package com.elbetra.sweekandroid.events

import com.elbetra.sweekandroid.utils.AppUtils

class EventParamsObj{
    var categoryRef: Int? = null
    var extraCategoryRef: Int? = null

    var storyId: Int? = null

    lateinit var readLang: String

    var deviceId: Long? = null
    var profileId: Int? = null
    var profileDevice: Long? = null

    var chapterId: Int? = null
    var chapterDevice: Long? = null

    val jsonString: String
        get() {
            return AppUtils.convertObjToJsonString(this, EventParamsObj::class.java)
        }
}
