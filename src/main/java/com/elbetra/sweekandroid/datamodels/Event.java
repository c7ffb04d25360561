/*
 * Describes an event by its client time, type, optional JSON parameter string and description,
 * with the platform fixed to 1 for Android; the fields marked @Expose are the ones Gson writes.
 * Each constructor also starts a background AsyncTask that fills latitude and longitude. Both read
 * 0.0 until that task finishes, and stay 0.0 if it finds no network, no permission or no location.
 * The context is kept for that lookup and for the device id, and is transient so it is not
 * serialized.
 */
package com.elbetra.sweekandroid.datamodels;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import androidx.core.app.ActivityCompat;

import com.google.gson.annotations.Expose;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.List;

public class Event extends ShareObject {

    private static final int ANDROID_PLATFORM_ID = 1;

    @Expose
    private long client_event_time;

    @Expose
    private long event_type;

    @Expose
    private double latitude;

    @Expose
    private double longitude;

    @Expose
    private String json_parameters;

    @Expose
    private String description;

    @Expose
    private Integer platform;

    /**
     * Used after construction by the background lookup and by getShareObjectDeviceId, so the event
     * keeps a reference to it for its whole life.
     */
    private transient Context context;


    public Event(long client_event_time, long event_type, Context context) {

        this.client_event_time = client_event_time;
        this.event_type = event_type;
        this.platform = ANDROID_PLATFORM_ID;
        this.context = context;

        updateLocation();
    }

    /**
     * Delegates time, type, platform and the location lookup to the base constructor, then adds
     * the parameter string.
     */
    public Event(long clientEventTime, long eventType, Context context, String jsonParameters) {
        this(clientEventTime, eventType, context);
        this.json_parameters = jsonParameters;
        this.context = context;
        updateLocation();
    }

    public Event(long clientEventTime, long eventType, Context context, String jsonParameters, String desctiption) {
        this(clientEventTime, eventType, context);
        this.json_parameters = jsonParameters;
        this.description = desctiption;
        this.context = context;
        updateLocation();
    }

    public long getClient_event_time() {
        return client_event_time;
    }

    public long getEvent_type() {
        return event_type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getJson_parameters() {
        return json_parameters;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Runs off the main thread and writes latitude and longitude from there, so a reader sees 0.0
     * until the task has finished.
     */
    private void updateLocation() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Requires a network connection, which the Geocoder lookup below depends on; while
                // offline the location is left unset.
                if (AppUtils.haveNetworkConnection(context)) {
                    LocationManager locationManager =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    Criteria criteria = new Criteria();
                    // Empty Criteria with enabledOnly false chooses among all providers, disabled
                    // ones included, so the last known location may be old or absent.
                    String bestProvider = locationManager.getBestProvider(criteria, false);

                    // Without any location permission the location is left unset
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }

                    try {

                        Location location = locationManager.getLastKnownLocation(bestProvider);

                        if (location == null) {
                            SLog.d(getClass().getName(), "Location Not found");
                        } else {

                            Geocoder geocoder = new Geocoder(context);

                            // Asks for at most one address, and the coordinates stored are those
                            // of that address rather than the raw location fix.
                            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                            if (addressList != null) {
                                latitude = addressList.get(0).getLatitude();
                                longitude = addressList.get(0).getLongitude();
                                SLog.d(getClass().getName(), " DDD lat: "+latitude+",  longitude: "+longitude);
                            }


                        }
                    } catch (Exception ex) {
                        // Geocoder I/O errors and any other failure are printed and leave the
                        // location unset.
                        ex.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns a constant 0 for every event, so item ids cannot tell events apart.
     */
    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return null;
    }

    @Override
    public Integer getShareObjectId() {
        return null;
    }

    /**
     * Looked up through AuthUtils with the stored context on each call, not captured at
     * construction.
     */
    @Override
    public Long getShareObjectDeviceId() {
        return AuthUtils.Companion.getInstance().getDeviceId(context);
    }
}
