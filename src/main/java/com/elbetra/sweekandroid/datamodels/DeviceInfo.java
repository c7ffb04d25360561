/*
 * Captures the device at construction: maker, model and serial number from the platform, the OS
 * name fixed to android with its release, the display size in pixels, the current time in
 * milliseconds, and a token read from shared preferences. No method reads the fields back out.
 */
package com.elbetra.sweekandroid.datamodels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import java.lang.ref.WeakReference;
import java.util.Date;

public class DeviceInfo {

    private static final String OS = "android";

    private String devicename;
    private String devicemodel;
    private String devicenumber = " ";
    private String os;
    private String osversion;
    private int xresolution;
    private int yresolution;
    private long timestamp;
    private String GCMId;

    public DeviceInfo(Context context) {
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        devicename = Build.MANUFACTURER;
        devicemodel = Build.MODEL;
        devicenumber = AppUtils.getDeviceSerialNumber();
        os = OS;
        osversion = Build.VERSION.RELEASE;
        xresolution = size.x;
        yresolution = size.y;
        timestamp = new Date().getTime();
        // Reads the device_token key of the USER_PREF preference set once, here, so a later change
        // to that entry is not reflected.
        GCMId = SharedPreferencesManager.getInstance().getStringSetting(new WeakReference<Context>(context), "USER_PREF",
                "device_token");
    }
}
