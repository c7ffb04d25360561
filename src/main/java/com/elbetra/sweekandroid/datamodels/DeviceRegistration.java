/*
 * Carries a device id with a server name and password, all three marked @Expose so Gson includes
 * them. The constructor fixes the values, which are only read afterwards.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;

public class DeviceRegistration {
    @Expose
    private long device;

    @Expose
    private String servername;

    @Expose
    private String serverpass;

    public DeviceRegistration(long device, String servername, String serverpass) {
        this.device = device;
        this.servername = servername;
        this.serverpass = serverpass;
    }

    public long getDevice() {
        return device;
    }

    public String getServername() {
        return servername;
    }

    public String getServerpass() {
        return serverpass;
    }
}
