/*
 * Copies each new location into the widget's adRequestParameters map under lat and long, as
 * Double.toString text such as 37.422. Provider status and enable or disable events are ignored,
 * so the last coordinates stay in the map.
 */
package com.calrefen.android.plugin.banner;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the widget's request parameters up to date with the device location.
 */
final class LocationUpdateListener implements LocationListener
{
    private final YuMeAdWidget widget;

    LocationUpdateListener(YuMeAdWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        widget.adRequestParameters.put("lat", Double.toString(location.getLatitude()));
        widget.adRequestParameters.put("long", Double.toString(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
