/*
 * Keeps the user's topic subscriptions as one JSON-encoded SubscriptionList in the "USER_PREF"
 * shared preferences, with a counter per topic. It also asks RegistrationIntentService to
 * subscribe to or unsubscribe from topics. Each add or remove entry point runs on an AsyncTask and
 * does a full read-modify-write of the stored JSON for each subscription. Topics are matched by
 * name: adding a known topic increments its counter and removing it decrements the counter. Every
 * add, and every remove that finds its topic, then starts the service with the subscribe flag;
 * only unsubscribeFromTopics sends the unsubscribe flag.
 */
package com.elbetra.sweekandroid.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.datamodels.SubscriptionList;
import com.elbetra.sweekandroid.datasource.network.gcm.RegistrationIntentService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserSubscriptionsUtils {

    private static final String USER_SUBSCRIPTIONS_PREF_KEY = "USER_SUBSCRIPTIONS_PREF_KEY";

    /**
     * Overwrites the whole stored list with its JSON form; the add and remove helpers pass the
     * full modified list.
     */
    public static void saveUserSubscriptions(final Context context, final SubscriptionList subscriptionList) {
        String json = AppUtils.convertObjToJsonString(subscriptionList, SubscriptionList.class);
        SharedPreferencesManager.getInstance().updateStringSetting(
                new WeakReference<Context>(context),
                "USER_PREF",
                USER_SUBSCRIPTIONS_PREF_KEY,
                json);
    }

    /**
     * The intent carries only the subscribe flag and no topic names.
     */
    public static void subscribeToTopics(final Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("SUBSCRIBE_TOPICS_KEY", true);
        context.startService(intent);
    }

    /**
     * The device token and logged-in user id are read at call time and sent in the intent with the
     * unsubscribe flag.
     */
    public static void unsubscribeFromTopics(final Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("UNSUBSCRIBE_TOPICS_KEY", true);

        intent.putExtra(
                "UNSUBSCRIBE_TOPICS_DEVICE_TOKEN_KEY",
                AuthUtils.Companion.getInstance().getDeviceToken(context));

        intent.putExtra(
                "UNSUBSCRIBE_TOPICS_USER_ID_KEY",
                AuthUtils.Companion.getInstance().getLoggedUserId(context));

        context.startService(intent);
    }

    /**
     * Returns a new empty SubscriptionList when nothing has been stored yet.
     */
    public static SubscriptionList getUserSubscriptions(final Context context) {
        String json = SharedPreferencesManager.getInstance().getStringSetting(
                new WeakReference<Context>(context),
                "USER_PREF",
                USER_SUBSCRIPTIONS_PREF_KEY);

        return json != null ?
                (SubscriptionList) AppUtils.convertJsonToObjString(json, SubscriptionList.class) :
                new SubscriptionList();
    }

    /**
     * Each item is merged through its own read and write of the stored JSON, so duplicates in the
     * batch raise the counter. For example, [A, A] on an empty store saves A once and then
     * increments it. The service is started once after the loop; a null or empty list does
     * nothing.
     */
    public static void addSubscriptionsToUser(final Context context, final SubscriptionList subscriptionList) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if(subscriptionList != null && !subscriptionList.isEmpty()) {
                    for(Subscription subscription : subscriptionList) {
                        addSubscriptionToList(context, subscription);
                    }

                    subscribeToTopics(context);
                }
                return null;
            }
        }.execute();
    }

    /**
     * A null subscription does nothing, and the service is not started.
     */
    public static void addSubscriptionToUser(final Context context, final Subscription subscription) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if(subscription != null) {
                    addSubscriptionToList(context, subscription);
                    subscribeToTopics(context);
                }

                return null;
            }
        }.execute();
    }

    /**
     * This method starts no service itself; each matching removal starts it inside
     * removeSubscriptionFromList.
     */
    public static void removeSubscriptionsFromUser(final Context context, final SubscriptionList subscriptionList) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if(subscriptionList != null && !subscriptionList.isEmpty()) {
                    for(Subscription subscription : subscriptionList) {
                        removeSubscriptionFromList(context, subscription);
                    }
                }
                return null;
            }
        }.execute();
    }

    public static void removeSubscriptionFromUser(final Context context, final Subscription subscription) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if(subscription != null) {
                    removeSubscriptionFromList(context, subscription);
                }
                return null;
            }
        }.execute();
    }

    private static void addSubscriptionToList(final Context context, final Subscription subscription) {

        String json = SharedPreferencesManager.getInstance().getStringSetting(
                new WeakReference<Context>(context),
                "USER_PREF",
                USER_SUBSCRIPTIONS_PREF_KEY);


        SubscriptionList list = json != null ?
                (SubscriptionList) AppUtils.convertJsonToObjString(json, SubscriptionList.class) :
                new SubscriptionList();

        // A missing or empty stored list is replaced by a new list holding just this subscription.
        if(list == null || list.isEmpty()) {
            list = new SubscriptionList(new ArrayList<Subscription>());
            list.add(subscription);

            UserSubscriptionsUtils.saveUserSubscriptions(context, list);
        } else {
            boolean isContain = false;
            // Only the first entry with the same topic name counts; a match increments that entry
            // instead of adding a second one.
            for(Subscription listSubscription : list) {
                if(listSubscription.getTopicName().equals(subscription.getTopicName())) {
                    isContain = true;
                    listSubscription.incrementCounter();
                    UserSubscriptionsUtils.saveUserSubscriptions(context, list);

                    break;
                }
            }

            if(!isContain) {
                list.add(subscription);
                UserSubscriptionsUtils.saveUserSubscriptions(context, list);
            }
        }
    }

    /**
     * Entries are never taken out of the list; a match only has its counter lowered, and
     * decreaseCounter is called only when the counter is at least 1. With no stored JSON or no
     * matching topic, nothing is saved and no service is started.
     */
    private static void removeSubscriptionFromList(final Context context, final Subscription subscription) {
        String json = SharedPreferencesManager.getInstance().getStringSetting(
                new WeakReference<Context>(context),
                "USER_PREF",
                USER_SUBSCRIPTIONS_PREF_KEY);

        SubscriptionList list = json != null ?
                (SubscriptionList) AppUtils.convertJsonToObjString(json, SubscriptionList.class) :
                null;

        if(list != null && !list.isEmpty()) {
            for(Subscription listSubscription : list) {
                if(listSubscription.getTopicName().equals(subscription.getTopicName())) {
                    if(listSubscription.getCounter() >= 1) {
                        listSubscription.decreaseCounter();
                    }

                    // The list is saved and the subscribe service started even when the counter
                    // was already 0.
                    UserSubscriptionsUtils.saveUserSubscriptions(context, list);
                    UserSubscriptionsUtils.subscribeToTopics(context);

                    break;
                }
            }
        }
    }
}
