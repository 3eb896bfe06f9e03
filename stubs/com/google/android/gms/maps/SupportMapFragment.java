// Stand-in for Google Maps (Play services): the map fragment. With no map renderer here its view
// is a plain background with each marker drawn as a dot and its title, fitted to the view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike the real map fragment, which draws map tiles around the camera position, this view
 * ignores the camera and zoom: it fills a plain colour chosen by map type and scales all markers
 * so their spread fits 60% of the view's shorter side.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MarkersView(getContext(), map);
        return map.view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static class MarkersView extends View {
        private final GoogleMap map;
        private final float density = getResources().getDisplayMetrics().density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkersView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            paint.setColor(0xFFC62828);
            paint.setTextSize(12 * density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0xFF9EAF8C : 0xFFEDEBE6);
            double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
            for (Marker marker : map.markers) {
                LatLng p = marker.getPosition();
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
            double scale = 0.6 * Math.min(getWidth(), getHeight()) / Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-4);
            for (Marker marker : map.markers) {
                float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - (minLng + maxLng) / 2) * scale);
                float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - (minLat + maxLat) / 2) * scale);
                canvas.drawCircle(x, y, 5 * density, paint);
                if (marker.getTitle() != null) {
                    canvas.drawText(marker.getTitle(), x + 8 * density, y + 4 * density, paint);
                }
            }
        }
    }
}
