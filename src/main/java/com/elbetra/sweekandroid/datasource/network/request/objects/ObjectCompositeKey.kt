/*
 * Pairs a numeric id with a device number, both exposed to Gson, and presents that pair as a
 * ShareObject so code that takes share objects can receive it.
 */
package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.Expose
import com.elbetra.sweekandroid.datamodels.ShareObject
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository

import java.io.Serializable

/**
 * Resides in network sub package.
 */
class ObjectCompositeKey(@field:Expose
                         val id: Int, @field:Expose
                         val device: Long) : ShareObject(), Serializable {

    override fun getShareObjectId(): Int? = id

    override fun getShareObjectDeviceId(): Long? = device

    override fun getItemId(): Int = id

    /**
     * No local repository backs this key, so callers always get null here.
     */
    override fun getItemRepository(databaseHelper: DatabaseHelper): GenericItemRepository<*>? {
        return null
    }
}
