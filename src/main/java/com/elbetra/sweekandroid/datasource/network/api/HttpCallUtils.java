/*
 * Sends the app's server calls through RoboSpice: each method builds one request object from its
 * arguments and hands it, with the caller's listener, to the caller's SpiceManager. Results and
 * failures reach the caller later through that listener, so every method returns nothing and
 * returns at once. The caller supplies and owns the SpiceManager, and RoboSpice only runs requests
 * while that manager is started. The class holds no per-call state; its single shared instance
 * comes from getInstance. The two story-metadata list methods are the only ones that change their
 * input before sending: they write a story language into the caller's filter.
 */
package com.elbetra.sweekandroid.datasource.network.api;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.Event;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.RefreshTokenRequestObj;
import com.elbetra.sweekandroid.datamodels.ResetPasswordObj;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.TokenRequestObj;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.datasource.network.listeners.AddCommentRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.DownloadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetChapterRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetFileMetaRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetFullySupportedLangRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetLibraryRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetServerVersionRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoriesRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryInteractionsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.RegisterDeviceRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ResetPassRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.UploadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.AddStoryToLibraryRequest;
import com.elbetra.sweekandroid.datasource.network.request.DeleteChapterRequest;
import com.elbetra.sweekandroid.datasource.network.request.DeleteFileRequest;
import com.elbetra.sweekandroid.datasource.network.request.DeleteMyAccountRequest;
import com.elbetra.sweekandroid.datasource.network.request.DeleteStoryRequest;
import com.elbetra.sweekandroid.datasource.network.request.DownloadImageRequest;
import com.elbetra.sweekandroid.datasource.network.request.FbLoginRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetAllStoryMetadatasRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetChapterRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetCommentsRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetFileMetaRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetFullySupportedLangRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetLibraryRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetProfileRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetServerVersionRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetStoriesRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetStoryInteractionsRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetStoryMetadataRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetStoryRequest;
import com.elbetra.sweekandroid.datasource.network.request.GetUserRequest;
import com.elbetra.sweekandroid.datasource.network.request.LikeCommentRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostChapterRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostCommentRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostEventRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostFbUserRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostProfileRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostStoryInteractionRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostStoryRequest;
import com.elbetra.sweekandroid.datasource.network.request.PostUserRequest;
import com.elbetra.sweekandroid.datasource.network.request.RefreshTokenRequest;
import com.elbetra.sweekandroid.datasource.network.request.RegisterDeviceRequest;
import com.elbetra.sweekandroid.datasource.network.request.RemoveCommentRequest;
import com.elbetra.sweekandroid.datasource.network.request.RemoveStoryFromLibraryRequest;
import com.elbetra.sweekandroid.datasource.network.request.ResetPasswordRequest;
import com.elbetra.sweekandroid.datasource.network.request.ShareContentRequest;
import com.elbetra.sweekandroid.datasource.network.request.TokenRequest;
import com.elbetra.sweekandroid.datasource.network.request.UpdateLibraryItemRequest;
import com.elbetra.sweekandroid.datasource.network.request.UpdateProfileRequest;
import com.elbetra.sweekandroid.datasource.network.request.UpdateUserRequest;
import com.elbetra.sweekandroid.datasource.network.request.UploadImageRequest;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject;
import com.elbetra.sweekandroid.utils.AuthUtils;

import java.lang.ref.WeakReference;

import retrofit.mime.TypedFile;

public class HttpCallUtils {

    /**
     * Public path segment starting with a slash, so it can be joined straight after a host part;
     * other code reads it, so changing it moves every call that builds its address from it.
     */
    public static final String API_VERSION_NR = "/v2";

    /**
     * Created lazily by getInstance and never replaced or cleared afterwards, so every caller
     * shares one object for the life of the process.
     */
    private static HttpCallUtils instance;

    /**
     * Synchronized so two threads calling at the same time cannot both see null and create two
     * instances; the lock is taken on every call, including after creation.
     */
    public static synchronized HttpCallUtils getInstance() {
        if (instance == null) {
            instance = new HttpCallUtils();
        }
        return instance;
    }


