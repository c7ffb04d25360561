package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.Expose

/**
 * Stories reads, like, follows (at story level).
 */
enum class StoryInteractionType private constructor(@field:Expose
                                                    val interactionType: Int?) {
    /**
     * These numbers are sent as interaction_type, so keep them unchanged.
     */
    READ(1),
    LIKE(2),
    FOLLOW(3)
}
