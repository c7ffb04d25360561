/*
 * Contract each push-message handler implements to apply one message body.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages;

import android.content.Context;

public interface GCMMessage {
    void parse(Context context, String messageBody);
}
