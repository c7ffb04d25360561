/*
 * Uploads an image file as a multipart request and reports the UserFileItem that comes back to a
 * RequestListener. The metadata sent with the file is either a UserFileItem or a raw JSON string.
 * The constructor used decides the mode: each one sets only one of userFileItem and
 * metadataString, and execute branches on whether metadataString is null. Both paths wrap the file
 * in a part named content, run the call on the scheduler's io(), deliver on its ui(), and dispose
 * their own CompositeDisposable when a callback fires.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.UserFileItem
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadImageRequest : BaseRequest<UserFileItem> {

    /**
     * Null when the object is built from a JSON string; uploadFileImage relies on the first
     * constructor having set it.
     */
    private var userFileItem: UserFileItem? = null
    private var file: File
    private var token: String?
    private var metadataString: String? = null // when set, sent as raw metadata instead of userFileItem

    constructor(userFileItem: UserFileItem,
                file: File,
                token: String?) {

        this.userFileItem = userFileItem
        this.file = file
        this.token = token
    }


    /**
     * Leaves userFileItem null, so execute takes the string path.
     */
    constructor(typedJsonString: String,
                file: File,
                token: String?) {
        this.metadataString = typedJsonString
        this.file = file
        this.token = token
    }



    override fun execute(
            api: ApiInterface,
            scheduler: SchedulerProvider,
            listener: RequestListener<UserFileItem>
    ) {
        // A non-null metadataString means the second constructor was used. Otherwise userFileItem
        // is set, which makes the !! in uploadFileImage hold.
        if (metadataString != null) {
            uploadStringImage(api, scheduler, listener)
        } else {
            uploadFileImage(api, scheduler, listener)
        }
    }

    private fun uploadStringImage(
            api: ApiInterface,
            scheduler: SchedulerProvider,
            listener: RequestListener<UserFileItem>
    ) {
        val subscriptions = CompositeDisposable()
        val requestBody: RequestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), file
        )
        // The metadata string becomes its own body, with the same multipart/form-data type, and is
        // passed where the other path passes a UserFileItem.
        val typed = RequestBody.create(
                MediaType.parse("multipart/form-data"), metadataString!!)
        // The part is named content and carries the file's own name as its filename.
        val fileData = MultipartBody.Part.createFormData("content", file.name, requestBody)
        subscriptions.add(
                api.uploadImage(token, typed, fileData)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe ( {
                            response: UserFileItem -> subscriptions.dispose();
                            listener.onRequestSuccess(response)
                        }, { thr: Throwable -> subscriptions.dispose();
                            listener.onRequestFailed(thr)
                        }))
    }

    private fun uploadFileImage(
            api: ApiInterface,
            scheduler: SchedulerProvider,
            listener: RequestListener<UserFileItem>
    ) {
        val subscriptions = CompositeDisposable()
        val requestBody: RequestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), file
        )
        val fileData = MultipartBody.Part.createFormData("content", file.name, requestBody)
        subscriptions.add(
                api.uploadImage(token, userFileItem!!, fileData)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe ( {
                            response: UserFileItem -> subscriptions.dispose();
                            listener.onRequestSuccess(response)
                        }, { thr: Throwable -> subscriptions.dispose();
                            listener.onRequestFailed(thr)
                        }))


    }
}
