// Stand-in for the Google Play services maps API (no map renderer on these machines): a fragment showing a plain map placeholder.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.parseColor("#A5D6A7"));
        TextView label = new TextView(inflater.getContext());
        label.setText("خريطة");
        root.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A tap on the placeholder is a map tap at the camera target.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng target = map.getCameraTarget();
                map.click(target != null ? target : new LatLng(0, 0));
            }
        });
        return root;
    }

    /** Hands the map to the callback on the main thread, like the real asynchronous call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
