/*
 * Loads story cover and user profile images into ImageView widgets through one shared Picasso
 * instance backed by an OkHttp client. Callers obtain the singleton with newInstance, then call
 * displayImage or displayRoundImage with a server id and device pair. An invalid pair shows the
 * default cover for covers only; a locally stored file is shown when present; otherwise the remote
 * URL from getImageUrlFromId is loaded and ImageDownloader is asked to fetch the file for later
 * calls. Covers are center-cropped to 400x600 with a default placeholder, and profile images are
 * cropped to 200x200 and clipped through RoundedCircleTransform.
 */
package com.elbetra.sweekandroid.utils.imageLoading;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.di.RetrofitNetworkModuleKt;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.ImageDownloader;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

import org.koin.java.KoinJavaComponent;

public class ImageManager {
    public enum ImageType {
        COVER_IMAGE_TYPE,
        PROFILE_IMAGE_TYPE;
    }
    /**
     * Picks the resolution number sent as the last URL parameter; getImageUrlFromId falls back to
     * SMALL (2) when no size is given.
     */
    public enum ImageSize {
        TINY(1), SMALL(2), NORMAL(3);

        private int size;
        ImageSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return this.size;
        }
    }
    /**
     * Singleton created lazily by newInstance; volatile so that double-checked locking sees a
     * fully built instance.
     */
    private static volatile ImageManager thisInstance = null;
    private static final String IMAGE_HOST = "https://cdn.example/";
    /**
     * Path template appended after the API base: "v2".replace strips nothing here, giving
     * "v2/file/%d,%d,%d", which is filled with server id, device and size number.
     */
    private static String IMAGE_BASE_URL = "v2".replace("/", "") + "/file/%d,%d,%d";

    /**
     * Built once in the constructor and shared by every display call.
     */
    private volatile Picasso picassoInstance = null;
    /**
     * Held weakly so the singleton does not keep the first caller's Context alive; get() can
     * return null once that Context is collected.
     */
    private WeakReference<Context> context;
    private RoundedCircleTransform roundedCircleTransform = null;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository = null;

    // Constructor
    private ImageManager(Context context) {
        // Resolved from the Koin container, so Koin must be started before the first newInstance
        // call.
        this.retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        this.context = new WeakReference<>(context);
        this.picassoInstance = this.createPicassoInstance(context);
        this.roundedCircleTransform = new RoundedCircleTransform();
    }

    /**
     * Only the Context of the first call is stored; later calls return the existing instance and
     * ignore their argument.
     */
    public static ImageManager newInstance(Context context) {
        if(thisInstance == null) {
            synchronized (ImageManager.class) {
                if(thisInstance == null)
                    thisInstance = new ImageManager(context);
            }
        }
        return thisInstance;
    }

    /**
     * Returns null for a null or zero id or device. Example: serverId 12, device 34 and NORMAL
     * give the apiUrl prefix followed by "v2/file/12,34,3"; a null size ends the path in ",2".
     */
    public static String getImageUrlFromId(Integer serverId, Long device, ImageSize imageSize) {
        if(serverId == null || device == null || serverId == 0 || device == 0)
            return null;
        return String.format(RetrofitNetworkModuleKt.apiUrl(IMAGE_HOST) + IMAGE_BASE_URL, serverId, device, imageSize != null ? imageSize.getSize() : ImageSize.SMALL.getSize());
    }

    /**
     * Double-checked under the instance lock. The OkHttp3Downloader routes Picasso downloads
     * through a new OkHttpClient, and the listener prints the stack trace of each failed load.
     */
    private Picasso createPicassoInstance(final Context context) {
        if(this.picassoInstance == null) {
            synchronized (this) {
                if (this.picassoInstance == null) {
                    final OkHttpClient okHttp3Client = new OkHttpClient();
                    this.picassoInstance = new Picasso.Builder(context)
                            .downloader(new OkHttp3Downloader(okHttp3Client))
                            .listener((picasso, uri, exception) -> exception.printStackTrace()).build();
                }
            }
        }
        return this.picassoInstance;
    }

    /**
     * Cover and profile images differ only in the rendering chosen by displayImageFileByType. An
     * invalid id leaves a profile view untouched and gives a cover the default drawable.
     */
    public void displayImage(ImageType imageType, Integer serverId, Long device, ImageSize imageSize, ImageView imageView, Callback callback) {
        if(this.fieldsAreInvalid(serverId, device)) {
            // Default
            if(imageType == ImageType.COVER_IMAGE_TYPE) {
                this.displayDefaultCoverImage(imageView);
            }
            return;
        }

        // Cannot be null here, because fieldsAreInvalid applies the same check as
        // getImageUrlFromId.
        final String imageUrl = getImageUrlFromId(serverId, device, imageSize);
        File imageFile;
        if(imageType == ImageType.COVER_IMAGE_TYPE)
            imageFile = AppUtils.getCoverImageFile(serverId, device, this.context);
        else
            imageFile = AppUtils.getProfileImageFile(serverId, device, this.context.get());
        // A stored file avoids a network load. When the file is missing, the download request is
        // issued and the same image is also loaded straight from the URL, so the view does not
        // depend on the file being written.
        if(imageFile != null && imageFile.exists()) {
            this.displayImageFileByType(imageType, imageFile, imageView, callback);
        } else {
            ImageDownloader.getInstance(this.context).downloadImage(this.retrofitRemoteDataRepository, imageType, serverId, device, imageSize);
            this.displayImageFileByType(imageType, imageUrl, imageView, callback);
        }
    }

    /**
     * Same flow as displayImage, but covers and profile images are both drawn through the 200x200
     * circular profile rendering, and an invalid cover id shows the rounded default cover.
     */
    public void displayRoundImage(ImageType imageType, Integer serverId, Long device, ImageSize imageSize, ImageView imageView, Callback callback) {
        if(this.fieldsAreInvalid(serverId, device)) {
            // Default
            if(imageType == ImageType.COVER_IMAGE_TYPE) {
                this.displayRoundedDefaultCoverImage(imageView);
            }
            return;
        }

        final String imageUrl = getImageUrlFromId(serverId, device, imageSize);
        File imageFile;
        if(imageType == ImageType.COVER_IMAGE_TYPE)
            imageFile = AppUtils.getCoverImageFile(serverId, device, this.context);
        else
            imageFile = AppUtils.getProfileImageFile(serverId, device, this.context.get());
        if(imageFile != null && imageFile.exists()) {
            displayProfileImageFitCenterCrop(imageFile, imageView, callback);
        } else {
            displayProfileImageFitCenterCrop(imageUrl, imageView, callback);
            // Here the URL load is queued before the download request, the reverse order of
            // displayImage.
            ImageDownloader.getInstance(this.context).downloadImage(this.retrofitRemoteDataRepository, imageType, serverId, device, imageSize);
        }
    }

    /**
     * Shows an image given by Uri directly, with no stored-file lookup and no download.
     */
    public void displayImage(ImageType imageType, Uri imageUri, ImageView imageView, Callback callback) {
        this.displayImageFileByType(imageType, imageUri, imageView, callback);
    }

    /**
     * Each overload maps COVER_IMAGE_TYPE to the 400x600 rectangular rendering and
     * PROFILE_IMAGE_TYPE to the 200x200 circular one.
     */
    private void displayImageFileByType(ImageType imageType, File imageFile, ImageView imageView, Callback callback) {
        switch(imageType) {
            case COVER_IMAGE_TYPE:
                this.displayImageFitCenterCrop(imageFile, imageView, callback);
                break;
            case PROFILE_IMAGE_TYPE:
                this.displayProfileImageFitCenterCrop(imageFile, imageView, callback);
                break;
        }
    }

    private void displayImageFileByType(ImageType imageType, String imageUrl, ImageView imageView, Callback callback) {
        switch(imageType) {
            case COVER_IMAGE_TYPE:
                this.displayImageFitCenterCrop(imageUrl, imageView, callback);
                break;
            case PROFILE_IMAGE_TYPE:
                this.displayProfileImageFitCenterCrop(imageUrl, imageView, callback);
                break;
        }
    }

    private void displayImageFileByType(ImageType imageType, Uri uri, ImageView imageView, Callback callback) {
        switch(imageType) {
            case COVER_IMAGE_TYPE:
                this.displayImageFitCenterCrop(uri, imageView, callback);
                break;
            case PROFILE_IMAGE_TYPE:
                this.displayProfileImageFitCenterCrop(uri, imageView, callback);
                break;
        }
    }

    /**
     * Picasso's centerCrop needs resize to be called. The default cover drawable shows while
     * loading and on failure.
     */
    private void displayImageFitCenterCrop(File imageFile, ImageView imageView, Callback callback) {
        this.picassoInstance.load(imageFile).centerCrop().resize(400, 600).placeholder(R.drawable.default_cover_image_small).error(R.drawable.default_cover_image_small).into(imageView, callback);
    }

    private void displayImageFitCenterCrop(String imageUrl, ImageView imageView, Callback callback) {
        this.picassoInstance.load(imageUrl).centerCrop().resize(400, 600).placeholder(R.drawable.default_cover_image_small).error(R.drawable.default_cover_image_small).into(imageView, callback);
    }

    /**
     * Profile renderings set no placeholder or error drawable, unlike the cover renderings.
     */
    private void displayProfileImageFitCenterCrop(File imageFile, ImageView imageView, Callback callback) {
        this.picassoInstance.load(imageFile).centerCrop().resize(200, 200).transform(roundedCircleTransform).into(imageView, callback);
    }

    private void displayProfileImageFitCenterCrop(String imageUrl, ImageView imageView, Callback callback) {
        this.picassoInstance.load(imageUrl).centerCrop().resize(200, 200).transform(roundedCircleTransform).into(imageView, callback);
    }

    private void displayProfileImageFitCenterCrop(Uri imageUri, ImageView imageView, Callback callback) {
        this.picassoInstance.load(imageUri).centerCrop().resize(200, 200).transform(roundedCircleTransform).into(imageView, callback);
    }

    private void displayImageFitCenterCrop(Uri imageUri, ImageView imageView, final Callback callback) {
        this.picassoInstance.load(imageUri).centerCrop().resize(400, 600).placeholder(R.drawable.default_cover_image_small).error(R.drawable.default_cover_image_small).into(imageView, callback);
    }

    /**
     * Loads the bundled drawable through Picasso so it gets the same 400x600 crop as a downloaded
     * cover; no callback is reported.
     */
    private void displayDefaultCoverImage(final ImageView imageView) {
        this.picassoInstance.load(R.drawable.default_cover_image_small).centerCrop().resize(400, 600).error(R.drawable.default_cover_image_small).into(imageView);
    }

    private void displayRoundedDefaultCoverImage(final ImageView imageView) {
        this.picassoInstance.load(R.drawable.default_cover_image_small).centerCrop().resize(200, 200).transform(roundedCircleTransform).into(imageView);
    }

    /**
     * Same rule as the null guard in getImageUrlFromId: a null or zero id or device is invalid.
     */
    private boolean fieldsAreInvalid(Integer serverId, Long device) {
        return serverId == null || device == null || serverId == 0 || device == 0;
    }
}
