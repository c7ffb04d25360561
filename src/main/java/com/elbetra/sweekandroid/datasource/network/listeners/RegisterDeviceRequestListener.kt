/*
 * Listener that fixes the success result type to DeviceRegistration.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.datamodels.DeviceRegistration

abstract class RegisterDeviceRequestListener : RequestListener<DeviceRegistration>
