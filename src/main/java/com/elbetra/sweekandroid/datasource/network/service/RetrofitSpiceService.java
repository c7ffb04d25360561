/*
 * Runs the RoboSpice background service that executes Retrofit requests: it registers IHttpCalls
 * on creation and builds the RestAdapter every registered interface uses, with the fixed base URL,
 * the inherited Gson converter and a CheckAuthorziedClient for HTTP transport.
 */
package com.elbetra.sweekandroid.datasource.network.service;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.elbetra.sweekandroid.datasource.network.api.IHttpCalls;
import com.elbetra.sweekandroid.datasource.network.service.restclients.CheckAuthorziedClient;

import retrofit.RestAdapter;

public class RetrofitSpiceService extends RetrofitGsonSpiceService {

  @Override
  public void onCreate() {
    super.onCreate();
    addRetrofitInterface(IHttpCalls.class);
  }

  public static String getBaseUrl() {
    return "https://api.storyapp.example";
  }

  @Override
  protected String getServerUrl() {
    return getBaseUrl();
  }

  @Override
  protected RestAdapter.Builder createRestAdapterBuilder() {
    return getAdapterBuilder();
  }

  private RestAdapter.Builder getAdapterBuilder() {
    RestAdapter.Builder mRestAdapter = new RestAdapter.Builder()
    .setEndpoint(getServerUrl())
    .setConverter(getConverter())
    .setClient(new CheckAuthorziedClient());
    // Logging is turned off, so request and response details, including Authorization headers, are
    // never written to the log.
    mRestAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
    return mRestAdapter;
  }
}
