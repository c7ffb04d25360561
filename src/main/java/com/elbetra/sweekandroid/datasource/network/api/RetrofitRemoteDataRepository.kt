/*
 * Turns each remote operation (stories, chapters, images, tokens, users, profiles, library,
 * comments, messages, follows, notifications) into a request object and runs it through that
 * object's execute with the shared api and scheduler. Results come back later through the caller's
 * listener. Most methods only forward their arguments, sometimes in a different order than they
 * receive them. getStoryMetadatas is the exception: it folds a language into the filter, then
 * wraps the listener so only the newest request per listener reports back, using the class's one
 * piece of shared state, a weak map. shareContent can also fail without building any request.
 */
package com.elbetra.sweekandroid.datasource.network.api

import com.elbetra.sweekandroid.datamodels.Chapter
import com.elbetra.sweekandroid.datamodels.Comment
import com.elbetra.sweekandroid.datamodels.Event
import com.elbetra.sweekandroid.datamodels.LibraryItem
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody
import com.elbetra.sweekandroid.datamodels.Profile
import com.elbetra.sweekandroid.datamodels.RefreshTokenRequestObj
import com.elbetra.sweekandroid.datamodels.ResetPasswordObj
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datamodels.StoryMetadataList
import com.elbetra.sweekandroid.datamodels.TokenRequestObj
import com.elbetra.sweekandroid.datamodels.User
import com.elbetra.sweekandroid.datamodels.UserFileItem
import com.elbetra.sweekandroid.datasource.network.listeners.AddCommentRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.DownloadImageRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetChapterRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetFileMetaRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetFullySupportedLangRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetLibraryRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetPastNotificationsListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileFollowersRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileFollowingRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetServerVersionRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoriesRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryInteractionsRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserMessagesRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.RegisterDeviceRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.ResetPassRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.SendMessageRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.UploadImageRequestListener
import com.elbetra.sweekandroid.datasource.network.request.AddStoryToLibraryRequest
import com.elbetra.sweekandroid.datasource.network.request.DeleteChapterRequest
import com.elbetra.sweekandroid.datasource.network.request.DeleteConversationRequest
import com.elbetra.sweekandroid.datasource.network.request.DeleteFileRequest
import com.elbetra.sweekandroid.datasource.network.request.DeleteMyAccountRequest
import com.elbetra.sweekandroid.datasource.network.request.DeleteStoryRequest
import com.elbetra.sweekandroid.datasource.network.request.DownloadImageRequest
import com.elbetra.sweekandroid.datasource.network.request.FbLoginRequest
import com.elbetra.sweekandroid.datasource.network.request.GetAllMessagesRequest
import com.elbetra.sweekandroid.datasource.network.request.GetAllStoryMetadatasRequest
import com.elbetra.sweekandroid.datasource.network.request.GetChapterRequest
import com.elbetra.sweekandroid.datasource.network.request.GetCommentsRequest
import com.elbetra.sweekandroid.datasource.network.request.GetFileMetaRequest
import com.elbetra.sweekandroid.datasource.network.request.GetFullySupportedLangRequest
import com.elbetra.sweekandroid.datasource.network.request.GetLibraryRequest
import com.elbetra.sweekandroid.datasource.network.request.GetPastNotificationsRequest
import com.elbetra.sweekandroid.datasource.network.request.GetProfileFollowersRequest
import com.elbetra.sweekandroid.datasource.network.request.GetProfileFollowingRequest
import com.elbetra.sweekandroid.datasource.network.request.GetProfileRequest
import com.elbetra.sweekandroid.datasource.network.request.GetServerVersionRequest
import com.elbetra.sweekandroid.datasource.network.request.GetStoriesRequest
import com.elbetra.sweekandroid.datasource.network.request.GetStoryInteractionsRequest
import com.elbetra.sweekandroid.datasource.network.request.GetStoryMetadataRequest
import com.elbetra.sweekandroid.datasource.network.request.GetStoryRequest
import com.elbetra.sweekandroid.datasource.network.request.GetUserMessagesRequest
import com.elbetra.sweekandroid.datasource.network.request.GetUserRequest
import com.elbetra.sweekandroid.datasource.network.request.LikeCommentRequest
import com.elbetra.sweekandroid.datasource.network.request.PostChapterRequest
import com.elbetra.sweekandroid.datasource.network.request.PostCommentRequest
import com.elbetra.sweekandroid.datasource.network.request.PostEventRequest
import com.elbetra.sweekandroid.datasource.network.request.PostFbUserRequest
import com.elbetra.sweekandroid.datasource.network.request.PostFollowProfileOperationRequest
import com.elbetra.sweekandroid.datasource.network.request.PostProfileRequest
import com.elbetra.sweekandroid.datasource.network.request.PostStoryInteractionRequest
import com.elbetra.sweekandroid.datasource.network.request.PostStoryRequest
import com.elbetra.sweekandroid.datasource.network.request.PostUserMessageRequest
import com.elbetra.sweekandroid.datasource.network.request.PostUserRequest
import com.elbetra.sweekandroid.datasource.network.request.RefreshTokenRequest
import com.elbetra.sweekandroid.datasource.network.request.RegisterDeviceRequest
import com.elbetra.sweekandroid.datasource.network.request.RemoveCommentRequest
import com.elbetra.sweekandroid.datasource.network.request.RemoveStoryFromLibraryRequest
import com.elbetra.sweekandroid.datasource.network.request.ResetPasswordRequest
import com.elbetra.sweekandroid.datasource.network.request.ShareContentRequest
import com.elbetra.sweekandroid.datasource.network.request.TokenRequest
import com.elbetra.sweekandroid.datasource.network.request.UpdateLibraryItemRequest
import com.elbetra.sweekandroid.datasource.network.request.UpdateProfileRequest
import com.elbetra.sweekandroid.datasource.network.request.UpdateUserRequest
import com.elbetra.sweekandroid.datasource.network.request.UploadImageRequest
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey
import com.elbetra.sweekandroid.datasource.network.request.objects.PostMessageBody
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject
import com.elbetra.sweekandroid.ui.filtering.FilterByObject
import com.elbetra.sweekandroid.ui.filtering.FilterObject
import com.elbetra.sweekandroid.ui.filtering.FilterUtils
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager

import java.io.File
import java.util.WeakHashMap

/**
 * The constructor's api and scheduler are handed unchanged to every execute call below. This class
 * picks no threads itself, so the thread a listener is called on depends on the request classes
 * and the scheduler.
 */
class RetrofitRemoteDataRepository(private val api: ApiInterface, private val scheduler: SchedulerProvider) {
    // a list reloaded while its page is still loading asks again with the same listener: only the latest request is answered
    private val latestStoryMetadatasRequests = WeakHashMap<GetAllStoryMetadatasRequestListener, GetAllStoryMetadatasRequest>()

    /**
     * Returns at once; the story reaches the listener later. The nullable token and addAuthHeader
     * are both forwarded as given, with the id/device pair that names the story, so the request
     * decides how the two combine.
     */
    fun getStory(
        addAuthHeader: Boolean,
        token: String?,
        storyId: Int,
        deviceId: Long,
        listener: GetStoryRequestListener
    ) {
        GetStoryRequest(storyId, deviceId, token, addAuthHeader).execute(
            api,
            scheduler,
            listener
        )
    }

    /**
     * Same shape as getStory, forwarded to GetChapterRequest in the order id, device, token, flag.
     */
    fun getChapter(
        addAuthHeader: Boolean,
        token: String?,
        chapterId: Int,
        deviceId: Long,
        listener: GetChapterRequestListener
    ) {
        GetChapterRequest(
            chapterId,
            deviceId,
            token,
            addAuthHeader
        ).execute(api, scheduler, listener)
    }