    /**
     * A story is found by its id together with the device number it was made on; addAuthHeader is
     * passed to the request, which decides whether the call carries the user's credentials.
     */
    public void getStory(boolean addAuthHeader, Context context, SpiceManager spiceManager, int storyId, long storyDevice, GetStoryRequestListener listener) {
        GetStoryRequest getStoryRequest = new GetStoryRequest(storyId, storyDevice, context, addAuthHeader);
        spiceManager.execute(getStoryRequest, listener);
    }

    /**
     * Same pattern as getStory: a chapter is addressed by the pair of chapter id and chapter
     * device, and addAuthHeader is passed through unchanged.
     */
    public void getChapter(boolean addAuthHeader, Context context, SpiceManager spiceManager, int chapterId, long chapterDevice, GetChapterRequestListener listener) {
        GetChapterRequest getChapterRequest = new GetChapterRequest(chapterId, chapterDevice, context, addAuthHeader);
        spiceManager.execute(getChapterRequest, listener);
    }

    /**
     * The filter is passed to the request as given; unlike the metadata list methods below, no
     * language is added here.
     */
    public void getStories(Context context, SpiceManager spiceManager, FilterObject filter, GetStoriesRequestListener listener) {
        GetStoriesRequest getUsersRequest = new GetStoriesRequest(filter, context);
        spiceManager.execute(getUsersRequest, listener);
    }

    /**
     * Fetches one story's metadata by its id and device pair; this request takes no auth flag from
     * the caller.
     */
    public void getStoryMetadata(Context context, SpiceManager spiceManager, int storyId, long storyDevice, GetStoryMetadataRequestListener listener) {
        GetStoryMetadataRequest getStoryMetadataRequest = new GetStoryMetadataRequest(storyId, storyDevice, context);
        spiceManager.execute(getStoryMetadataRequest, listener);
    }

    /**
     * When applyFilterByLanguageOfLoggedUser is true and the logged user has a reading language,
     * that language is written into the filter before sending, replacing any story language the
     * caller had set. The caller's own FilterObject is changed in place, so the caller sees the
     * new language afterwards. If the flag is false or no language is found, the filter, even a
     * null one, goes to the request untouched.
     */
    public void getStoryMetadatas(Context context, SpiceManager spiceManager, FilterObject filter, GetAllStoryMetadatasRequestListener listener, boolean addAuthHeader, boolean applyFilterByLanguageOfLoggedUser) {
        // The reading language is looked up again in each branch below rather than stored once, so
        // the null check and the value written rely on separate calls returning the same result.
        if (applyFilterByLanguageOfLoggedUser && AuthUtils.getInstance().getLoggedUserReadingLanguage(context) != null) {
            // Three cases keep the filter usable. For example, a filter whose FilterByObject is
            // null gets a fresh FilterByObject attached before the language is set, and a null
            // filter is replaced by a new FilterObject holding a new FilterByObject.
            if (filter != null) {
                if (filter.getFilterByObject() != null) {
                    filter.getFilterByObject().setStoryLanguage(AuthUtils.getInstance().getLoggedUserReadingLanguage(context));
                } else {
                    filter.setFilterByObject(new FilterByObject());
                    filter.getFilterByObject().setStoryLanguage(AuthUtils.getInstance().getLoggedUserReadingLanguage(context));
                }
            } else {
                filter = new FilterObject();
                filter.setFilterByObject(new FilterByObject());
                filter.getFilterByObject().setStoryLanguage(AuthUtils.getInstance().getLoggedUserReadingLanguage(context));
            }
        }
        // The request receives the possibly new filter object, not the caller's original null.
        GetAllStoryMetadatasRequest getAllStoryMetadatas = new GetAllStoryMetadatasRequest(filter, context, addAuthHeader);
        spiceManager.execute(getAllStoryMetadatas, listener);
    }

