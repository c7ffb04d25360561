/*
 * Builds one Event when constructed, stamped with the current time and the event type's id,
 * carrying a JSON parameter string that is either passed in or assembled from story, chapter or
 * profile fields plus the logged user's reading language. The syncEvent and resyncEvent methods
 * then post that stored event through RetrofitRemoteDataRepository with the user's token. Whenever
 * there is no network, no logged-in user, no token, or the request fails, createFailedSync saves
 * the event in the Synchronizer's sync table instead. The Fragment and Activity variants retry
 * once through resyncEvent after reauthorization; the Context-only variant queues instead of
 * retrying.
 */
package com.elbetra.sweekandroid.events

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.facebook.CallbackManager
import com.elbetra.sweekandroid.datamodels.Event
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datamodels.StoryMetadata
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener
import com.elbetra.sweekandroid.datasync.Synchronizer
import com.elbetra.sweekandroid.utils.AppUtils
import com.elbetra.sweekandroid.utils.AuthUtils
import com.elbetra.sweekandroid.utils.logger.SLog

import java.util.Date

class EventFactory {

    /**
     * Used both while building the event (to read the reading language) and later by every sync
     * method for the network, login and token checks.
     */
    private val context: Context

    /**
     * Built once in the constructor and never rebuilt, so each sync call posts or queues this same
     * instance; calling sync twice sends it twice.
     */
    private var event: Event

    /**
     * The parameters carry only the reading language, since no story, chapter or profile is given.
     */
    constructor(context: Context, appEventType: AppEventType) {
        this.context = context
        event = createEvent(context, appEventType)
    }

    /**
     * Both extraParams and description go into the Event unchanged, even when null; no reading
     * language is added.
     */
    constructor(context: Context, appEventType: AppEventType, extraParams: String?, description: String?) {
        this.context = context
        event = createEvent(context, appEventType, extraParams, description)
    }

    /**
     * The string is stored as the event's parameters as given, so the caller must supply finished
     * JSON; the reading language is not merged in.
     */
    constructor(context: Context, appEventType: AppEventType, extraParams: String) {
        this.context = context
        event = createEvent(context, appEventType, extraParams)
    }

    constructor(context: Context, appEventType: AppEventType, profileId: Int?, profileDev: Long?) {
        this.context = context
        event = createEvent(context, appEventType, profileId, profileDev)
    }

    /**
     * StoryMetadata and Story take separate overloads, but both copy the same category, story and
     * profile fields into the parameters.
     */
    constructor(context: Context, appEventType: AppEventType, storyParams: StoryMetadata) {
        this.context = context
        event = createEvent(context, appEventType, storyParams)
    }

    constructor(context: Context, appEventType: AppEventType, storyParams: Story) {
        this.context = context
        event = createEvent(context, appEventType, storyParams)
    }

    /**
     * The story may be null, in which case only the chapter fields that are present and the
     * reading language are sent.
     */
    constructor(context: Context, appEventType: AppEventType, storyParams: Story?, chapterId: Int?, chapterDevice: Long?) {
        this.context = context
        event = createEvent(context, appEventType, storyParams, chapterId, chapterDevice)
    }

    /**
     * The JSON comes from AppUtils.convertObjToJsonString on an object whose only set field is
     * readLang; all the others stay null.
     */
    private fun createEvent(context: Context, eventType: AppEventType) : Event {
        val obj = EventParamsObj().apply {
            readLang = AuthUtils.getInstance().getLoggedUserReadingLanguage(context)
        }

        val strParams = obj.jsonString

        return Event(Date().time, eventType.id, context, strParams)
    }

    private fun createEvent(context: Context, eventType: AppEventType, jsonParams: String) : Event {
        return Event(Date().time, eventType.id, context, jsonParams)
    }

    /**
     * Both profile values are copied even when null, so a null id leaves the field unset rather
     * than failing.
     */
    private fun createEvent(context: Context, eventType: AppEventType, profileId: Int?, profileDev: Long?) : Event {
        val obj = EventParamsObj().apply {
           this.profileId = profileId
           this.profileDevice = profileDev

            this.readLang = AuthUtils.getInstance().getLoggedUserReadingLanguage(context)
        }

        val strParams = obj.jsonString

        return Event(Date().time, eventType.id, context, strParams)
    }

