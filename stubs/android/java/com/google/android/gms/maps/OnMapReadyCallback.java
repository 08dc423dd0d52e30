// Stand-in for the Google Play services maps API (no map renderer on these machines): called when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
