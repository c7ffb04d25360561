/*
 * Declares the Retrofit endpoints of the backend API, each turning one HTTP call into an RxJava
 * Single that emits the decoded response body once or fails. Most methods take an optional token
 * that is sent unchanged as the Authorization header. Records keyed by an id plus a device id are
 * addressed by joining both values with a comma in the path. Creating, updating and deleting
 * stories, chapters, comments, profiles, library items, events and conversations all post to the
 * one v2/share/{shareAPIId}/{timestamp} route, so only shareAPIId and the body tell those
 * operations apart.
 */
package com.elbetra.sweekandroid.datasource.network.api

import com.elbetra.sweekandroid.datamodels.Chapter
import com.elbetra.sweekandroid.datamodels.Comment
import com.elbetra.sweekandroid.datamodels.DeviceRegistration
import com.elbetra.sweekandroid.datamodels.Event
import com.elbetra.sweekandroid.datamodels.LibraryItem
import com.elbetra.sweekandroid.datamodels.LibraryItemsList
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject
import com.elbetra.sweekandroid.datamodels.MessagePostResult
import com.elbetra.sweekandroid.datamodels.NotificationMessageList
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody
import com.elbetra.sweekandroid.datamodels.Profile
import com.elbetra.sweekandroid.datamodels.ProfileList
import com.elbetra.sweekandroid.datamodels.RefreshTokenRequestObj
import com.elbetra.sweekandroid.datamodels.ResetPasswordObj
import com.elbetra.sweekandroid.datamodels.ServerVersionItem
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datamodels.StoryInteractionList
import com.elbetra.sweekandroid.datamodels.StoryList
import com.elbetra.sweekandroid.datamodels.StoryMetadata
import com.elbetra.sweekandroid.datamodels.StoryMetadataList
import com.elbetra.sweekandroid.datamodels.TokenRequestObj
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datamodels.User
import com.elbetra.sweekandroid.datamodels.UserFileItem
import com.elbetra.sweekandroid.datamodels.UserPostResult
import com.elbetra.sweekandroid.datasource.network.request.objects.DeleteMessageBody
import com.elbetra.sweekandroid.datasource.network.request.objects.FullySupportedLanguageList
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject
import com.elbetra.sweekandroid.datasource.network.request.objects.MessageList
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey
import com.elbetra.sweekandroid.datasource.network.request.objects.PostMessageBody
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Under Retrofit's RxJava adapter no request is sent until the returned Single is subscribed, and
 * each new subscription sends the request again, so subscribing twice repeats writes such as
 * comments or follows.
 */
interface ApiInterface {

    /**
     * Takes no token, so it can be called before any login has produced one.
     */
    @GET("v2/version")
    fun getServerVersion(): Single<ServerVersionItem>

    /**
     * The token string becomes the whole Authorization header value, so any scheme prefix must
     * already be part of it; Retrofit leaves the header out when the token is null.
     */
    @GET("v2/user")
    fun getUser(@Header("Authorization") token: String?): Single<User>

    @GET("v2/user/deletecami")
    fun deleteAccount(): Single<PostResult>

    @GET("v2/fullysupportedlanguages")
    fun getFullySupportedLanguages(): Single<FullySupportedLanguageList>

    /**
     * Account creation sends no Authorization header; the body is serialized by whatever converter
     * the Retrofit instance was built with.
     */
    @POST("v2/user")
    fun postUser(@Body user: PostUserRequestBody): Single<UserPostResult>

    @POST("v2/user/fb")
    fun postFbUser(@Body user: LoginWithFbObject): Single<UserPostResult>

    /**
     * Sends the full User object with PUT, so fields left unset in it go to the server as well.
     */
    @PUT("v2/user")
    fun updateUser(@Header("Authorization") token: String?,
                @Body user: User): Single<UserPostResult>

    /**
     * Both topic names are non-null, so both parameters are always present, e.g. old "a" and new
     * "b" give v2/user/updatepersonalmessaging?old=a&new=b.
     */
    @POST("v2/user/updatepersonalmessaging")
    fun updatePrivateTopic(@Header("Authorization") token: String?,
                           @Query("old") oldTopicName: String,
                           @Query("new") newTopicName: String): Single<PostResult>

    /**
     * Sends no query parameters, so it matches the overload below called with every optional
     * argument null, since Retrofit drops null query values.
     */
    @GET("v2/storymetadatas")
    fun getStorymetadatas(@Header("Authorization") token: String?): Single<StoryMetadataList>

    /**
     * Each element of sortBy becomes its own sort parameter, so a two-element list adds sort
     * twice; limit and offset page through results and are omitted when null.
     */
    @GET("v2/storymetadatas")
    fun getStorymetadatas(@Header("Authorization") token: String?,
                          @Query("limit") limit: Int?,
                          @Query("offset") offset: Int?,
                          @Query("sort") sortBy: List<String>?,
                          @Query("filter") filterBy: String?,
                          @Query("search") searchBy: String?): Single<StoryMetadataList>

