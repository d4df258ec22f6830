/*
 * Stand-in for the Baidu location SDK, which no registry here serves, and its map server. It
 * answers requestLocation from Android's LocationManager (the newest last known fix of the
 * enabled providers), with the address parts from android.location.Geocoder, on a worker
 * thread; with no fix it reports a diagnostic instead. It has no POI search.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    /** Diagnostic for "no usable basis for a fix", as LocationUtils.getErrorInfo reads it. */
    private static final int TYPE_CRITERIA_EXCEPTION = 62;
    private static final int DIAGNOSTIC_NO_LOCATION = 4;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption locOption;
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * The option is kept but never read; no fix depends on it, unlike the SDK.
     */
    public void setLocOption(LocationClientOption locOption) {
        this.locOption = locOption;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only marks the client started; unlike the SDK, nothing is located until requestLocation.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** The page's own geolocation goes through the WebView; there is no Baidu assistance here. */
    public void enableAssistantLocation(WebView webView) {
    }

    /** 0: the request is under way; 1: the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        new Thread(this::answer).start();
        return 0;
    }

    private void answer() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            for (BDAbstractLocationListener listener : listeners) {
                listener.onLocDiagnosticMessage(TYPE_CRITERIA_EXCEPTION, DIAGNOSTIC_NO_LOCATION, "no last known location");
            }
            return;
        }
        BDLocation location = new BDLocation();
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.country = address.getCountryName();
                location.province = address.getAdminArea();
                location.city = address.getLocality();
                location.district = address.getSubLocality();
                location.street = address.getThoroughfare();
                location.streetNumber = address.getSubThoroughfare();
                location.addrStr = address.getAddressLine(0);
                location.locationDescribe = address.getFeatureName();
            }
        } catch (Exception e) {
            // Without a geocoder answer the fix goes out without its address.
        }
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
