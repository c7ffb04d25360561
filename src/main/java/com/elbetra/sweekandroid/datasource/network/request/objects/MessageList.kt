/*
 * A serializable ArrayList of Message values whose overridden members add no logic and each
 * forward straight to ArrayList, so lookup and removal by object rely on the Message type's own
 * equals.
 */
package com.elbetra.sweekandroid.datasource.network.request.objects

import com.elbetra.sweekandroid.datamodels.Message

import java.io.Serializable

/**
 * Resides in network sub package.
 */
class MessageList : ArrayList<Message>(), Serializable {
    override fun contains(`object`: Message): Boolean {
        return super.contains(`object`)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(`object`: Message): Int {
        return super.indexOf(`object`)
    }

    override fun lastIndexOf(`object`: Message): Int {
        return super.lastIndexOf(`object`)
    }

    override fun remove(`object`: Message): Boolean {
        return super.remove(`object`)
    }

    /**
     * Throws IndexOutOfBoundsException when location is outside 0 until size.
     */
    override fun removeAt(location: Int): Message {
        return super.removeAt(location)
    }
}