    /**
     * Same filling steps as getStoryMetadatas but unconditional and with the caller's language
     * code. A null storiesLangIso is written as is, replacing any language already in the filter;
     * a null filter is replaced by a new one, so the request always gets a non-null filter with a
     * FilterByObject.
     */
    public void getStoryMetadatasForLanguage(Context context, SpiceManager spiceManager, FilterObject filter, GetAllStoryMetadatasRequestListener listener, boolean addAuthHeader, String storiesLangIso) {
        if (filter != null) {
            if (filter.getFilterByObject() != null) {
                filter.getFilterByObject().setStoryLanguage(storiesLangIso);
            } else {
                filter.setFilterByObject(new FilterByObject());
                filter.getFilterByObject().setStoryLanguage(storiesLangIso);
            }
        } else {
            filter = new FilterObject();
            filter.setFilterByObject(new FilterByObject());
            filter.getFilterByObject().setStoryLanguage(storiesLangIso);
        }
        GetAllStoryMetadatasRequest getAllStoryMetadatas = new GetAllStoryMetadatasRequest(filter, context, addAuthHeader);
        spiceManager.execute(getAllStoryMetadatas, listener);
    }

    /**
     * Passes the filter unchanged to the interactions request; the result goes to the given
     * listener.
     */
    public void getStoryInteractions(Context context, SpiceManager spiceManager, FilterObject filter, GetStoryInteractionsRequestListener getStoryInteractionsRequestListener) {
        GetStoryInteractionsRequest getStoryInteractionsRequest = new GetStoryInteractionsRequest(filter, context);
        spiceManager.execute(getStoryInteractionsRequest, getStoryInteractionsRequestListener);
    }

    /**
     * Needs neither a Context nor any arguments, so it can run before a user is logged in.
     */
    public void getServerVersion(SpiceManager spiceManager, GetServerVersionRequestListener listener) {
        GetServerVersionRequest getServerVersionRequest = new GetServerVersionRequest();
        spiceManager.execute(getServerVersionRequest, listener);
    }

    /**
     * The request body arrives already serialized as a JSON string; this method does no encoding
     * or checking of it.
     */
    public void registerDevice(SpiceManager spiceManager, String deviceRegRequestJsonString, RegisterDeviceRequestListener listener) {
        RegisterDeviceRequest registerDeviceRequest = new RegisterDeviceRequest(deviceRegRequestJsonString);
        spiceManager.execute(registerDeviceRequest, listener);
    }

    /**
     * Uploads an image file described by a UserFileItem; shareImageContent below uses the same
     * request class through a constructor taking a JSON body instead.
     */
    public void uploadImage(Context context, SpiceManager spiceManager, UserFileItem imageInfo, TypedFile typedFileImage, UploadImageRequestListener listener) {
        UploadImageRequest uploadImageRequest = new UploadImageRequest(imageInfo, typedFileImage, context);
        spiceManager.execute(uploadImageRequest, listener);
    }

    /**
     * The cover is addressed by its id and device pair; only the file's metadata is requested
     * here.
     */
    public void getFileMeta(Context context, SpiceManager spiceManager, int coverId, long coverDeviceId, GetFileMetaRequestListener listener) {
        GetFileMetaRequest getFileMetaRequest = new GetFileMetaRequest(coverId, coverDeviceId, context);
        spiceManager.execute(getFileMetaRequest, listener);
    }

    /**
     * The only method taking the Context inside a WeakReference; the reference is handed to the
     * request unchanged, together with the local path the image is meant for.
     */
    public void downloadImage(WeakReference<Context> context, SpiceManager spiceManager, String imageLocalPath, int coverId, long coverDeviceId, DownloadImageRequestListener listener) {
        DownloadImageRequest DownloadImageRequest = new DownloadImageRequest(imageLocalPath, coverId, coverDeviceId, context);
        spiceManager.execute(DownloadImageRequest, listener);
    }

    /**
     * Deletes a stored file by the same cover id and device pair used by getFileMeta and
     * downloadImage, and reports through the generic share listener.
     */
    public void deleteImage(Context context, SpiceManager spiceManager, int coverId, long coverDeviceId, ShareRequestListener listener) {
        DeleteFileRequest deleteFileRequest = new DeleteFileRequest(coverId, coverDeviceId, context);
        spiceManager.execute(deleteFileRequest, listener);
    }

