/*
 * Declares a request type with no fields or methods.
 */
package com.elbetra.sweekandroid.datamodels;

public class GetPastNotificationsRequest {
}
