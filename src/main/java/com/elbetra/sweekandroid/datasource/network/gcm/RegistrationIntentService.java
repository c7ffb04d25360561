/*
 * Runs push-topic work on the IntentService worker thread, one intent at a time, choosing one of
 * three jobs by the intent's extras. An intent carrying SUBSCRIBE_TOPICS_KEY syncs the user's
 * saved subscriptions with Firebase topics. One carrying UNSUBSCRIBE_TOPICS_KEY drops every topic,
 * wipes user data and restarts the app at the launcher. Any other intent makes sure a device token
 * exists, subscribes to the general and per-user topics and may broadcast "registrationComplete".
 * The local repository is fetched from Koin for each intent and kept in a field so the unsubscribe
 * path can pass it to the data wipe.
 */
package com.elbetra.sweekandroid.datasource.network.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.elbetra.sweekandroid.datamodels.DeviceRegistration;
import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.datamodels.SubscriptionList;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.ui.activities.LauncherScreen;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.koin.java.KoinJavaComponent;

public class RegistrationIntentService extends IntentService {

    /**
     * onHandleIntent only tests whether these two keys are present; their values are not read.
     */
    public static final String SUBSCRIBE_TOPICS_KEY = "SUBSCRIBE_TOPICS_KEY";
    public static final String UNSUBSCRIBE_TOPICS_KEY = "UNSUBSCRIBE_TOPICS_KEY";
    public static final String UNSUBSCRIBE_TOPICS_USER_ID_KEY = "UNSUBSCRIBE_TOPICS_USER_ID_KEY";
    public static final String UNSUBSCRIBE_TOPICS_DEVICE_TOKEN_KEY = "UNSUBSCRIBE_TOPICS_DEVICE_TOKEN_KEY";
    private static final String TAG = "RegIntentService";
    /**
     * Both topic names are built once, when the class loads. The general topic is the subscription
     * base. A per-user topic is that base, then "%", then the logged-in user id, e.g. base + "%" +
     * 42.
     */
    private static final String GENERAL_TOPIC = AppUtils.getSubscriptionBase();
    private static final String MY_USER_TOPICS = AppUtils.getSubscriptionBase() + "%";

