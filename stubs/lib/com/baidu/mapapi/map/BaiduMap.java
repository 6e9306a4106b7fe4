// Stand-in for Baidu's map SDK (native renderer): keeps the overlays in a list and the current
// centre (first StandInPlace); a long press on the MapView reports that centre to the listener.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.location.StandInPlace;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	static final float DEFAULT_ZOOM = 12;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final MapView view;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private LatLng centre = new LatLng(StandInPlace.LATITUDE, StandInPlace.LONGITUDE);
	private float zoom = DEFAULT_ZOOM;
	private View infoWindowView;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * The map type is ignored in this stub, unlike Baidu's SDK, which switches the drawn map.
	 */
	public void setMapType(int type) {
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			centre = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public MapStatus getMapStatus() {
		return new MapStatus(centre, zoom);
	}

	/** Removes the overlays and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindowView = window.view;
		view.addView(infoWindowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	public void hideInfoWindow() {
		if (infoWindowView != null) {
			view.removeView(infoWindowView);
			infoWindowView = null;
		}
	}

	public void setOnMapLongClickListener(final OnMapLongClickListener listener) {
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// This stub reports the map's centre, unlike Baidu's SDK, which reports the
				// pressed point.
				listener.onMapLongClick(centre);
				return true;
			}
		});
	}
}
