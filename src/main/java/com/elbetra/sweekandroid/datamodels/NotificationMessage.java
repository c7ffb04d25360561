/*
 * Pairs a notification's creation time in seconds with its parameters. getParameters stamps the
 * parameters with that time converted to milliseconds before returning them, or returns null.
 */
package com.elbetra.sweekandroid.datamodels;

public class NotificationMessage  {

    private long create_time;
    private NotificationMessageParameters parameters;

    public long getTimestamp() {
        return create_time * 1000;
    }

    public NotificationMessageParameters getParameters() {
        if (parameters != null) {
            parameters.setReceivedDate(getTimestamp());
        }
        return parameters;
    }
}