    /**
     * postStory and updateStory build the same request class and differ only in the boolean third
     * argument: false here, true in updateStory.
     */
    public void postStory(Context context, SpiceManager spiceManager, Story story, long deviceId, ShareRequestListener listener) {
        PostStoryRequest postStoryRequest = new PostStoryRequest(story, deviceId, false, context);
        spiceManager.execute(postStoryRequest, listener);
    }

    /**
     * Same request as postStory with the flag set to true; deviceId is the sending device's
     * number.
     */
    public void updateStory(Context context, SpiceManager spiceManager, Story story, long deviceId, ShareRequestListener listener) {
        PostStoryRequest postStoryRequest = new PostStoryRequest(story, deviceId, true, context);
        spiceManager.execute(postStoryRequest, listener);
    }

    /**
     * postChapter and updateChapter mirror the story pair: one request class, with false here and
     * true in updateChapter.
     */
    public void postChapter(Context context, SpiceManager spiceManager, Chapter chapter, long deviceId, ShareRequestListener listener) {
        PostChapterRequest postChapterRequest = new PostChapterRequest(chapter, deviceId, false, context);
        spiceManager.execute(postChapterRequest, listener);
    }

    /**
     * Uses the UploadImageRequest constructor that takes an already built JSON body with the file,
     * instead of a UserFileItem as in uploadImage.
     */
    public void shareImageContent(Context context, SpiceManager spiceManager, TypedJsonString typedJsonString, TypedFile typedFileImage, UploadImageRequestListener listener) {
        UploadImageRequest uploadImageRequest = new UploadImageRequest(typedJsonString, typedFileImage, context);
        spiceManager.execute(uploadImageRequest, listener);
    }

    /**
     * Same request as postChapter with the flag set to true.
     */
    public void updateChapter(Context context, SpiceManager spiceManager, Chapter chapter, long deviceId, ShareRequestListener listener) {
        PostChapterRequest postChapterRequest = new PostChapterRequest(chapter, deviceId, true, context);
        spiceManager.execute(postChapterRequest, listener);
    }

    /**
     * shareAPIOpId is passed to the request, which uses it to pick the operation; the JSON body
     * and deviceId go along unchanged.
     */
    public void shareContent(Context context, SpiceManager spiceManager, int shareAPIOpId, TypedJsonString typedJsonString, long deviceId, ShareRequestListener listener) {
        ShareContentRequest shareContentRequest = new ShareContentRequest(shareAPIOpId, typedJsonString, deviceId, context);
        spiceManager.execute(shareContentRequest, listener);
    }

    /**
     * Takes no Context; the token result arrives through a TokenRequestListener.
     */
    public void requestToken(SpiceManager spiceManager, TokenRequestObj requestObj, TokenRequestListener listener) {
        TokenRequest tokenRequest = new TokenRequest(requestObj);
        spiceManager.execute(tokenRequest, listener);
    }

    /**
     * Uses a different request class from requestToken but reports through the same
     * TokenRequestListener type, so one listener can handle both login paths and refreshToken.
     */
    public void loginWithFb(SpiceManager spiceManager, LoginWithFbObject requestObj, TokenRequestListener listener) {
        FbLoginRequest tokenRequest = new FbLoginRequest(requestObj);
        spiceManager.execute(tokenRequest, listener);
    }

    /**
     * Unlike requestToken, this request is also given a Context along with the refresh object.
     */
    public void refreshToken(Context context, SpiceManager spiceManager, RefreshTokenRequestObj requestObj, TokenRequestListener listener) {
        RefreshTokenRequest tokenRequest = new RefreshTokenRequest(requestObj, context);
        spiceManager.execute(tokenRequest, listener);
    }

    /**
     * postUser, postFbUser and updateUser all report through PostUserRequestListener, though they
     * build three different request classes.
     */
    public void postUser(Context context, SpiceManager spiceManager, PostUserRequestBody requestObj, PostUserRequestListener listener) {
        PostUserRequest postUserRequest = new PostUserRequest(requestObj, context);
        spiceManager.execute(postUserRequest, listener);
    }

    /**
     * Builds the user from the same LoginWithFbObject type used by loginWithFb and takes no
     * Context.
     */
    public void postFbUser(SpiceManager spiceManager, LoginWithFbObject fbObject, PostUserRequestListener listener) {
        PostFbUserRequest postUserRequest = new PostFbUserRequest(fbObject);
        spiceManager.execute(postUserRequest, listener);
    }

