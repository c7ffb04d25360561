/*
 * Stand-in for atleap's AppContext (com.blandware.android.atleap), which is not served:
 * written from this app's callers, not the real library. The app's Application extends it,
 * so getContext() hands out the application context.
 */
package com.blandware.android.atleap;

import android.app.Application;
import android.content.Context;

public class AppContext extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
