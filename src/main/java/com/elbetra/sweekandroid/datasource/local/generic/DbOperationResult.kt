/*
 * Carries the outcome of a local database job. Which of the four fields is filled depends on the
 * constructor called: a count, a cursor, one object or a list.
 */
package com.elbetra.sweekandroid.datasource.local.generic

import android.database.Cursor
import com.elbetra.sweekandroid.datamodels.generic.DbObject

class DbOperationResult<T : DbObject> {
    /**
     * Starts as an empty list, so it can be iterated without a null check when another constructor
     * was used.
     */
    var results = emptyList<T>()
    var intResult : Int? = null
    var cursorResult : Cursor? = null
    var result : T? = null


    constructor(intResult: Int) {
        this.intResult = intResult
    }

    constructor(cursorResult: Cursor) {
        this.cursorResult = cursorResult
    }

    constructor(result: T?) {
        this.result = result
    }

    constructor(results: List<T>) {
        this.results = results
    }


}
