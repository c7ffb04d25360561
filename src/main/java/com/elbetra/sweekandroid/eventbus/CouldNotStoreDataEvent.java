/*
 * Event carrying a retrofit Response, returned as stored by getResponse, for bus subscribers.
 */
package com.elbetra.sweekandroid.eventbus;

import retrofit.client.Response;

public class CouldNotStoreDataEvent {

    private Response response;

    public CouldNotStoreDataEvent(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