    /**
     * Sends the whole User object to the update request.
     */
    public void updateUser(Context context, SpiceManager spiceManager, User requestObj, PostUserRequestListener listener) {
        UpdateUserRequest updateUserRequest = new UpdateUserRequest(requestObj, context);
        spiceManager.execute(updateUserRequest, listener);
    }

    /**
     * Takes no user id; the request builds everything it needs from the Context.
     */
    public void getUser(Context context, SpiceManager spiceManager, GetUserRequestListener listener) {
        GetUserRequest getUserRequest = new GetUserRequest(context);
        spiceManager.execute(getUserRequest, listener);
    }

    /**
     * Needs no Context; the profile is addressed by its id and device pair.
     */
    public void getProfile(SpiceManager spiceManager, int profileId, long deviceId, GetProfileRequestListener listener) {
        GetProfileRequest getProfileRequest = new GetProfileRequest(profileId, deviceId);
        spiceManager.execute(getProfileRequest, listener);
    }

    /**
     * postProfile and updateProfile use separate request classes rather than one class with a flag
     * as the story and chapter pairs do.
     */
    public void postProfile(Context context, SpiceManager spiceManager, Profile profile, long deviceId, ShareRequestListener listener) {
        PostProfileRequest postProfileRequest = new PostProfileRequest(profile, deviceId, context);
        spiceManager.execute(postProfileRequest, listener);
    }

    /**
     * Sends the Profile with the sending device's number to the update request.
     */
    public void updateProfile(Context context, SpiceManager spiceManager, Profile profile, long deviceId, ShareRequestListener listener) {
        UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(profile, deviceId, context);
        spiceManager.execute(updateProfileRequest, listener);
    }

    /**
     * Note the constructor takes the Context first and the filter second, the reverse of most
     * requests here.
     */
    public void getLibrary(Context context, SpiceManager spiceManager, FilterObject filterObject, GetLibraryRequestListener listener) {
        GetLibraryRequest getLibraryRequest = new GetLibraryRequest(context, filterObject);
        spiceManager.execute(getLibraryRequest, listener);
    }

    /**
     * The three library calls take a LibraryItem and the sending device's number and report
     * through the share listener.
     */
    public void addStoryToLibrary(Context context, SpiceManager spiceManager, LibraryItem libraryItem, long deviceId, ShareRequestListener listener) {
        AddStoryToLibraryRequest addStoryToLibraryRequest = new AddStoryToLibraryRequest(context, libraryItem, deviceId);
        spiceManager.execute(addStoryToLibraryRequest, listener);
    }

    /**
     * Update of an existing library item; same arguments as addStoryToLibrary, different request
     * class.
     */
    public void updateLibraryItem(Context context, SpiceManager spiceManager, LibraryItem libraryItem, long deviceId, ShareRequestListener listener) {
        UpdateLibraryItemRequest updateLibraryItemRequest = new UpdateLibraryItemRequest(libraryItem, deviceId, context);
        spiceManager.execute(updateLibraryItemRequest, listener);
    }

    /**
     * Removes the item from the library using the same argument set as addStoryToLibrary.
     */
    public void removeStoryFromLibrary(Context context, SpiceManager spiceManager, LibraryItem libraryItem, long deviceId, ShareRequestListener listener) {
        RemoveStoryFromLibraryRequest removeStoryFromLibraryRequest = new RemoveStoryFromLibraryRequest(libraryItem, deviceId, context);
        spiceManager.execute(removeStoryFromLibraryRequest, listener);
    }

    /**
     * Two device numbers are involved: chapterDevice identifies the chapter with chapterId, while
     * deviceId is the sending device.
     */
    public void deleteChapter(Context context, SpiceManager spiceManager, int chapterId, long chapterDevice, long deviceId, ShareRequestListener listener) {
        DeleteChapterRequest deleteChapterRequest = new DeleteChapterRequest(chapterId, chapterDevice, deviceId, context);
        spiceManager.execute(deleteChapterRequest, listener);
    }

