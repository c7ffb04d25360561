/*
 * Turns a path and action pair into a usage event type and, when there is one, has EventFactory
 * build it and sync it through the remote repository. DRAWER_MENU_PATH with a failed sign-up or
 * log-in is the only pair that gives a type, and STORY_COVER_PATH and READING_SCREEN_PATH never
 * do.
 */
package com.elbetra.sweekandroid.events.path

import android.content.Context
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.events.AppEventType
import com.elbetra.sweekandroid.events.EventFactory

/** The usage event of an action taken at the end of a path; paths with no event of their own emit nothing. */
class PathEvent(
    private val pathType: PathType,
    private val actionType: ActionType,
    private val story: Story?
) {

    /**
     * For events with no story; the event is then built without one.
     */
    constructor(pathType: PathType, actionType: ActionType) : this(pathType, actionType, null)

    fun emitCorrespondingEvent(context: Context, retrofitRemoteDataRepository: RetrofitRemoteDataRepository) {
        val appEventType: AppEventType? = when (pathType) {
            PathType.DRAWER_MENU_PATH -> when (actionType) {
                ActionType.UNSUCCESSFUL_SIGN_UP_ACTION -> AppEventType.UNSUCCESSFUL_SIGN_UP_DRAWER_MENU
                ActionType.UNSUCCESSFUL_LOG_IN_ACTION -> AppEventType.UNSUCCESSFUL_LOG_IN_DRAWER_MENU
                ActionType.FOLLOW_ACTION -> null
            }
            PathType.STORY_COVER_PATH, PathType.READING_SCREEN_PATH -> null
        }

        if (appEventType != null) {
            // Uses the story-aware factory only when a story was given, e.g. a failed log-in from
            // the drawer with no story uses the two-argument form.
            val eventFactory = if (story != null) EventFactory(context, appEventType, story)
            else EventFactory(context, appEventType)
            eventFactory.syncEvent(retrofitRemoteDataRepository = retrofitRemoteDataRepository)
        }
    }
}