    /**
     * The two path values form a composite key, e.g. storyId 12 and deviceId 345 request
     * v2/storymetadatas/12,345.
     */
    @GET("v2/storymetadatas/{storyId},{deviceId}")
    fun getStorymetadata(@Header("Authorization") token: String?,
                         @Path("storyId") storyId: Int,
                         @Path("deviceId") deviceId: Long): Single<StoryMetadata>

    /**
     * In this overload the metadata part is a ready-made RequestBody sent as given; the unnamed
     * file part must be a MultipartBody.Part because Retrofit takes that part's name and headers
     * from the Part itself.
     */
    @POST("v2/file")
    @Multipart
    fun uploadImage(@Header("Authorization") token: String?,
                    @Part("metadata") metadata: RequestBody,
                    @Part file: MultipartBody.Part): Single<UserFileItem>

    /**
     * In this overload the converter serializes the UserFileItem into the metadata part; both
     * overloads post to the same route.
     */
    @POST("v2/file")
    @Multipart
    fun uploadImage(@Header("Authorization") token: String?,
                    @Part("metadata") metadata: UserFileItem,
                    @Part file: MultipartBody.Part): Single<UserFileItem>

    /**
     * Metadata, download and delete address the same fileId,deviceId key under different paths or
     * methods.
     */
    @GET("v2/file/meta/{fileId},{deviceId}")
    fun getFileMeta(@Header("Authorization") token: String?,
                    @Path("fileId") fileId: Int,
                    @Path("deviceId") deviceID: Long): Single<UserFileItem>

    /**
     * The body type is Any, so what the Single emits depends entirely on how the configured
     * converter decodes an untyped body.
     */
    @GET("v2/file/{fileId},{deviceId}")
    fun downloadImage(@Header("Authorization") token: String?,
                      @Path("fileId") fileId: Int,
                      @Path("deviceId") deviceID: Long): Single<Any>

    @DELETE("v2/file/{fileId},{deviceId}")
    fun deleteImage(@Header("Authorization") token: String?,
                    @Path("fileId") fileId: Int,
                    @Path("deviceId") deviceID: Long): Single<PostResult>

    /**
     * A leading slash makes Retrofit resolve this path against the host root and ignore any path
     * in the base URL, unlike the relative v2 routes.
     */
    @POST("/oauth2/token")
    fun requestAccessToken(@Body userCredentials: TokenRequestObj): Single<TokenResponseObj>

    /**
     * Shares the password-grant route; the body type sets the request apart, and here an
     * Authorization header is sent as well.
     */
    @POST("/oauth2/token")
    fun refreshAccessToken(@Header("Authorization") token: String?,
                            @Body refreshTokenRequestObj: RefreshTokenRequestObj): Single<TokenResponseObj>

    /**
     * Facebook login posts the same LoginWithFbObject type that postFbUser uses, but to the
     * root-level oauth2 route, and gets a token back instead of a user result.
     */
    @POST("/oauth2/fb")
    fun loginWithFb(@Body fbAccessToken: LoginWithFbObject): Single<TokenResponseObj>

    @POST("v2/sendmessage")
    fun sendMessage(@Header("Authorization") token: String?,
                    @Body postMessageBody: PostMessageBody): Single<MessagePostResult>

    /**
     * The comment calls here share an identical route and body type, so the server can tell remove
     * from like or add only by shareAPIId and the ShareCommentObject contents.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun removeComment(@Header("Authorization") token: String?,
                      @Path("shareAPIId") shareAPIId: Int,
                      @Path("timestamp") timestamp: Long,
                      @Body shareCommentObject: ShareCommentObject): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun likeComment(@Header("Authorization") token: String?,
                      @Path("shareAPIId") shareAPIId: Int,
                      @Path("timestamp") timestamp: Long,
                      @Body shareCommentObject: ShareCommentObject): Single<PostResult>

    /**
     * Unlike its sibling comment calls, this one expects the created Comment back rather than a
     * PostResult.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun addComment(@Header("Authorization") token: String?,
                      @Path("shareAPIId") shareAPIId: Int,
                      @Path("timestamp") timestamp: Long,
                      @Body shareCommentObject: ShareCommentObject): Single<Comment>


    /**
     * Sharing and updating a story send the whole Story to the same route; only shareAPIId differs
     * between them.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun shareStory(@Header("Authorization") token: String?,
                      @Path("shareAPIId") shareAPIId: Int,
                      @Path("timestamp") timestamp: Long,
                      @Body story: Story): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun updateStory(@Header("Authorization") token: String?,
                      @Path("shareAPIId") shareAPIId: Int,
                      @Path("timestamp") timestamp: Long,
                      @Body story: Story): Single<PostResult>

    /**
     * Deletes send just the ObjectCompositeKey body instead of the full record.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun deleteStory(@Header("Authorization") token: String?,
                    @Path("shareAPIId") shareAPIId: Int,
                    @Path("timestamp") timestamp: Long,
                    @Body deleteRequestBody: ObjectCompositeKey): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun deleteChapter(@Header("Authorization") token: String?,
                    @Path("shareAPIId") shareAPIId: Int,
                    @Path("timestamp") timestamp: Long,
                    @Body deleteRequestBody: ObjectCompositeKey): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun shareProfile(@Header("Authorization") token: String?,
                      @Path("shareAPIId") shareAPIId: Int,
                      @Path("timestamp") timestamp: Long,
                      @Body profile: Profile): Single<PostResult>

    /**
     * The profile key uses the same id,device comma form as the other composite paths.
     */
    @GET("v2/profiles/{profileId},{profileDevice}")
    fun getProfile(@Header("Authorization") token: String?,
                   @Path("profileId") profileId: Int,
                   @Path("profileDevice") profileDeviceId: Long): Single<Profile>

