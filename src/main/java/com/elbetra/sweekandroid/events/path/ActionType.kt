package com.elbetra.sweekandroid.events.path

/** What a user did at the end of a path. */
enum class ActionType {
    /**
     * In PathEvent this action maps to no event on any path.
     */
    FOLLOW_ACTION,
    UNSUCCESSFUL_LOG_IN_ACTION,
    UNSUCCESSFUL_SIGN_UP_ACTION
}