    private fun createEvent(context: Context, eventType: AppEventType, story: StoryMetadata?) : Event {
        val obj = EventParamsObj().apply {

            if(story != null) {
                this.categoryRef = story.categoryRef
                // Because of the first null check, the extra category is copied only when it is
                // non-null and non-zero: a categoryRef1 of 5 gives extraCategoryRef 5, while 0 or
                // null leaves it null.
                if (story.categoryRef1 != null && (story.categoryRef1 == null || story.categoryRef1 != 0)) {
                    this.extraCategoryRef = story.categoryRef1
                }
                // The story's serverId and device are copied here as the story id and device id,
                // alongside the owner's profile id and profile device.
                this.storyId = story.serverId
                this.deviceId = story.device
                this.profileId = story.profileIdRef
                this.profileDevice = story.profileDevRef
            }

            this.readLang = AuthUtils.getInstance().getLoggedUserReadingLanguage(context)
        }

        val strParams = obj.jsonString

        return Event(Date().time, eventType.id, context, strParams)
    }

    private fun createEvent(context: Context, eventType: AppEventType, story: Story?) : Event {
        val obj = EventParamsObj().apply {

            if(story != null) {
                this.categoryRef = story.categoryRef
                if (story.categoryRef1 != null && (story.categoryRef1 == null || story.categoryRef1 != 0)) {
                    this.extraCategoryRef = story.categoryRef1
                }
                this.storyId = story.serverId
                this.deviceId = story.device
                this.profileId = story.profileIdRef
                this.profileDevice = story.profileDevRef
            }

            this.readLang = AuthUtils.getInstance().getLoggedUserReadingLanguage(context)
        }

        val strParams = obj.jsonString

        return Event(Date().time, eventType.id, context, strParams)
    }

    private fun createEvent(context: Context, eventType: AppEventType, story: Story?, chapterId: Int?, chapterDevice: Long?) : Event {
        val obj = EventParamsObj().apply {

            if(story != null) {
                this.categoryRef = story.categoryRef
                if (story.categoryRef1 != null && (story.categoryRef1 == null || story.categoryRef1 != 0)) {
                    this.extraCategoryRef = story.categoryRef1
                }

                this.storyId = story.serverId
                this.deviceId = story.device
                this.profileId = story.profileIdRef
                this.profileDevice = story.profileDevRef
            }

            // Chapter fields are set independently of the story, so a null story with chapterId 12
            // still sends chapterId 12.
            if(chapterId != null) {
                this.chapterId = chapterId
            }

            if(chapterDevice != null) {
                this.chapterDevice = chapterDevice
            }

            this.readLang = AuthUtils.getInstance().getLoggedUserReadingLanguage(context)
        }

        val strParams = obj.jsonString

        return Event(Date().time, eventType.id, context, strParams)
    }

    /**
     * Unlike the other builders, this one passes a description to the Event constructor.
     */
    private fun createEvent(context: Context, eventType: AppEventType, jsonParams: String?, description: String?) : Event {
        return Event(Date().time, eventType.id, context, jsonParams, description)
    }

    /**
     * The listener gets false as its last argument, and here a reauthorized retry does not resend;
     * it queues the event for later sync.
     */
    fun syncEvent(retrofitRemoteDataRepository: RetrofitRemoteDataRepository) {
        SLog.d("EVENT", "Emit event type: " + event.event_type)

        // Network and login are checked before the token is read, so an offline or logged-out user
        // never reaches the request and the event is queued immediately.
        if (AppUtils.haveNetworkConnection(context) && AuthUtils.getInstance().isUserLoggedIn(context)) {
            val loggedToken = AuthUtils.getInstance().getTokenString(context)

            if(loggedToken != null) {
                // The timestamp passed here is the send time, separate from the creation time
                // already stored inside the event.
                retrofitRemoteDataRepository.postEvent(loggedToken, event, Date().time, object : ShareRequestListener(retrofitRemoteDataRepository, context, false) {
                    override fun onRequestSuccess(obj: PostResult) {
                        // Success only logs the server message; nothing is written to the sync
                        // table.
                        SLog.d(javaClass.name, obj.message)
                    }

                    override fun onRequestFailure(postResult: PostResult) {
                        createFailedSync()
                    }

                    override fun onReauthorizedRetry() {
                        createFailedSync()
                    }
                })
            }else {
                createFailedSync()
            }
        } else {
            createFailedSync()
        }
    }

