/*
 * A plain ArrayList of SupportedLanguage entries that also implements Serializable, so the whole
 * list can be passed as one serializable value; each override below only forwards to the ArrayList
 * behaviour.
 */
package com.elbetra.sweekandroid.datasource.network.request.objects

import java.io.Serializable

class FullySupportedLanguageList : ArrayList<SupportedLanguage>, Serializable {

    constructor() : super() {}

    /**
     * Copies the given list's elements into the new list when it is constructed.
     */
    constructor(collection: List<SupportedLanguage>) : super(collection) {}

    override fun contains(`object`: SupportedLanguage): Boolean {
        return super.contains(`object`)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(`object`: SupportedLanguage): Int {
        return super.indexOf(`object`)
    }

    override fun lastIndexOf(`object`: SupportedLanguage): Int {
        return super.lastIndexOf(`object`)
    }

    override fun remove(`object`: SupportedLanguage): Boolean {
        return super.remove(`object`)
    }

    override fun removeAt(location: Int): SupportedLanguage {
        return super.removeAt(location)
    }
}
