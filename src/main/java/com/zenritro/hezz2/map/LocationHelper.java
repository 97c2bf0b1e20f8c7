/*
 * Tracks the device position for the whole app through a lazily created singleton that holds the
 * application context. Construction registers a listener on every enabled provider and seeds the
 * static longlat pair from last known fixes. start adds a GPS listener, a GPS status listener and
 * a second listener per provider that broadcasts fix or no-fix events. Every incoming location
 * passes through filterLocation, which drops implausible jumps and publishes accepted positions in
 * static fields plus a broadcast. Satellite reports keep isOk current, and after repeated weak
 * reports restart removes every listener and registers them again.
 */
package com.zenritro.hezz2.map;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationHelper {
	/**
	 * Shared process-wide because it is public and static. filterLocation, the satellite monitor
	 * and the provider callbacks all write it.
	 */
	public static boolean isOk=false;
	private static LocationHelper instance;
	public static final String MSG_GPS_EVENT_FIX = "com.zenritro.hezz2.gps_event_fix";
	public static final String MSG_GPS_EVENT_NOT_FIX = "com.zenritro.hezz2.gps_event_not_fix";
	public static final String MSG_GPS_PROVIDER_ENABLED = "com.zenritro.hezz2.gps_provider_enabled";
	public static final String MSG_GPS_PROVIDER_DISABLED = "com.zenritro.hezz2.gps_provider_disabled";
	public static final String MSG_GPS_EVENT_SATELLITE = "com.zenritro.hezz2.gps_satellite";
	/**
	 * Index 0 holds longitude and index 1 holds latitude. strlonglat holds the same pair as text
	 * with eleven decimals.
	 */
	public static double[] longlat=new double[2];
	public static String[] strlonglat=new String[2];
	public static long updateTime=0l;
	public static float bearing=0f;
	public static boolean isGpsEnable=false;
	private static DecimalFormat df=new DecimalFormat("0.00000000000");
	private boolean isStart=false;
	private boolean needChange=true;
	private Location lastLocation;
	/**
	 * Upper bound for the scaled speed value computed in filterLocation, in that method's own
	 * units.
	 */
	private static final int SPEED=10;
	private double distance=0;
	private Context context;
	private LocationManager locationManager;
	/**
	 * Counts satellite reports with too few satellites used in the fix; reaching 20 triggers a
	 * restart.
	 */
	private int collectCount=0;

	LocationManager locMag;
	private final List<LocationListener> setupListeners = new ArrayList<LocationListener>();
	private final List<LocationListener> startListeners = new ArrayList<LocationListener>();

	private LocationHelper(Context context)
	{
		this.context=context;
		setLocationManager();
	}
	/**
	 * synchronized so that concurrent first calls create only one instance, built on the
	 * application instance.
	 */
	public synchronized static LocationHelper get()
	{
		if(instance == null)
		{
			instance = new LocationHelper(ApplicationEx.getInstance());
		}
		return instance;
	}

	private void setLocationManager()
    {
        if(locationManager != null)
        {
            locationManager = null;
        }
        locationManager =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		locMag = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Old setup listeners are removed before new ones are registered, so a restart leaves no
		// duplicate registrations.
		for (LocationListener old : setupListeners) {
			locMag.removeUpdates(old);
		}
		setupListeners.clear();
		List<String> lp = locMag.getProviders(true);

		for (String p : lp) {
			Location l = locMag.getLastKnownLocation(p);

			LocationListener locationListener = new LocationListener() {
				// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				// Provider被enable时触发此函数，比如GPS被打开
				public void onProviderEnabled(String provider) {
				}

				// Provider被disable时触发此函数，比如GPS被关闭
				public void onProviderDisabled(String provider) {
				}

				// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
				public void onLocationChanged(Location location) {
					System.out.println("latitude:" + location.getLatitude());
					System.out.println("getLongitude:" + location.getLongitude());
					filterLocation(location);
				}
			};
			// Uses a 100 ms minimum interval and no minimum distance, on each provider enabled at
			// this moment. Providers enabled later get no listener until the next restart.
			locMag.requestLocationUpdates(p, 100, 0, locationListener);
			setupListeners.add(locationListener);

			// Seeds longlat from the provider's last known position so a value exists before the
			// first update. With several providers, the last non-null one in list order wins.
			if (l != null) {
				longlat[1] = l.getLatitude();
				longlat[0] = l.getLongitude();
			}
		}
    }
	
	public boolean isGpsOpen()
	{
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
     * 检查当前手机的GPS状态
     */
    public boolean checkGpsStatus(Context context)
    {
        // Returns the current state at once; the dialog only leads the user to settings and its
        // outcome is not waited for.
        isGpsEnable = isGpsOpen();
        if (!isGpsEnable)
        {
            //定位未打开
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title)
                    .setMessage(R.string.dialog_location_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            openGpsSet();
                        }}).setCancelable(false).show();
        }
        return isGpsEnable;
    }
    public void start()
    {
        if (locationManager != null)
        {
        	locationManager.addGpsStatusListener(gpsStatusListener);
            // GPS updates every 5 s with no minimum distance. The matching removal in stop()
            // covers gpsListener, the status listener and the provider listeners below.
            locationManager.requestLocationUpdates ( LocationManager.GPS_PROVIDER, 5000, 0f, gpsListener );
        }

		LocationManager mlocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Follows the same re-registration pattern as setLocationManager, but uses its own list so
		// start and setup listeners are tracked separately.
		for (LocationListener old : startListeners) {
			mlocationManager.removeUpdates(old);
		}
		startListeners.clear();
		List<String> lp = mlocationManager.getProviders(true);

		for (String p : lp) {
			Location l = mlocationManager.getLastKnownLocation(p);

			LocationListener locationListener = new LocationListener() {
				// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				// Provider被enable时触发此函数，比如GPS被打开
				public void onProviderEnabled(String provider) {
					isGpsEnable = true;
					Intent intent = new Intent(MSG_GPS_PROVIDER_ENABLED);
					context.sendBroadcast(intent);
					Log.d("LocationListener", "onProviderEnabled");
				}

				// Provider被disable时触发此函数，比如GPS被关闭
				public void onProviderDisabled(String provider) {
					isGpsEnable = false;
					isOk=false;
					Intent intent = new Intent(MSG_GPS_PROVIDER_DISABLED);
					context.sendBroadcast(intent);
					Toast.makeText(context, R.string.gps_closed_hint, Toast.LENGTH_SHORT).show();
				}

				// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
				public void onLocationChanged(Location location) {
					System.out.println("latitude:" + location.getLatitude());
					System.out.println("getLongitude:" + location.getLongitude());
					filterLocation(location);
					// Only a positive longitude is treated as a usable fix here.
					if(longlat[0] > 0){
						isOk = true;
						Intent intent = new Intent(MSG_GPS_EVENT_FIX);
						context.sendBroadcast(intent);
					}
					else {
						isOk=false;
						Intent intent = new Intent(MSG_GPS_EVENT_NOT_FIX);
						context.sendBroadcast(intent);
					}
				}
			};
			// These provider listeners use a 10 s interval, alongside the 100 ms setup listeners
			// on the same providers.
			mlocationManager.requestLocationUpdates(p, 10*1000, 0, locationListener);
			startListeners.add(locationListener);

			if (l != null) {
				longlat[0] = l.getLongitude();
				longlat[1] = l.getLatitude();
			}
		}
    }
    public void stop()
    {
        if (locationManager != null)
        {
            locationManager.removeUpdates ( gpsListener );
            locationManager.removeGpsStatusListener(gpsStatusListener);
            for (LocationListener l : startListeners) {
                locationManager.removeUpdates(l);
            }
            startListeners.clear();
            for (LocationListener l : setupListeners) {
                locationManager.removeUpdates(l);
            }
            // Both listener lists are cleared so the next setLocationManager or start begins with
            // empty lists.
            setupListeners.clear();
        }
    }

    final public LocationListener gpsListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			filterLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			isGpsEnable = false;
			isOk = false;
			Intent intent = new Intent(MSG_GPS_PROVIDER_DISABLED);
			context.sendBroadcast(intent);
			Toast.makeText(context, R.string.gps_closed_hint, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider)
		{
            isGpsEnable = true;

            Intent intent = new Intent(MSG_GPS_PROVIDER_ENABLED);
            context.sendBroadcast(intent);

			Log.d("LocationListener", "onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle data)
		{

		}
	};

	final public GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener()
	{
		Iterable<GpsSatellite> gpsSatellites;
		@Override
		public void onGpsStatusChanged(int i)
		{
			// The status is fetched for every event but used only for satellite reports.
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			switch(i) {
				case GpsStatus.GPS_EVENT_STARTED :
				{
					isStart = true;
				}
				break;
				
				case GpsStatus.GPS_EVENT_STOPPED : isStart = false;
				
				break;
				
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					// A first fix clears the weak-report counter.
					collectCount=0;
					break;
				
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS :
					gpsSatellites = gpsStatus.getSatellites();
					monitorSatelliteStatus(gpsSatellites);
					gpsSatellites = null;
					break;
					
			    default : 
			    	break;
			}
		}
	};
	public void openGpsSet()
	{
		Intent intent = new Intent ();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		// The helper holds the application context, so starting an activity from it needs the
		// new-task flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		}
		catch(ActivityNotFoundException ex)
		{
			// If the location settings screen cannot be found, the general settings screen is
			// tried; a failure there is only printed.
			intent.setAction("android.settings.SETTINGS");
			try
			{
				context.startActivity(intent);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	private boolean needSatelliteStatus=false;
	/**
	 * Counts satellites in view and those used in the fix. More than three used marks a fix.
	 * Otherwise a no-fix broadcast is sent only when isOk changes from true, and collectCount
	 * grows. Good reports do not reset collectCount, so weak reports add up across good ones until
	 * a first fix or a restart. Example: 6 in view with 3 used counts as a weak report.
	 */
	private void monitorSatelliteStatus(Iterable<GpsSatellite> gpsSatellites)
	{
		int count = 0;
		int inView = 0;
		Iterator<GpsSatellite> iterator = gpsSatellites.iterator();
		
		while(iterator.hasNext()){
			inView++;
			GpsSatellite sat = iterator.next();
			
			if(sat.usedInFix())
				count++;

		}
		
		if(count > 3)
		{
			isOk = true;
		}
		else
		{
			if(isOk)
			{
				isOk = false;

				Intent intent = new Intent(MSG_GPS_EVENT_NOT_FIX);
				context.sendBroadcast(intent);
			}
			collectCount++;
		}
		if(collectCount>=20){
			if(TrailMapService.isStartTrail){
				ToastUtils.show(context,R.string.gps_status_bad);
			}

			collectCount=0;
			// restart runs inside this status callback, removing and then re-adding this same
			// status listener.
			restart();
		}

		// Satellite counts are broadcast only after setNeedSatelliteStatus(true).
		if(needSatelliteStatus)
		{
			SatelliteInfo info = new SatelliteInfo();
			info.setAllNum(inView);
			info.setInUsed(count);
	
			Intent intent = new Intent(MSG_GPS_EVENT_SATELLITE);
			intent.putExtra("data", info);
			context.sendBroadcast(intent);
		}
	}
	/**
	 * The first location is always accepted. After that, a location is accepted if more than 30 s
	 * have passed since the last accepted one, or if its scaled speed is above zero and at most
	 * SPEED. Otherwise the stored position stays as it was and nothing is broadcast.
	 */
	private void filterLocation(Location location){
        if(!isOk)
        {
            // Any delivered location sets isOk, including one rejected below.
            isOk = true;
        }
        needChange = true;
		if(lastLocation == null)
		{
            lastLocation = location;
		}
		else
		{
			// A reading with an earlier timestamp gives a negative time, which makes the speed
			// negative, so it is rejected.
			long time = location.getTime() - lastLocation.getTime();
			if(time > 30 * 1000)
			{
				lastLocation = location;
			}
			else
			{
				distance = GeometryEngine.distance(new Point(location.getLongitude(), location.getLatitude()), new Point(lastLocation.getLongitude(), lastLocation.getLatitude()), Global.WGS1984);
				// time is in milliseconds. Example: a distance of 0.0002 over 1000 ms gives 0.0002
				// × 100000000 / 1000 = 20, above 10, so the reading is dropped. A distance of
				// 0.00005 gives 5 and is kept. An unchanged position gives 0 and is also dropped.
				double speed = distance * 100000000 / time;
				if(speed > 0 && speed <= SPEED)
				{
					lastLocation = location;
				}
				else needChange = false;
			}
		}
		if(needChange)
		{
			longlat[0] = lastLocation.getLongitude();
			longlat[1] = lastLocation.getLatitude();
			// updateTime comes from AppTimeHelper, not from the location's own timestamp.
			updateTime = AppTimeHelper.get().nowInMillis();
			bearing = lastLocation.getBearing();
			strlonglat[0]=df.format(longlat[0]);
			strlonglat[1]=df.format(longlat[1]);
			Log.d("LocationListener", "onLocationChanged:long:"+strlonglat[0]+",lat:"+strlonglat[1]);
			// Receivers learn of the change only through this broadcast and then read the static
			// fields.
			Intent intent = new Intent ( "currentLocation_change" );
			context.sendBroadcast ( intent );
		}
	}
	public boolean isStart()
	{
		return isStart;
	}
	private void restart()
	{
		// stop removes every registration before setLocationManager and start add fresh ones, so
		// no listener stays registered twice.
		stop();
		setLocationManager();
		start();
	}
	public void setNeedSatelliteStatus(boolean need){
		needSatelliteStatus=need;
	}
}