    /**
     * Same flow as the Context variant, but the listener is built with the CallbackManager and
     * Fragment, and a reauthorized retry resends once through resyncEvent.
     */
    fun syncEvent(retrofitRemoteDataRepository : RetrofitRemoteDataRepository, callbackManager : CallbackManager, fragment : Fragment) {
        SLog.d("EVENT", "Emit event type: " + event.event_type)

        if (AppUtils.haveNetworkConnection(context) && AuthUtils.getInstance().isUserLoggedIn(context)) {
            val loggedToken = AuthUtils.getInstance().getTokenString(context)

            if (loggedToken != null) {

                retrofitRemoteDataRepository.postEvent(loggedToken, event, Date().time,  object : ShareRequestListener(retrofitRemoteDataRepository, callbackManager, fragment, false) {
                    override fun onRequestSuccess(obj: PostResult) {
                        SLog.d(javaClass.name, obj.message)
                    }

                    override fun onRequestFailure(postResult: PostResult) {
                        createFailedSync()
                    }

                    override fun onReauthorizedRetry() {
                        // Hands the same CallbackManager and Fragment on, so the retry uses the
                        // same listener setup with the flag set to true.
                        resyncEvent(retrofitRemoteDataRepository, callbackManager, fragment)
                    }
                })
            } else {
                createFailedSync()
            }
        } else {
            createFailedSync()
        }
    }

    /**
     * The listener's flag is true here, and every outcome other than success queues the event, so
     * the retry chain is at most one level deep.
     */
    fun resyncEvent(retrofitRemoteDataRepository : RetrofitRemoteDataRepository, callbackManager : CallbackManager, fragment : Fragment) {
        SLog.d("EVENT", "Emit event type: " + event.event_type)

        if (AppUtils.haveNetworkConnection(context) && AuthUtils.getInstance().isUserLoggedIn(context)) {
            val loggedToken = AuthUtils.getInstance().getTokenString(context)

            if(loggedToken != null) {
                retrofitRemoteDataRepository.postEvent(loggedToken, event, Date().time, object : ShareRequestListener(retrofitRemoteDataRepository, callbackManager, fragment, true) {
                    override fun onRequestSuccess(obj: PostResult) {
                        SLog.d(javaClass.name, obj.message)
                    }

                    override fun onRequestFailure(postResult: PostResult) {
                        createFailedSync()
                    }

                    override fun onReauthorizedRetry() {
                        // A second reauthorization request is not followed; the event is queued to
                        // avoid looping.
                        createFailedSync()
                    }
                })
            } else {
                createFailedSync()
            }
        } else {
            createFailedSync()
        }
    }

    /**
     * Activity counterpart of the Fragment variant: one retry through the Activity resyncEvent,
     * otherwise the event is queued.
     */
    fun syncEvent(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, callbackManager : CallbackManager, activity: AppCompatActivity) {
        SLog.d("EVENT", "Emit event type: " + event.event_type)

        if (AppUtils.haveNetworkConnection(context) && AuthUtils.getInstance().isUserLoggedIn(context)) {
            val loggedToken = AuthUtils.getInstance().getTokenString(context)

            if(loggedToken != null) {
                retrofitRemoteDataRepository.postEvent(loggedToken, event, Date().time, object : ShareRequestListener(retrofitRemoteDataRepository, callbackManager, activity, false) {
                    override fun onRequestSuccess(obj: PostResult) {
                        SLog.d(javaClass.name, obj.message)
                    }

                    override fun onRequestFailure(postResult: PostResult) {
                        createFailedSync()
                    }

                    override fun onReauthorizedRetry() {
                        resyncEvent(retrofitRemoteDataRepository, callbackManager, activity)
                    }
                })
            } else {
                createFailedSync()
            }
        } else {
            createFailedSync()
        }
    }

    /**
     * Builds the listener with the flag set to true, and any failure or further reauthorization
     * queues the event instead of retrying.
     */
    fun resyncEvent(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, callbackManager : CallbackManager, activity: AppCompatActivity) {
        SLog.d("EVENT", "Emit event type: " + event.event_type)

        if (AppUtils.haveNetworkConnection(context) && AuthUtils.getInstance().isUserLoggedIn(context)) {
            val loggedToken = AuthUtils.getInstance().getTokenString(context)

            if(loggedToken != null) {
                retrofitRemoteDataRepository.postEvent(loggedToken, event, Date().time, object : ShareRequestListener(retrofitRemoteDataRepository, callbackManager, activity, true) {
                    override fun onRequestSuccess(obj: PostResult) {
                        SLog.d(javaClass.name, obj.message)
                    }

                    override fun onRequestFailure(postResult: PostResult) {
                        createFailedSync()
                    }

                    override fun onReauthorizedRetry() {
                        createFailedSync()
                    }
                })
            } else {
                createFailedSync()
            }
        } else {
            createFailedSync()
        }
    }

    /**
     * Shared fallback for every failing path; it hands the stored event to the Synchronizer's sync
     * table, and it is internal so other code in the module can also call it.
     */
    internal fun createFailedSync() {
        Synchronizer.postEvent().saveEntryInSyncTable(event)
    }

}
