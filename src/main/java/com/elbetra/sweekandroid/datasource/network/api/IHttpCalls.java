/*
 * Declares every HTTP call the app makes to its backend as Retrofit 1 methods; Retrofit builds the
 * implementation at run time, and RetrofitSpiceService registers this interface so RoboSpice
 * requests can call it. Each method has a return type and no callback, so it runs synchronously on
 * the calling thread and returns the response body converted into a datamodel object.
 * Authenticated calls take the Authorization header value as a plain String argument, so the
 * caller must supply it on every call. Many write operations share one POST share URL and differ
 * only in path values and body type.
 */
package com.elbetra.sweekandroid.datasource.network.api;

import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.DeviceRegistration;
import com.elbetra.sweekandroid.datamodels.Event;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.LibraryItemsList;
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.RefreshTokenRequestObj;
import com.elbetra.sweekandroid.datamodels.ResetPasswordObj;
import com.elbetra.sweekandroid.datamodels.ServerVersionItem;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryInteractionList;
import com.elbetra.sweekandroid.datamodels.StoryList;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datamodels.TokenRequestObj;
import com.elbetra.sweekandroid.datamodels.TokenResponseObj;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.request.objects.FullySupportedLanguageList;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface IHttpCalls {
  /**
   * Takes no Authorization header, so it can be called before any login.
   */
  @GET("/v2/version")
  ServerVersionItem getServerVersion();

  @POST("/v2/passwordreset")
  String resetPassword(@Body ResetPasswordObj passwordResetObj);

  /**
   * The body is form-encoded, so the string goes out as a single register=value field rather than
   * as JSON.
   */
  @POST("/v2/register")
  @FormUrlEncoded
  DeviceRegistration registerDevice(@Field("register") String registerUrl);

  @POST("/oauth2/fb")
  TokenResponseObj loginWithFb(@Body LoginWithFbObject loginWithFbObject);

  @GET("/v2/user")
  User getUser(@Header("Authorization") String authData);

  /**
   * Both path values fill one segment joined by a comma, so pId 12 and pDevice 345 request
   * /v2/profiles/12,345; the other comma paths below build their id-plus-device keys the same way.
   */
  @GET("/v2/profiles/{profileId},{profileDevice}")
  Profile getProfile(@Path("profileId") int pId, @Path("profileDevice") long pDevice);

  /**
   * In Retrofit 1 a null query argument is left out of the URL, so callers can pass null for
   * limit, offset, filter or search; each element of sort becomes its own parameter, so ["a","b"]
   * gives sort=a&sort=b.
   */
  @GET("/v2/stories")
  StoryList getStories(@Header("Authorization") String authData, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("sort") List<String> sort, @Query("filter") String filter, @Query("search") String search);

  @GET("/v2/fullysupportedlanguages")
  FullySupportedLanguageList getFullySupportedLanguages();

  @GET("/v2/storyinteractions")
  StoryInteractionList getStoryInteractions(@Header("Authorization") String authData, @Query("filter") String filter, @Query("sort") List<String> sort, @Query("limit") Integer limit, @Query("offset") Integer offset);

  @GET("/v2/storymetadatas/{storyId},{deviceId}")
  StoryMetadata getStorymetadata(@Header("Authorization") String authData, @Path("storyId") int storyId, @Path("deviceId") long deviceId);

  @GET("/v2/storycomments/{storyId},{deviceId}")
  GetCommentsResponseObject getStoryComments(@Header("Authorization") String authData, @Path("storyId") int storyId, @Path("deviceId") long deviceId);
  
  @POST("/v2/user/fb")
  UserPostResult postFbUser(@Body LoginWithFbObject fbUser);

  @GET("/v2/user/deletecami")
  PostResult deleteAccount();

  @GET("/v2/file/meta/{fileId},{deviceId}")
  UserFileItem getFileMeta(@Header("Authorization") String authData, @Path("fileId") int fileId, @Path("deviceId") long deviceId);

  @DELETE("/v2/file/{fileId},{deviceId}")
  PostResult deleteImage(@Header("Authorization") String authData, @Path("fileId") int fileId, @Path("deviceId") long deviceId);

  /**
   * Returns the raw Response instead of a converted object, so the caller reads the image bytes
   * from its body itself.
   */
  @GET("/v2/file/{fileId},{deviceId}")
  Response downloadImage(@Header("Authorization") String authData, @Path("fileId") int fileId, @Path("deviceId") long deviceId);

  @GET("/v2/library")
  LibraryItemsList getLibrary(@Header("Authorization") String authData, @Query("sort") List<String> sort, @Query("limit") Integer limit, @Query("offset") Integer offset);

  /**
   * The two uploadImage overloads differ only in how the metadata part is built: here the
   * UserFileItem goes through the adapter's converter, while the next overload sends a
   * TypedJsonString as given; the file goes in the content part in both.
   */
  @Multipart
  @POST("/v2/file")
  UserFileItem uploadImage(@Header("Authorization") String authData, @Part("metadata") UserFileItem metadata, @Part("content") TypedFile content);

  @Multipart
  @POST("/v2/file")
  UserFileItem uploadImage(@Header("Authorization") String authData, @Part("metadata") TypedJsonString metadata, @Part("content") TypedFile content);

  /**
   * Both topic values travel in the query string; no request body is sent.
   */
  @POST("/v2/user/updatepersonalmessaging")
  PostResult updatePrivateTopic(@Header("Authorization") String authData, @Query("old") String oldPrivateTopic, @Query("new") String newPrivateTopic);

  /**
   * Every method mapped to this share URL template posts to the same address pattern, so a request
   * differs only by shareAPIId, timestamp and body; the method name itself adds nothing to the
   * request, so the caller must pass the shareAPIId that matches the intended operation.
   */
  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult deleteChapter(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body ObjectCompositeKey objectCompositeKey);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult deleteStory(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body ObjectCompositeKey objectCompositeKey);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult removeStoryFromLibrary(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body LibraryItem libraryItem);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  Comment addComment(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body ShareCommentObject comment);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult likeComment(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body ShareCommentObject comment);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult addStoryToLibrary(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body LibraryItem libraryItem);

  @GET("/v2/chapters/{chapterId},{deviceId}")
  Chapter getChapter(@Header("Authorization") String authData, @Path("chapterId") int id, @Path("deviceId") long deviceId);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult shareChapter(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body Chapter chapter);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult updateLibraryItem(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body LibraryItem libraryItem);

  @GET("/v2/storymetadatas")
  StoryMetadataList getStorymetadatas(@Header("Authorization") String authData);

  /**
   * Shares its URL with refreshAccessToken; this one sends no Authorization header and a
   * TokenRequestObj body.
   */
  @POST("/oauth2/token")
  TokenResponseObj requestAccessToken(@Body TokenRequestObj tokenRequest);

  @POST("/oauth2/token")
  TokenResponseObj refreshAccessToken(@Header("Authorization") String authData, @Body RefreshTokenRequestObj refreshTokenRequestObj);

  /**
   * Overload of the header-only getStorymetadatas above that adds the same paging, sort, filter
   * and search options as getStories, with the same null-omission rules.
   */
  @GET("/v2/storymetadatas")
  StoryMetadataList getStorymetadatas(@Header("Authorization") String authData, @Query("limit") Integer limit, @Query("offset") Integer offset, @Query("sort") List<String> sort, @Query("filter") String filter, @Query("search") String search);

  @GET("/v2/stories")
  StoryList getStories(@Header("Authorization") String authData);

  /**
   * PUT sends the whole User as the body, while postUser below uses POST with a separate
   * PostUserRequestBody type.
   */
  @PUT("/v2/user")
  UserPostResult updateUser(@Header("Authorization") String authData, @Body User user);

  @POST("/v2/user")
  UserPostResult postUser(@Header("Authorization") String authData, @Body PostUserRequestBody postUserRequestBody);

  /**
   * Same URL as the next overload but sends no Authorization header.
   */
  @GET("/v2/stories/{storyId},{deviceId}")
  Story getStory(@Path("storyId") int storyId, @Path("deviceId") long deviceId);

  @GET("/v2/stories/{storyId},{deviceId}")
  Story getStory(@Header("Authorization") String authData, @Path("storyId") int storyId, @Path("deviceId") long deviceId);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult shareProfile(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body Profile profile);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult shareStory(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body Story story);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult shareStoryInteractionEvent(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body ShareStoryInteractionObject shareStoryInteractionObject);

  /**
   * The anonymous share path takes no Authorization header, so this event can be sent without a
   * token.
   */
  @POST("/v2/share/anonymous/{shareAPIId}/{timestamp}")
  PostResult shareNotLoggedStoryInteractionEvent(@Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body ShareStoryInteractionObject shareStoryInteractionObject);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult updateStory(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body Story story);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult updateChapter(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body Chapter chapter);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult shareEvent(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body Event event);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult shareContent(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body TypedJsonString content);

  @POST("/v2/share/{shareAPIId}/{timestamp}")
  PostResult removeComment(@Header("Authorization") String authData, @Path("shareAPIId") int shareAPIId, @Path("timestamp") long timestamp, @Body ShareCommentObject commentToShare);
}
