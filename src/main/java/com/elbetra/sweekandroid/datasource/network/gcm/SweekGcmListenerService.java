/*
 * Receives Firebase data messages. For senders matching the app's topic prefix, it hands the
 * message's "type" and "parameters" entries to the handler that GCMMessageFactory picks for that
 * type. The remote and local repositories are fetched from Koin once, in onCreate, and are passed
 * to a new factory for every message.
 */
package com.elbetra.sweekandroid.datasource.network.gcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.GCMMessage;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.GCMMessageFactory;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Map;

import org.koin.java.KoinJavaComponent;

public class SweekGcmListenerService extends FirebaseMessagingService {

    public static final String NOTIFICATIONS_CHANNEL = "sweek_notifications_channel";
    public static final String TYPE_KEY = "type";
    public static final String PARAMETERS_KEY = "parameters";
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;

    @Override
    public void onCreate() {
        super.onCreate();

        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
    }

    private void parseMessage(Context context, Map data) {
        // Either entry may be missing. A null type stops parsing, while a null parameters value is
        // passed on to the handler as is.
        String type = (String) data.get(TYPE_KEY);
        String parameters = (String) data.get(PARAMETERS_KEY);
        SLog.d(context.getClass().getName(), "Message Parameters: " + parameters);
        SLog.d(context.getClass().getName(), "Message Type: " + type);
        UserSubscriptionsUtils.getUserSubscriptions(context);
        //parse message
        if (type != null) {
            //instantiate message factory
            GCMMessageFactory messageFactory = new GCMMessageFactory(retrofitRemoteDataRepository, localDataRepository);
            // The type must be a decimal integer string; otherwise Integer.parseInt throws a
            // NumberFormatException, which is not caught here. A null result from the factory
            // drops the message.
            GCMMessage gcmMessage = messageFactory.getMessage(Integer.parseInt(type));
            if (gcmMessage != null) {
                gcmMessage.parse(context, parameters);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A null sender becomes an empty string, which fails the topic check below, so the message
        // is ignored.
        String from = message.getFrom() != null ? message.getFrom() : "";
        Map<String, String> data = message.getData();

        // Only senders whose string contains "/topics/com%sweek" are parsed; every other message
        // is ignored.
        if (from.contains("/topics/com%sweek")) {
            parseMessage(this, data);
        }
    }
}
