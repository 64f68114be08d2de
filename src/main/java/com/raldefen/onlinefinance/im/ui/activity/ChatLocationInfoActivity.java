/*
 * Shows one shared chat location on an AMap 2D map: a marker titled with the address at the given
 * coordinates, zoomed to level 18. The values come from saved state, or on first creation from the
 * launching intent's extras, under "latitude", "longitude" and "data". The activity's lifecycle
 * calls are forwarded to the MapView. onSaveInstanceState writes the same three keys, so a
 * recreated activity draws the same marker again.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;

public class ChatLocationInfoActivity extends BelvoRiaBaseActivity {

    private MapView mapView;
    private AMap map;
    private Marker marker;
    private double latitude;
    private double longitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_location_info);
        mapView = (MapView) findViewById(R.id.mapView);
        // Must run before setupLocationStyle, which fetches the map from this view.
        mapView.onCreate(savedInstanceState);
        setupLocationStyle();
        // If neither bundle exists no marker is drawn and the map keeps its default view. Missing
        // keys read back as 0.0 for the coordinates and null for the address.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("latitude");
            longitude = savedInstanceState.getDouble("longitude");
            address = savedInstanceState.getString("data");
            showLocation(latitude, longitude);
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // 功  能：设置地图相关属性
    // =--------------------------------------------------------------------------------------------------------------
    private void setupLocationStyle() {
        // The my-location style is set, but the layer and its button are switched off, so it has
        // no visible effect on this screen.
        if (map == null) {
            map = mapView.getMap();
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 设置定位蓝点的Style
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_me));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 180, 0));
        myLocationStyle.strokeWidth(1);// 设置圆形的边框粗细
        map.setMyLocationStyle(myLocationStyle);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(false);
    }

    //---------------------------------------------------------------------------------------------------------------
    // 功  能：展示位置
    // =--------------------------------------------------------------------------------------------------------------
    private void showLocation(double latitude, double longitude) {
        // Clearing first keeps exactly one marker. The anchor places the bottom centre of the icon
        // on the point.
        map.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 1.0f).position(latLng).title(address);
        marker = map.addMarker(markerOptions);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_chat_location));
        marker.showInfoWindow();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The MapView's state goes into the same bundle before the coordinates are added.
        mapView.onSaveInstanceState(outState);
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
        // An empty address is not saved, so after recreation the marker title is null.
        if (!TextUtils.isEmpty(address)) {
            outState.putString("data", address);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
