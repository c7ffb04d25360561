/*
 * Queues downloads of cover or profile images into on-disk folders through a single process-wide
 * instance. downloadImage checks its inputs, picks the cover or profile folder and records a key
 * in downloadsInProgress. That key makes a second request for the same image end early while the
 * first is still queued or running. The repository call runs on a two-thread pool, and the key is
 * released when that call returns or throws.
 */
package com.elbetra.sweekandroid.utils;

import android.content.Context;

import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.DownloadImageRequestListener;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves cover and profile images to the app's storage folders (AppUtils.getCoverImageFile /
 * getProfileImageFile then find them) so they are shown from disk next time. The download runs
 * off the main thread, once per image at a time.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";

    private static ImageDownloader instance;

    private final Context context;
    /**
     * At most two downloads run at once, and further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * The set is synchronized because downloadImage adds keys from the caller's thread while pool
     * threads remove them.
     */
    private final Set<String> downloadsInProgress = Collections.synchronizedSet(new HashSet<>());

    private ImageDownloader(Context context) {
        this.context = context;
    }

    /**
     * Only the first call with a live context creates the instance, which keeps the application
     * context so that no Activity is held. Until then, a null or cleared reference makes this
     * return null.
     */
    public static synchronized ImageDownloader getInstance(WeakReference<Context> context) {
        if (instance == null && context != null && context.get() != null) {
            instance = new ImageDownloader(context.get().getApplicationContext());
        }
        return instance;
    }

    public void downloadImage(final RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                              final ImageManager.ImageType imageType,
                              final Integer serverId,
                              final Long device,
                              final ImageManager.ImageSize imageSize) {
        // Ids of 0 are rejected like null ones, so no request goes out for them.
        if (retrofitRemoteDataRepository == null || serverId == null || device == null || serverId == 0 || device == 0) {
            return;
        }
        File folder = imageType == ImageManager.ImageType.COVER_IMAGE_TYPE
                ? AppUtils.getStorageDeviceCoversFolder(context)
                : AppUtils.getStorageDeviceProfileImagesFolder(context);
        if (folder == null) {
            return;
        }
        final String savePath = folder.getAbsolutePath();
        // The key joins the type's string form, the server id and the device, so server id 12 on
        // device 345 ends in _12_345. Covers and profile images with the same ids differ by the
        // type part.
        final String imageKey = imageType + "_" + serverId + "_" + device;
        // add returns false when the key is already present, so a duplicate request ends here.
        if (!downloadsInProgress.add(imageKey)) {
            return;
        }
        executor.execute(() -> {
            try {
                retrofitRemoteDataRepository.downloadImage(savePath, serverId, device, imageSize,
                        new DownloadImageRequestListener() {
                            @Override
                            public void onRequestSuccess(Object result) {
                            }

                            @Override
                            public void onRequestFailed(Throwable throwable) {
                                SLog.d(TAG, "Image " + imageKey + " not downloaded");
                            }
                        });
            } finally {
                // This runs whether the call returns or throws, so the same image can be asked for
                // again afterwards.
                downloadsInProgress.remove(imageKey);
            }
        });
    }
}
