/*
 * Downloads one image over HTTP into a local file and reports the result through the listener. The
 * file name is the string hash of "fileId_deviceId", so the same pair maps to the same path under
 * savePath. The api and scheduler arguments go unused, and the blocking I/O runs directly inside
 * execute.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadImageRequest(savePath: String, private val fileId: Int, private val deviceId: Long, private val imageSize: ImageManager.ImageSize): BaseRequest<Any?>() {
    // the file is named after the hash of the image key
    private val savedFile : File = File(savePath, "${fileId}_$deviceId".hashCode().toString())


    override fun execute(api: ApiInterface, scheduler: SchedulerProvider, listener: RequestListener<Any?>) {
        var urlConnection : HttpURLConnection? = null
        var outputStream : FileOutputStream? = null
        var inputStream : InputStream? = null


        try {
            // When both ids are zero, the request fails before any network call is made.
            if(fileId == 0 && deviceId == 0L){
                listener.onRequestFailed(FileNotFoundException())
                return
            }

            val url = URL(ImageManager.getImageUrlFromId(fileId, deviceId, imageSize))
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connect()

            // A zero or absent Content-Length (reported as -1) counts as not found.
            if(urlConnection.contentLength <= 0){
                listener.onRequestFailed(FileNotFoundException())
                return
            }

            inputStream = BufferedInputStream(urlConnection.inputStream, 1024)
            outputStream = FileOutputStream(savedFile)
            val data = ByteArray(1024)

            var count = inputStream.read(data)
            // read returns -1 at end of stream, so the loop copies 1024-byte chunks until then.
            while (count > 0){
                outputStream.write(data, 0, count)
                count = inputStream.read(data)
            }
            listener.onRequestSuccess(savedFile)

        } catch (e : Exception){
            // Every exception, including I/O errors during the copy, is reported as a
            // FileNotFoundException, and the original exception is not passed on.
            listener.onRequestFailed(FileNotFoundException())
        } finally {
            // This cleanup runs on the early returns too, and close errors are swallowed so they
            // cannot trigger a second callback.
            urlConnection?.disconnect()
            try {
                outputStream?.flush()
                outputStream?.close()
                inputStream?.close()
            } catch (e : IOException){
            }
        }
    }
}
