/*
 * Holds Messenger generic-template content for a share request passed as an event.
 */
package com.elbetra.sweekandroid.eventbus

import com.facebook.share.model.ShareMessengerGenericTemplateContent

public class ShareOnFacebookMessengerEvent constructor(var genericTemplateContent: ShareMessengerGenericTemplateContent) {

}
