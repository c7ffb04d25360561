/*
 * Registers the device by sending cryptedRegistrationString to the server with no token, then
 * passes the DeviceRegistration it returns to the listener. The network work runs on the io()
 * scheduler, and both callbacks run on the ui() scheduler.
 */
package com.elbetra.sweekandroid.datasource.network.request

import com.elbetra.sweekandroid.datamodels.DeviceRegistration
import com.elbetra.sweekandroid.datasource.network.api.ApiInterface
import com.elbetra.sweekandroid.datasource.network.api.SchedulerProvider
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener

import io.reactivex.disposables.CompositeDisposable

class RegisterDeviceRequest(
    private val cryptedRegistrationString: String
): BaseRequest<DeviceRegistration>() {

    override fun execute(
        api: ApiInterface,
        scheduler: SchedulerProvider,
        listener: RequestListener<DeviceRegistration>
    ) {
        // A new composite is made for each execute, and either callback disposes it before calling
        // the listener, which ends the subscription.
        val disposable = CompositeDisposable()

        disposable.add(
            api.registerDevice(
                cryptedRegistrationString
            ).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe({ registration ->
                    disposable.dispose()
                    listener.onRequestSuccess(registration)

                }, { error ->
                    disposable.dispose()
                    listener.onRequestFailed(error)
                })
        )
    }
}