    /**
     * Same split as deleteChapter: storyId and storyDevice name the story, deviceId is the sending
     * device.
     */
    public void deleteStory(Context context, SpiceManager spiceManager, int storyId, long storyDevice, long deviceId, ShareRequestListener listener) {
        DeleteStoryRequest deleteChapterRequest = new DeleteStoryRequest(storyId, storyDevice, deviceId, context);
        spiceManager.execute(deleteChapterRequest, listener);
    }

    /**
     * Sends one Event object with the sending device's number and reports through the share
     * listener.
     */
    public void postEvent(Context context, SpiceManager spiceManager, Event requestObj, long deviceId, ShareRequestListener listener) {
        PostEventRequest postEventRequest = new PostEventRequest(requestObj, deviceId, context);
        spiceManager.execute(postEventRequest, listener);
    }

    /**
     * No separate deviceId is passed here; the interaction object and Context are all the request
     * receives.
     */
    public void postStoryInteractionEvent(Context context, SpiceManager spiceManager, ShareStoryInteractionObject shareStoryInteractionObject, ShareRequestListener listener) {
        PostStoryInteractionRequest postEventRequest = new PostStoryInteractionRequest(shareStoryInteractionObject, context);
        spiceManager.execute(postEventRequest, listener);
    }

    /**
     * Takes no Context and no user data; the request is built with no arguments at all.
     */
    public void deleteMyUser(SpiceManager spiceManager, ShareRequestListener listener) {
        DeleteMyAccountRequest postEventRequest = new DeleteMyAccountRequest();
        spiceManager.execute(postEventRequest, listener);
    }

    /**
     * Wraps the login or email string in a ResetPasswordObj before building the request; no
     * Context is needed.
     */
    public void forgotPassword(String loginOrEmailStr, SpiceManager spiceManager, ResetPassRequestListener listener) {
        ResetPasswordObj resetPasswordObj = new ResetPasswordObj(loginOrEmailStr);
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(resetPasswordObj);
        spiceManager.execute(resetPasswordRequest, listener);
    }

    /**
     * Story id and device are boxed here, unlike the int and long used by getStory, so a null can
     * reach the request.
     */
    public void getStoryComments(Context context, SpiceManager spiceManager, Integer storyId, Long storyDevice, GetStoryCommentsRequestListener listener) {
        GetCommentsRequest getCommentsRequest = new GetCommentsRequest(context, storyId, storyDevice);
        spiceManager.execute(getCommentsRequest, listener);
    }

    /**
     * Posting and liking a comment both take a ShareCommentObject, but posting reports through
     * AddCommentRequestListener.
     */
    public void postStoryComment(Context context, SpiceManager spiceManager, ShareCommentObject shareCommentObject, AddCommentRequestListener listener) {
        PostCommentRequest postCommentRequest = new PostCommentRequest(shareCommentObject, context);
        spiceManager.execute(postCommentRequest, listener);
    }

    /**
     * Removal takes the whole Comment rather than an id and device pair.
     */
    public void removeStoryComment(Context context, SpiceManager spiceManager, Comment comment, ShareRequestListener listener) {
        RemoveCommentRequest removeCommentRequest = new RemoveCommentRequest(comment, context);
        spiceManager.execute(removeCommentRequest, listener);
    }

    /**
     * Same input type as postStoryComment, but reports through the generic share listener.
     */
    public void likeStoryComment(Context context, SpiceManager spiceManager, ShareCommentObject shareCommentObject, ShareRequestListener listener) {
        LikeCommentRequest likeCommentRequest = new LikeCommentRequest(shareCommentObject, context);
        spiceManager.execute(likeCommentRequest, listener);
    }

    /**
     * Needs no Context or arguments; the language list arrives through the given listener.
     */
    public void getFullySupportedLanguages(SpiceManager spiceManager, GetFullySupportedLangRequestListener getFullySupportedLangRequestListener) {
        GetFullySupportedLangRequest getFullySupportedLangRequest = new GetFullySupportedLangRequest();
        spiceManager.execute(getFullySupportedLangRequest, getFullySupportedLangRequestListener);
    }
}
