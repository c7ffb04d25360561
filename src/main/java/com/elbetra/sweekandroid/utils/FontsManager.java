/*
 * Caches typefaces loaded from the app's assets, keyed by asset path, behind a singleton that
 * keeps the context from its first creation. getInstance(Context) must run once before the
 * no-argument getInstance can be used, and any later context is ignored. Cached typefaces are held
 * weakly, so one that nothing else references can be collected and is then loaded again on the
 * next request.
 */
package com.elbetra.sweekandroid.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FontsManager {

    /**
     * Static and set only once; getFont reads only its assets through it.
     */
    private static Context context;

    private static FontsManager instance;

    private static HashMap<String, WeakReference<Typeface>> typefaces = new HashMap<String, WeakReference<Typeface>>();

    private FontsManager(Context context){
        if(FontsManager.context == null){
            FontsManager.context = context;
        }
    }

    public static FontsManager getInstance(Context context){
        if(instance == null){
            instance = new FontsManager(context);
        }
        return instance;
    }

    /**
     * Throws a RuntimeException until the context overload has run at least once.
     */
    public static FontsManager getInstance(){
        if(instance == null){
            throw new RuntimeException("Call getInstance(Context context) at least once to init the singleton properly");
        }
        return instance;
    }

    public Typeface getFont(String fontPath) {
        WeakReference<Typeface> typeface = typefaces.get(fontPath);
        // reuse the cached typeface unless it has not been loaded yet or was garbage collected
        if (typeface != null && typeface.get() != null) {
            return typeface.get();
        }
        // Loads the file at fontPath inside assets; createFromAsset throws when no such asset
        // exists. The put replaces any stale entry whose typeface was collected.
        Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), fontPath);
        typefaces.put(fontPath, new WeakReference<>(font));
        return font;
    }

}