    @GET("v2/chapters/{chapterId},{deviceId}")
    fun getChapter(@Header("Authorization") token: String?,
                   @Path("chapterId") chapterId: Int,
                   @Path("deviceId") chapterDeviceId: Long): Single<Chapter>

    /**
     * Comments are looked up by the story's composite key and come back wrapped in
     * GetCommentsResponseObject.
     */
    @GET("v2/storycomments/{storyId},{deviceId}")
    fun getStoryComments(@Header("Authorization") token: String?,
                         @Path("storyId") storyId: Int,
                         @Path("deviceId") storyDeviceId: Long): Single<GetCommentsResponseObject>

    /**
     * Sent as a form body, e.g. fcmToken "t" becomes register=t, because Retrofit requires
     * FormUrlEncoded for every Field parameter; no Authorization header is passed.
     */
    @POST("v2/register")
    @FormUrlEncoded
    fun registerDevice(@Field("register") fcmToken: String): Single<DeviceRegistration>

    /**
     * All query values are optional and dropped when null, so calling with all nulls leaves
     * ordering and paging to the server.
     */
    @GET("v2/usermessages")
    fun getAllMessages(@Header("Authorization") token: String?,
                       @Query("sort") sortBy: List<String>?,
                       @Query("limit") limit: Int?,
                       @Query("offset") offset: Int?): Single<MessageList>

    /**
     * party is non-null, so every request names the other side of the conversation; sorting and
     * paging work as in getAllMessages.
     */
    @GET("v2/usermessages/conversation")
    fun getUserMessages(@Header("Authorization") token: String?,
                        @Query("party") userId: String,
                        @Query("sort") sortBy: List<String>?,
                        @Query("limit") limit: Int?,
                        @Query("offset") offset: Int?): Single<MessageList>

    /**
     * Deleting a conversation also uses the share route, with a DeleteMessageBody as the payload.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun deleteConversation(@Header("Authorization") token: String?,
                           @Path("shareAPIId") shareAPIId: Int,
                           @Path("timestamp") timestamp: Long,
                           @Body deleteRequest: DeleteMessageBody): Single<PostResult>

    /**
     * Follow and unfollow send the target profile's composite key in the body instead of the path.
     */
    @POST("v2/profile/follow")
    fun followProfile(@Header("Authorization") token: String?,
                      @Body compositeKey: ObjectCompositeKey): Single<PostResult>

    @POST("v2/profile/unfollow")
    fun unfollowProfile(@Header("Authorization") token: String?,
                        @Body compositeKey: ObjectCompositeKey): Single<PostResult>

    /**
     * A POST that carries both a JSON body naming the profile and query parameters for paging;
     * getAllFollowing works the same way on its own route.
     */
    @POST("v2/profile/getfollowers")
    fun getAllFollowers(@Header("Authorization") token: String?,
                      @Body compositeKey: ObjectCompositeKey,
                      @Query("limit") limit: Int?,
                      @Query("offset") offset: Int?): Single<ProfileList>

    @POST("v2/profile/getfollowing")
    fun getAllFollowing(@Header("Authorization") token: String?,
                        @Body compositeKey: ObjectCompositeKey,
                        @Query("limit") limit: Int?,
                        @Query("offset") offset: Int?): Single<ProfileList>

