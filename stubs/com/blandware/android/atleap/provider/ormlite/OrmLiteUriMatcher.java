/*
 * Stand-in for atleap's OrmLiteUriMatcher, which is not served: written from this app's callers,
 * not the real library. Maps content URI paths of one authority to ORMLite model classes.
 */
package com.blandware.android.atleap.provider.ormlite;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OrmLiteUriMatcher {

    private static final Map<String, OrmLiteUriMatcher> INSTANCES = new HashMap<>();

    private final String authority;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Class<?>> codeClasses = new ArrayList<>();

    public OrmLiteUriMatcher(String authority) {
        this.authority = authority;
    }

    public static synchronized <T extends OrmLiteUriMatcher> T getInstance(Class<T> matcherClass, String authority) {
        String key = matcherClass.getName() + "/" + authority;
        OrmLiteUriMatcher matcher = INSTANCES.get(key);
        if (matcher == null) {
            try {
                matcher = matcherClass.getConstructor(String.class).newInstance(authority);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + matcherClass, e);
            }
            matcher.instantiate();
            INSTANCES.put(key, matcher);
        }
        return matcherClass.cast(matcher);
    }

    public abstract void instantiate();

    public void addClass(String path, Class<?> clazz) {
        uriMatcher.addURI(authority, path, codeClasses.size());
        codeClasses.add(clazz);
    }

    /** The model class that the URI names, or null. */
    public Class<?> getClass(Uri uri) {
        int code = uriMatcher.match(uri);
        return code == UriMatcher.NO_MATCH ? null : codeClasses.get(code);
    }

    /** Every model class added, once each. */
    public Set<Class<?>> getClasses() {
        return new LinkedHashSet<>(codeClasses);
    }
}