    /**
     * filterObject is non-null here and is forwarded untouched, with no language folding, unlike
     * getStoryMetadatas.
     */
    fun getStories(
        token: String?,
        filterObject: FilterObject,
        listener: GetStoriesRequestListener
    ) {
        GetStoriesRequest(
            filterObject,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * Unlike getStory, no addAuthHeader flag is passed; only the nullable token goes to the
     * request.
     */
    fun getStoryMetadata(
        token: String?, storyId: Int, deviceId: Long,
        listener: GetStoryMetadataRequestListener
    ) {
        GetStoryMetadataRequest(storyId, deviceId, token).execute(api, scheduler, listener)
    }

    /**
     * Worked cases with filterByLanguage true: reading "en" and no explore selection gives
     * storyLanguage "en"; reading "en" with explore "de" gives "de"; no reading language with
     * explore "de" gives "de". With filterByLanguage false, neither language is applied and
     * filterObject goes to the request as given, possibly null.
     */
    fun getStoryMetadatas(
        token: String?,
        readingLanguage: String?,
        filterObject: FilterObject?,
        listener: GetAllStoryMetadatasRequestListener,
        showPrivate: Boolean,
        filterByLanguage: Boolean
    ) {
        // The caller's FilterObject is not copied. When it is non-null, storyLanguage is written
        // into the caller's own object, so the caller still sees that language after this method
        // returns.
        var maybeFilterObject = filterObject
        // The reading language applies only when the flag is set and the language is non-null. A
        // missing filterByObject is created first so the assignment has a target.
        if (filterByLanguage && readingLanguage != null) {
            if (maybeFilterObject != null) {
                if (maybeFilterObject.filterByObject != null) {
                    maybeFilterObject.filterByObject.storyLanguage = readingLanguage
                } else {
                    maybeFilterObject.filterByObject = FilterByObject()
                    maybeFilterObject.filterByObject.storyLanguage = readingLanguage
                }
            } else {
                maybeFilterObject = FilterObject()
                maybeFilterObject.filterByObject = FilterByObject()
                maybeFilterObject.filterByObject.storyLanguage = readingLanguage
            }
        }
        // The explore language selection overrides the reading language
        if (filterByLanguage && FilterUtils.getSelectedExploreLanguageCode() != null) {
            // maybeFilterObject can only still be null here when the caller passed no filter and
            // readingLanguage was null, since the flag is already known to be true.
            if (maybeFilterObject == null) {
                maybeFilterObject = FilterObject()
                maybeFilterObject.filterByObject.storyLanguage = FilterUtils.getSelectedExploreLanguageCode()
            } else {
                // A supplied filter without a filterByObject gets a new one before the explore
                // language is written into it.
                if (maybeFilterObject.filterByObject == null) {
                    maybeFilterObject.filterByObject = FilterByObject()
                }
                maybeFilterObject.filterByObject.storyLanguage = FilterUtils.getSelectedExploreLanguageCode()
            }
        }

        // The third argument is showPrivate.
        val request = GetAllStoryMetadatasRequest(maybeFilterObject, token, showPrivate)
        // The entry is recorded before execute, so even an immediate response is checked against
        // it. A later call with the same listener overwrites it. Entries are not removed after
        // delivery; WeakHashMap drops one only once its listener key is otherwise unreachable.
        // Keys are matched by equals and hashCode, so listeners that compare equal share one slot.
        latestStoryMetadatasRequests[listener] = request
        // Example: listener L calls twice, building request A, then B, so the map holds L to B.
        // When A answers, the lookup gives B, so A's result is dropped; B's result reaches L. This
        // holds in whichever order the two responses arrive.
        request.execute(api, scheduler, object : GetAllStoryMetadatasRequestListener() {
            override fun onRequestSuccess(result: StoryMetadataList) {
                // The check is by identity (===), so only the exact request object stored last
                // counts as current.
                if (latestStoryMetadatasRequests[listener] === request) listener.onRequestSuccess(result)
            }

            override fun onRequestFailed(throwable: Throwable) {
                // Failures of superseded requests are dropped as well, so the caller hears nothing
                // about them. Only a failure of the newest request is passed on.
                if (latestStoryMetadatasRequests[listener] === request) listener.onRequestFailed(throwable)
            }
        })

    }

    /**
     * Folds only the explicit languageCode into the filter and ignores the explore selection.
     * There is no stale-response check here, so every response, including ones from older calls,
     * reaches the listener.
     */
    fun getStoryMetadatasForLanguage(
        token: String?,
        filterObject: FilterObject?,
        listener: GetAllStoryMetadatasRequestListener,
        addAuthHeader: Boolean,
        languageCode: String?
    ) {
        // As in getStoryMetadatas, a non-null caller filter is changed in place. A null
        // languageCode leaves filterObject exactly as passed, possibly null.
        var maybeFilterObject = filterObject
        if (languageCode != null) {
            if (maybeFilterObject != null) {
                if (maybeFilterObject.filterByObject != null) {
                    maybeFilterObject.filterByObject.storyLanguage = languageCode
                } else {
                    maybeFilterObject.filterByObject = FilterByObject()
                    maybeFilterObject.filterByObject.storyLanguage = languageCode
                }
            } else {
                maybeFilterObject = FilterObject()
                maybeFilterObject.filterByObject = FilterByObject()
                maybeFilterObject.filterByObject.storyLanguage = languageCode
            }
        }

        GetAllStoryMetadatasRequest(maybeFilterObject, token, addAuthHeader).execute(
            api,
            scheduler,
            listener
        )
    }

    /**
     * filterObject is forwarded untouched; the token may be null.
     */
    fun getStoryInteractions(
        token: String?,
        filterObject: FilterObject,
        listener: GetStoryInteractionsRequestListener
    ) {
        GetStoryInteractionsRequest(
            filterObject,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * Takes no token or other arguments; only the listener is passed on.
     */
    fun getServerVersion(listener: GetServerVersionRequestListener) {
        GetServerVersionRequest().execute(api, scheduler, listener)
    }

    /**
     * The string is forwarded unchanged and no token is sent. This class neither builds nor checks
     * its contents.
     */
    fun registerDevice(
        cryptedRegistrationRequest: String,
        listener: RegisterDeviceRequestListener
    ) {
        RegisterDeviceRequest(cryptedRegistrationRequest).execute(
            api,
            scheduler,
            listener
        )
    }

    /**
     * Builds UploadImageRequest from a UserFileItem. shareImageContent builds the same class from
     * a JSON string instead.
     */
    fun uploadImage(
        token: String?,
        userFileItem: UserFileItem,
        imageFile: File,
        listener: UploadImageRequestListener
    ) {
        UploadImageRequest(
            userFileItem,
            imageFile,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * The cover is named by its id/device pair, and the nullable token is passed last.
     */
    fun getFileMeta(token: String?, coverId: Int, coverDeviceId: Long, listener: GetFileMetaRequestListener) {
        GetFileMetaRequest(
            coverId,
            coverDeviceId,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * Sends no token. savePath and imageSize are forwarded as given; writing the file is left to
     * the request.
     */
    fun downloadImage(
        savePath: String,
        coverId: Int,
        coverDeviceId: Long,
        imageSize: ImageManager.ImageSize,
        listener: DownloadImageRequestListener
    ) {
        DownloadImageRequest(
            savePath,
            coverId,
            coverDeviceId,
            imageSize
        ).execute(api, scheduler, listener)
    }

    /**
     * Deletes through DeleteFileRequest with the cover's id/device pair. The outcome is reported
     * through ShareRequestListener, like the other write operations here.
     */
    fun deleteImage(token: String?, coverId: Int, coverDeviceId: Long, listener: ShareRequestListener) {
        DeleteFileRequest(
            coverId,
            coverDeviceId,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * postStory and updateStory build the same PostStoryRequest and differ only in its third
     * argument, false here and true in updateStory. The timestamp is forwarded unchanged.
     */
    fun postStory(token: String?, story: Story, timestamp: Long, listener: ShareRequestListener) {
        PostStoryRequest(
            story, timestamp, false,
            token
        ).execute(api, scheduler, listener)
    }

    fun updateStory(token: String?, story: Story, timestamp: Long, listener: ShareRequestListener) {
        PostStoryRequest(
            story,
            timestamp,
            true,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * Same pattern as stories: false here, true in updateChapter, both using PostChapterRequest.
     */
    fun postChapter(token: String?, chapter: Chapter, timestamp: Long, listener: ShareRequestListener) {
        PostChapterRequest(
            chapter,
            timestamp,
            false,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * The JSON string goes to UploadImageRequest as given; this class neither builds nor checks
     * it.
     */
    fun shareImageContent(token: String?, json: String, imageFile: File, listener: UploadImageRequestListener) {
        UploadImageRequest(
            json,
            imageFile,
            token
        ).execute(api, scheduler, listener)
    }

    fun updateChapter(token: String?, chapter: Chapter, timestamp: Long, listener: ShareRequestListener) {
        PostChapterRequest(chapter, timestamp, true, token).execute(api, scheduler, listener)
    }

    /**
     * This is the only method that checks its token before building a request.
     */
    fun shareContent(
        token: String?,
        shareAPIOpId: Int,
        json: String,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        // A non-null token is smart-cast, so ShareContentRequest always receives a non-null token.
        if (token != null) {
            ShareContentRequest(
                shareAPIOpId,
                json,
                timestamp,
                token
            ).execute(api, scheduler, listener)
        } else {
            // With a null token, the failure is delivered synchronously on the calling thread,
            // before this method returns. It carries a plain Exception with no message, and no
            // request is made. Callers must expect onRequestFailed to run inside this call.
            listener.onRequestFailed(Exception())
        }
    }

    /**
     * Sends no existing token, only the request object. The result goes to a TokenRequestListener,
     * the same type used by loginWithFb and refreshToken.
     */
    fun requestToken(request: TokenRequestObj, listener: TokenRequestListener) {
        TokenRequest(request).execute(api, scheduler, listener)
    }

    fun loginWithFb(loginWithFbObject: LoginWithFbObject, listener: TokenRequestListener) {
        FbLoginRequest(loginWithFbObject).execute(api, scheduler, listener)
    }

    /**
     * Unlike requestToken, the current nullable token is sent together with the refresh object.
     */
    fun refreshToken(
        token: String?,
        refreshTokenRequestObj: RefreshTokenRequestObj,
        listener: TokenRequestListener
    ) {
        RefreshTokenRequest(refreshTokenRequestObj, token).execute(
            api,
            scheduler,
            listener
        )
    }

    /**
     * No token is sent. postFbUser and updateUser report through the same PostUserRequestListener
     * type.
     */
    fun postUser(user: PostUserRequestBody, listener: PostUserRequestListener) {
        PostUserRequest(user).execute(api, scheduler, listener)
    }

    fun postFbUser(loginWithFbObject: LoginWithFbObject, listener: PostUserRequestListener) {
        PostFbUserRequest(loginWithFbObject).execute(api, scheduler, listener)

    }

    /**
     * UpdateUserRequest takes the user first and the token last.
     */
    fun updateUser(token: String?, user: User, listener: PostUserRequestListener) {
        UpdateUserRequest(user, token).execute(api, scheduler, listener)
    }

    /**
     * Only the token is passed; no user id is given.
     */
    fun getUser(token: String?, listener: GetUserRequestListener) {
        GetUserRequest(token).execute(api, scheduler, listener)
    }

    fun getProfile(
        token: String?,
        profileId: Int,
        deviceId: Long,
        listener: GetProfileRequestListener
    ) {
        // GetProfileRequest takes the token first, unlike GetStoryRequest and GetChapterRequest,
        // which take it after the id/device pair.
        GetProfileRequest(
            token,
            profileId,
            deviceId
        ).execute(api, scheduler, listener)
    }

    /**
     * Creating and updating a profile use two separate request classes, unlike stories and
     * chapters, which share one class with a flag.
     */
    fun postProfile(
        token: String?,
        profile: Profile,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        PostProfileRequest(
            profile,
            timestamp,
            token
        ).execute(api, scheduler, listener)
    }

    fun updateProfile(
        token: String?,
        profile: Profile,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        UpdateProfileRequest(
            profile,
            timestamp,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * GetLibraryRequest takes the token first and the filter second.
     */
    fun getLibrary(token: String?, filterObject: FilterObject, listener: GetLibraryRequestListener) {
        GetLibraryRequest(token, filterObject).execute(api, scheduler, listener)
    }

    fun addStoryToLibrary(
        token: String?,
        libraryItem: LibraryItem,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        // AddStoryToLibraryRequest takes the token first, while UpdateLibraryItemRequest and
        // RemoveStoryFromLibraryRequest take it last.
        AddStoryToLibraryRequest(
            token,
            libraryItem,
            timestamp
        ).execute(api, scheduler, listener)
    }

    fun updateLibraryItem(
        token: String?,
        libraryItem: LibraryItem,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        UpdateLibraryItemRequest(
            libraryItem,
            timestamp,
            token
        ).execute(api, scheduler, listener)

    }

    fun removeStoryFromLibrary(
        token: String?,
        libraryItem: LibraryItem,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        RemoveStoryFromLibraryRequest(
            libraryItem,
            timestamp,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * The chapter is named by id and device, followed by a timestamp, then the token.
     */
    fun deleteChapter(
        token: String?,
        chapterId: Int,
        chapterDevice: Long,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        DeleteChapterRequest(
            chapterId,
            chapterDevice,
            timestamp,
            token
        ).execute(api, scheduler, listener)
    }

    fun deleteStory(
        token: String?,
        storyId: Int,
        storyDevice: Long,
        timestamp: Long,
        listener: ShareRequestListener
    ) {
        DeleteStoryRequest(
            storyId,
            storyDevice,
            timestamp,
            token
        ).execute(api, scheduler, listener)

    }

    /**
     * The timestamp goes to PostEventRequest alongside the event. postStoryInteractionEvent passes
     * no timestamp.
     */
    fun postEvent(token: String?, event: Event, timestamp: Long, listener: ShareRequestListener) {
        PostEventRequest(
            event,
            timestamp,
            token
        ).execute(api, scheduler, listener)

    }

    fun postStoryInteractionEvent(
        token: String?,
        shareStoryInteractionObject: ShareStoryInteractionObject,
        listener: ShareRequestListener
    ) {

        PostStoryInteractionRequest(
            shareStoryInteractionObject,
            token
        ).execute(api, scheduler, listener)

    }

    /**
     * No token or identifier is passed; what gets deleted is decided inside
     * DeleteMyAccountRequest.
     */
    fun deleteMyUser(listener: ShareRequestListener) {
        DeleteMyAccountRequest().execute(api, scheduler, listener)
    }

    /**
     * The email is wrapped in a ResetPasswordObj here, and no token is sent.
     */
    fun forgotPassword(email: String, listener: ResetPassRequestListener) {
        ResetPasswordRequest(ResetPasswordObj(email)).execute(
            api,
            scheduler,
            listener
        )
    }

    fun getStoryComments(
        token: String?,
        storyId: Int,
        storyDevice: Long,
        listener: GetStoryCommentsRequestListener
    ) {
        // GetCommentsRequest takes the token first, then the story's id/device pair.
        GetCommentsRequest(
            token,
            storyId,
            storyDevice
        ).execute(api, scheduler, listener)
    }

    /**
     * Posting reports through AddCommentRequestListener. Removing and liking use
     * ShareRequestListener.
     */
    fun postStoryComment(
        token: String?,
        shareCommentObject: ShareCommentObject,
        listener: AddCommentRequestListener
    ) {
        PostCommentRequest(
            shareCommentObject,
            token
        ).execute(api, scheduler, listener)
    }

    fun removeStoryComment(token: String?, comment: Comment, listener: ShareRequestListener) {
        RemoveCommentRequest(
            comment,
            token
        ).execute(api, scheduler, listener)
    }

    /**
     * Liking is sent with a ShareCommentObject, the same type used for posting a comment.
     */
    fun likeStoryComment(token: String?, shareCommentObject: ShareCommentObject, listener: ShareRequestListener) {
        LikeCommentRequest(
            shareCommentObject,
            token
        ).execute(api, scheduler, listener)
    }

    fun getUserMessages(
        token: String?,
        userId: String,
        filterObject: FilterObject?,
        listener: GetUserMessagesRequestListener
    ) {
        // The constructor order is token, filter, userId, which differs from this method's
        // parameter order. The filter may be null.
        GetUserMessagesRequest(
            token,
            filterObject,
            userId
        ).execute(api, scheduler, listener)
    }

    /**
     * Uses the same listener type as getUserMessages, but without a userId. The filter may be
     * null.
     */
    fun getAllMessages(
        token: String?,
        filterObject: FilterObject?,
        listener: GetUserMessagesRequestListener
    ) {
        GetAllMessagesRequest(
            token,
            filterObject
        ).execute(
            api,
            scheduler,
            listener
        )
    }

    fun sendUserMessage(
        token: String?,
        postMessageBody: PostMessageBody,
        listener: SendMessageRequestListener
    ) {
        // PostUserMessageRequest takes the token first and the body second.
        PostUserMessageRequest(
            token,
            postMessageBody
        ).execute(api, scheduler, listener)
    }

    /**
     * The conversation is named by a String id, not an id/device pair; the token comes first.
     */
    fun deleteConversation(token: String?, conversationId: String, listener: ShareRequestListener) {
        DeleteConversationRequest(
            token,
            conversationId
        ).execute(api, scheduler, listener)
    }

    /**
     * Takes no token or other arguments; only the listener is passed on.
     */
    fun getFullySupportedLanguages(listener: GetFullySupportedLangRequestListener) {
        GetFullySupportedLangRequest().execute(
            api,
            scheduler,
            listener
        )
    }

    /**
     * Following and unfollowing both use PostFollowProfileOperationRequest, with isFollow passed
     * last to choose between them.
     */
    fun followProfile(
        token: String?,
        isFollow: Boolean,
        profileIdentifier: ObjectCompositeKey,
        listener: ShareRequestListener
    ) {
        PostFollowProfileOperationRequest(
            token,
            profileIdentifier,
            isFollow
        ).execute(api, scheduler, listener)
    }

    fun getProfileFollowers(
        token: String?,
        profileIdentifier: ObjectCompositeKey,
        filterObject: FilterObject,
        listener: GetProfileFollowersRequestListener
    ) {
        // The followers and following lookups take the same arguments in the same order and differ
        // only in request class and listener type.
        GetProfileFollowersRequest(
            token,
            profileIdentifier,
            filterObject
        ).execute(api, scheduler, listener)
    }

    fun getProfileFollowing(
        token: String?,
        profileIdentifier: ObjectCompositeKey,
        filterObject: FilterObject,
        listener: GetProfileFollowingRequestListener
    ) {
        GetProfileFollowingRequest(
            token,
            profileIdentifier,
            filterObject
        ).execute(api, scheduler, listener)

    }

    fun getPastNotifications(
        token: String?,
        filterObject: FilterObject,
        listener: GetPastNotificationsListener
    ) {
        // The token comes first and the filter second; the filter is forwarded untouched.
        GetPastNotificationsRequest(token, filterObject).execute(
            api,
            scheduler,
            listener
        )
    }
}