    /**
     * A raw RequestBody skips the converter and is sent with its own content type, letting callers
     * share payloads that have no typed method.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun shareContent(@Header("Authorization") token: String?,
                     @Path("shareAPIId") shareAPIId: Int,
                     @Path("timestamp") timestamp: Long,
                     @Body content: RequestBody): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun shareChapter(@Header("Authorization") token: String?,
                     @Path("shareAPIId") shareAPIId: Int,
                     @Path("timestamp") timestamp: Long,
                     @Body chapter: Chapter): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun updateChapter(@Header("Authorization") token: String?,
                      @Path("shareAPIId") shareAPIId: Int,
                      @Path("timestamp") timestamp: Long,
                      @Body chapter: Chapter): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun shareEvent(@Header("Authorization") token: String?,
                     @Path("shareAPIId") shareAPIId: Int,
                     @Path("timestamp") timestamp: Long,
                     @Body event: Event): Single<PostResult>

    /**
     * Passes the caller's token like the other share calls; the anonymous variant below has no
     * token parameter.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun shareStoryInteractionEvent(@Header("Authorization") token: String?,
                                   @Path("shareAPIId") shareAPIId: Int,
                                   @Path("timestamp") timestamp: Long,
                                   @Body interactions: ShareStoryInteractionObject): Single<PostResult>

    /**
     * Its own route under share/anonymous for sending interactions when no one is logged in; this
     * method adds no Authorization header.
     */
    @POST("v2/share/anonymous/{shareAPIId}/{timestamp}")
    fun shareNotLoggedStoryInteractionEvent(@Path("shareAPIId") shareAPIId: Int,
                                            @Path("timestamp") timestamp: Long,
                                            @Body interactions: ShareStoryInteractionObject): Single<PostResult>

    /**
     * Adding, removing and updating library items all send a LibraryItem to the share route, so
     * shareAPIId alone separates the three.
     */
    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun addStoryToLibrary(@Header("Authorization") token: String?,
                          @Path("shareAPIId") shareAPIId: Int,
                          @Path("timestamp") timestamp: Long,
                          @Body content: LibraryItem): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun removeStoryFromLibrary(@Header("Authorization") token: String?,
                               @Path("shareAPIId") shareAPIId: Int,
                               @Path("timestamp") timestamp: Long,
                               @Body content: LibraryItem): Single<PostResult>

    @POST("v2/share/{shareAPIId}/{timestamp}")
    fun updateLibraryItem(@Header("Authorization") token: String?,
                               @Path("shareAPIId") shareAPIId: Int,
                               @Path("timestamp") timestamp: Long,
                               @Body content: LibraryItem): Single<PostResult>

    /**
     * Reads the library with the same optional sort, limit and offset parameters as the message
     * lists.
     */
    @GET("v2/library")
    fun getLibrary(@Header("Authorization") token: String?,
                   @Query("sort") sortBy: List<String>?,
                   @Query("limit") limit: Int?,
                   @Query("offset") offset: Int?): Single<LibraryItemsList>

    /**
     * filterBy is passed through as a single string, and null leaves out the parameter.
     */
    @GET("v2/storyinteractions")
    fun getStoryInteractions(@Header("Authorization") token: String?,
                             @Query("filter") filterBy: String?,
                             @Query("sort") sortBy: List<String>?,
                             @Query("limit") limit: Int?,
                             @Query("offset") offset: Int?): Single<StoryInteractionList>

    /**
     * This overload sends no Authorization header; the next one fetches the same path with a
     * token.
     */
    @GET("v2/stories/{storyId},{deviceId}")
    fun getStory(@Path("storyId") storyId: Int,
                 @Path("deviceId") deviceId: Long): Single<Story>

    @GET("v2/stories/{storyId},{deviceId}")
    fun getStory(@Header("Authorization") token: String?,
                 @Path("storyId") storyId: Int,
                 @Path("deviceId") deviceId: Long): Single<Story>

    /**
     * Without query parameters the server applies its default paging and ordering; the overload
     * below exposes them.
     */
    @GET("v2/stories")
    fun getStories(@Header("Authorization") token: String?): Single<StoryList>

    @GET("v2/stories")
    fun getStories(@Header("Authorization") token: String?,
                   @Query("limit") limit: Int?,
                   @Query("offset") offset: Int?,
                   @Query("sort") sortBy: List<String>?,
                   @Query("filter") filterBy: String?,
                   @Query("search") searchBy: String?): Single<StoryList>

    /**
     * Fetches unseen messages with only filter and sort, so this call does not page.
     */
    @GET("v2/unseenmessage")
    fun getPastNotifications(@Header("Authorization") token: String?,
                             @Query("filter") filterBy: String?,
                             @Query("sort") sortBy: List<String>?): Single<NotificationMessageList>

    /**
     * Takes no token, since it is used by someone who cannot log in; the response is decoded as a
     * String, which requires a converter that produces String bodies.
     */
    @POST("v2/passwordreset")
    fun resetPassword(@Body resetPasswordObj: ResetPasswordObj): Single<String>
}