    /**
     * Assigned at the start of every onHandleIntent, before any branch that reads it.
     */
    private LocalDataRepository localDataRepository;


    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseInstanceId instanceID;
        String token;
        String deviceToken = AuthUtils.Companion.getInstance().getDeviceToken(this);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
        // The subscribe key is tested first, so an intent carrying both keys takes the subscribe
        // path.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(SUBSCRIBE_TOPICS_KEY)) {
            handleUserSubscriptions();
        } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(UNSUBSCRIBE_TOPICS_KEY)) {
            unsubscribeFromAllTopics();
        } else {
            long deviceId = AuthUtils.Companion.getInstance().getDeviceId(this);
            DeviceRegistration deviceRegistration = AuthUtils.Companion.getInstance().getDeviceRegistrationInfo(this);

            // A new token is fetched only when the saved device token or the saved registration
            // info is missing; otherwise the saved state is kept and only the topics are
            // refreshed.
            if(deviceToken == null || deviceRegistration == null){
                try {
                    instanceID = FirebaseInstanceId.getInstance();
                    // A null token skips saving, subscribing and the broadcast, and nothing is
                    // logged for it.
                    token = instanceID.getToken();
                    if (token != null) {
                        // The token is saved before topics are subscribed and before the UI is
                        // told that registration has finished.
                        AuthUtils.Companion.getInstance().saveDeviceToken(this, token);
                        subscribeGeneralTopics();
                        Log.d(TAG, "GCM Registration Token: " + token);
                        // Notify UI that registration has completed.
                        Intent registrationComplete = new Intent("registrationComplete");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Failed to complete token refresh", e);
                    // On any failure the "sentTokenToServer" flag in the "USER_PREF" settings is
                    // set to false.
                    SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<Context>(this), "USER_PREF", "sentTokenToServer", false);
                    // Only a saved device id of -1 leads to the broadcast; with any other id a
                    // failure sends nothing.
                    if (deviceId == -1) {
                        // No push token: the device is still registered with the server, without one.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
                    }
                }

            }else {

                subscribeGeneralTopics();
                // Same rule as the failure path: the UI is notified only when the saved device id
                // is -1.
                if(deviceId == -1){
                    Intent registrationComplete = new Intent("registrationComplete");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
                }
            }
        }
    }

    /**
     * The general topic is always subscribed first, and the per-user topic is added only for a
     * logged-in user. One catch covers both calls, so an exception on the general topic also skips
     * the user topic, and the error is only printed.
     */
    private void subscribeGeneralTopics() {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        try {
            pubSub.subscribeToTopic(GENERAL_TOPIC);
            SLog.d("TOPIC SUBSCRIPTION", "Subscribed to topic: " + GENERAL_TOPIC);
            if (AuthUtils.Companion.getInstance().isUserLoggedIn(this)) {
                pubSub.subscribeToTopic(MY_USER_TOPICS+AuthUtils.Companion.getInstance().getLoggedUserId(this));
                SLog.d("TOPIC SUBSCRIPTION", "Subscribed to topic: " + MY_USER_TOPICS+AuthUtils.Companion.getInstance().getLoggedUserId(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unsubscribeFromAllTopics() {
        // The saved subscriptions are read before deleteAllUserData runs below, so the list is
        // still available for the per-topic unsubscribes afterwards.
        SubscriptionList subscriptions = UserSubscriptionsUtils.getUserSubscriptions(this);
        final SubscriptionList refreshedSubscriptions = new SubscriptionList(new ArrayList<Subscription>());
        try {
            FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
            pubSub.unsubscribeFromTopic(GENERAL_TOPIC);
            SLog.d("TOPIC SUBSCRIPTION", "Unsubscribed from topic: " + GENERAL_TOPIC);
            // The user id is read here, before the wipe below clears the user's data.
            pubSub.unsubscribeFromTopic(MY_USER_TOPICS+AuthUtils.Companion.getInstance().getLoggedUserId(this));
            SLog.d("TOPIC SUBSCRIPTION", "Unsubscribed from topic: " + MY_USER_TOPICS+AuthUtils.Companion.getInstance().getLoggedUserId(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //clear all user data
        AuthUtils.Companion.getInstance().deleteAllUserData(this, localDataRepository);
        //restart app
        Intent i = new Intent(this, LauncherScreen.class);
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
        // removes the existing task, so the app restarts from LauncherScreen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        if (subscriptions != null) {
            if(!subscriptions.isEmpty()){
                for (final Subscription subscription : subscriptions) {
                    // Each saved subscription gets its own AsyncTask, started after the launcher
                    // activity has been requested.
                    new AsyncTask<Void,Void,Void>(){
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The subscription is added first and removed only if the unsubscribe
                            // call returns normally. The list is saved only on that success path.
                            refreshedSubscriptions.add(subscription);
                            try {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(subscription.getTopicName());
                                SLog.d("TOPIC SUBSCRIPTION", "Unsubscribed from topic: " + subscription.getTopicName());
                                refreshedSubscriptions.remove(subscription);
                                UserSubscriptionsUtils.saveUserSubscriptions(RegistrationIntentService.this, refreshedSubscriptions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Rebuilds the saved subscription list from the current one. For example, with A (counter 2,
     * not activated) and B (counter 0), A is subscribed and marked activated, B is unsubscribed
     * and dropped, and the stored list becomes just A.
     */
    private void handleUserSubscriptions() {
        SubscriptionList subscriptions = UserSubscriptionsUtils.getUserSubscriptions(this);
        SubscriptionList refreshedSubscriptions = new SubscriptionList(new ArrayList<Subscription>());
        try {
            FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
            //check if user has subscriptions
            if (subscriptions != null) {
                //iterate all user subs
                for (Subscription subscription : subscriptions) {
                    refreshedSubscriptions.add(subscription);
                    // A counter above zero keeps the subscription; zero or below unsubscribes its
                    // topic and removes it from the rebuilt list.
                    if (subscription.getCounter() > 0) {
                        //subscribe to topic if is not yet subscribed
                        if (!subscription.isActivated()) {
                            try {
                                pubSub.subscribeToTopic(subscription.getTopicName());
                                SLog.d("TOPIC SUBSCRIPTION", "Subscribed to topic: " + subscription.getTopicName());
                                // The subscription is marked activated only if subscribing did not
                                // throw, so a failed topic stays inactive and is tried again on
                                // the next sync.
                                subscription.setIsActivated(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //unsubscribe from topic
                        pubSub.unsubscribeFromTopic(subscription.getTopicName());
                        SLog.d("TOPIC SUBSCRIPTION", "Unsubscribed from topic: " + subscription.getTopicName());
                        refreshedSubscriptions.remove(subscription);
                    }
                }
                //save user subscriptions
                UserSubscriptionsUtils.saveUserSubscriptions(this, refreshedSubscriptions);
            }
        } catch (Exception e) {
            // An exception from an unsubscribe call lands here, ending the loop and skipping the
            // save, so the stored list stays as it was.
            e.printStackTrace();
        }
    }
}
