// Stand-in for Google Maps (device map service): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /** A move that centres the camera on the given point. */
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target);
    }
}
