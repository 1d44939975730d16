/*
 * Shows the user's position on a map as a marker and two filled circles, one pulsing on a Timer,
 * and re-centres them on each non-null location. The marker is built or re-shown by showMarker and
 * bound to an OverlayController, whose show and hide follow resume, pause and hide. clearCircles
 * cancels the timer and task before removing the circles, and drawCircles and destroy both go
 * through it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.autonavi.minimap.common.R;

import java.util.Timer;
import java.util.TimerTask;

public class LocationOverlay implements LocationChangeListener {

	public AMap map;
	public LatLng center;
	public OverlayController controller;

	public Circle innerCircle;
	public Circle outerCircle;
	public float radius = 150;
	public CircleOptions innerOptions;
	public CircleOptions outerOptions;
	public Marker marker;
	public Timer animTimer;
	public TimerTask animTask;

	public final Interpolator interpolator = new LinearInterpolator();
	public long animStartTime;

	public LocationOverlay(Context context, AMap aMap) {
		this.map = aMap;
		this.controller = new OverlayController(context);
	}

	/**
	 * Grows the radius linearly from the radius the circle had when the task was made: with base
	 * 150 and duration 1000, it is 225 at 500 ms after animStartTime and 300 at 1000 ms.
	 */
	public class CircleRadiusTask extends TimerTask {
		public double baseRadius;
		public Circle circle;
		public long duration = 1000;

		public CircleRadiusTask(Circle circle, long duration) {
			this.circle = circle;
			this.baseRadius = circle.getRadius();
			// A duration of zero or less keeps the 1000 ms default, which also keeps the division
			// in run from using zero.
			if (duration > 0) {
				this.duration = duration;
			}
		}

		@Override
		public void run() {
			try {
				long time = SystemClock.uptimeMillis();
				float input = (float) (time - animStartTime)
						/ this.duration;
				float output = interpolator.getInterpolation(input);
				double radius = baseRadius * (1 + output);
				this.circle.setRadius(radius);
				// Past twice the duration, when the radius is over three times the base, the start
				// time is reset, so the next tick snaps back to the base and the pulse repeats
				// about every two seconds.
				if (input > 2) {
					// 重新动画
					animStartTime = SystemClock.uptimeMillis();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void startAnimation(Circle circle) {
		animTimer = new Timer();
		animStartTime = SystemClock.uptimeMillis();

		animTask = new CircleRadiusTask(circle, 1000);
		animTimer.schedule(animTask, 0, 30);
	}

	public final void drawCircles(double lat, double lon) {
		// clearCircles nulls both circles and both option objects, so each call rebuilds them at
		// the new center with the current radius.
		clearCircles();

		center = new LatLng(lat, lon);

		//画外圈
		if (outerOptions == null) {
			outerOptions = new CircleOptions().center(center).fillColor(Color.parseColor("#4D3D98FF")).radius(radius)
					.strokeColor(Color.argb(0, 0, 0, 0)).strokeWidth(0);
		}

		if (innerOptions == null) {
			innerOptions = new CircleOptions().center(center).fillColor(Color.parseColor("#333D98FF")).radius(radius)
					.strokeColor(Color.argb(0, 0, 0, 0)).strokeWidth(0);
		}
		// The inner circle is drawn from outerOptions and the outer one from innerOptions, and
		// only outerCircle is animated.
		if (innerCircle == null) {
			innerCircle = map.addCircle(outerOptions);
		}
		if (outerCircle == null) {
			outerCircle = map.addCircle(innerOptions);
		}
		startAnimation(outerCircle);
	}

	public final Marker createMarker(LatLng position) {
		MarkerOptions options = new MarkerOptions();
		options.icon(BitmapDescriptorFactory.fromBitmap(BitmapLoader.loadBitmap(R.drawable.navi_map_gps_locked, 48, 48)));
		options.anchor(0.5f, 0.5f);
		options.position(position);
		Marker m = map.addMarker(options);
		m.setTitle("mylocation");
		return m;
	}

	public void showAtCurrentLocation() {
		Location location = LocationProvider.getInstance().getLatestLocation(true);
		drawCircles(location.getLatitude(), location.getLongitude());
	}

	public void hide() {
		if (marker != null) {
			marker.setVisible(false);
		}
		if (controller != null) {
			controller.hide();
		}
	}

	/**
	 * Cancels the task and timer before removing the circles; every step checks for null, so a
	 * second call does nothing more.
	 */
	public void clearCircles() {
		if (animTask != null) {
			animTask.cancel();
			animTask = null;
		}
		try {
			if (animTimer != null) {
				animTimer.cancel();
				animTimer = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (outerCircle != null) {
			outerCircle.remove();
			outerCircle = null;
		}
		if (innerCircle != null) {
			innerCircle.remove();
			innerCircle = null;
		}

		outerOptions = null;
		innerOptions = null;
	}

	/**
	 * The controller is dropped first, so later hide, pause and resume calls no longer reach it.
	 */
	public void destroy() {
		this.controller = null;
		if (marker != null) {
			marker.destroy();
			marker = null;
		}
		clearCircles();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// A null location is ignored; parts not yet created are skipped, and the circles keep
		// their radius.
		if (null != location) {
			LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
			if (marker != null) {
				marker.setPosition(p);
			}
			if (innerCircle != null) {
				innerCircle.setCenter(p);
			}
			if (outerCircle != null) {
				outerCircle.setCenter(p);
			}
		}
	}

	public void pause() {
		if (controller != null) {
			controller.hide();
		}
	}

	public void resume() {
		if (controller != null) {
			controller.show();
		}
	}

	public void showMarker(int zIndex) {
		Location location = LocationProvider.getInstance().getLatestLocation(true);
		// A marker that is missing or was removed from the map is recreated at the latest
		// location; an existing hidden one is only made visible, without being moved.
		if (marker == null || marker.isRemoved()) {
			marker = createMarker(new LatLng(location.getLatitude(), location.getLongitude()));
		} else if (!marker.isVisible()) {
			marker.setVisible(true);
		}
		marker.setZIndex(zIndex);
		if (controller != null) {
			controller.bindMarker(marker);
			controller.show();
		}
	}
}
