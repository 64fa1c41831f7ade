/*
 * Gives app-wide helpers around one Android Context: manifest meta-data properties, device and
 * advertising ids, the launch intent, and first-run flags kept in the "GCMInfo" preferences. get()
 * creates one shared instance on first call and returns it afterwards, ignoring later contexts.
 * The advertising id fields start as "" and disabled, and change only when preloadAdvertisingId's
 * background thread finishes. checkFirstRunAfterInstall must run before checkFirstRunAfterUpdate,
 * because the update check reads the install flag set by the install check.
 */
package com.lantatra.mobile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mivofen.ane.Extension;
import com.lantatra.tools.Encrypt;

import java.io.IOException;

public class ContextUtils {
	private final Context context;
	private final Bundle properties;
	/**
	 * Set by the first get() call; every later call returns it regardless of the context passed.
	 */
	private static ContextUtils instance;
	private boolean isFirstRunAfterInstall;
    private boolean isFirstRunAfterUpdate;
	private Class<?> mainActivityClass;
	/**
	 * Defaults stand until preloading finishes, so isAdvertisingIdEnabled reports false before
	 * that.
	 */
	private String advertisingId = "";
	private boolean advertisingIdDisabled = true;

	public static interface AdvertisingIdListener {
		public void onFinished();
	}

	public static ContextUtils get(Context context) {
		if (ContextUtils.instance == null) {
			ContextUtils.instance = new ContextUtils(context);
		}
		return ContextUtils.instance;
	}

	private ContextUtils(Context context) {
		super();

		this.context = context;
		this.properties = readProperties();

		// The main activity is found by convention as "<package name>.AppEntry"; if absent,
		// mainActivityClass stays null.
		String entryClassName = context.getPackageName() + ".AppEntry";
		try {
			this.mainActivityClass = Class.forName(entryClassName);
		} catch (ClassNotFoundException e) {
			Extension.fail("Unable to retrieve main activity class [%s]", entryClassName);
		}
	}

	public Bundle getProperties() {
		return this.properties;
	}

	public String getProperty(final String name) {
		final Object value = this.properties.get(name);
		// Meta-data values may be numbers or booleans, so they are turned into text and trimmed,
		// e.g. an integer 42 comes back as "42".
		return value == null ? null : String.valueOf(value).trim();
	}

	public boolean getBooleanProperty(final String name) {
		return this.properties.getBoolean(name);
	}

	public String getRequiredProperty(final String name) {
		String value = getProperty(name);
		if (value == null) {
			Extension.fail("Missing property %s", name);
		}
		return value;
	}

	private Bundle readProperties() {
		Bundle bundle = null;
		final PackageManager packageManager = this.context.getPackageManager();
		final String packageName = this.context.getPackageName();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// metaData is the manifest's <meta-data> bundle; the method returns null if the
			// package lookup fails.
			bundle = applicationInfo.metaData;
		}
		catch(PackageManager.NameNotFoundException ex) {
			Extension.fail(ex,"Error reading properties");
		}
		return bundle;
	}

	public String getLegacyDeviceId() {
		return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceId() {
		String secureAndroidId = getLegacyDeviceId();
		String shaIdValue = getIMEI();
				
		// Fallback chain: IMEI, then Build.SERIAL, then ANDROID_ID alone.
		if ( shaIdValue == null )
			shaIdValue = Build.SERIAL;
			
		String rv;
		if( shaIdValue == null ){ //This is the legacy android id
			rv = secureAndroidId;
		}

		else {
			try{
				// Combines the hardware id with ANDROID_ID before hashing, e.g. IMEI "123" and
				// ANDROID_ID "abc" give SHA1("123abc").
				rv = Encrypt.SHA1( shaIdValue + secureAndroidId );
			}
			catch(Exception e) {
				Extension.warn("Can't encrypt SHA1 value");
				rv = secureAndroidId;
			}
		}
			
		return rv;
	}

	private void preloadAmazonAdvertisingId() {
		try {
			Log.d("ANE", "Preloading Amazon Advertising Id");
			ContentResolver cr = this.context.getContentResolver();
			// A non-zero limit_ad_tracking means tracking is limited; if the setting is absent,
			// getInt throws and both fields keep their defaults.
			advertisingIdDisabled = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
			advertisingId = Settings.Secure.getString(cr, "advertising_id");
		} catch (Settings.SettingNotFoundException e) {
			Log.w("ANE", String.format("Cannot retrieve Advertising Id. %s", e));
		}
	}

	private void preloadAndroidAdvertisingId() {
		Log.d("ANE", "Preloading Android Advertising Id");
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
			if (adInfo != null) {
				advertisingId = adInfo.getId();
				advertisingIdDisabled = adInfo.isLimitAdTrackingEnabled();
			} else {
				Log.w("ANE", "Could not fetch advertising id");
			}
		} catch (GooglePlayServicesNotAvailableException exception) {
			Log.w("ANE", "Cannot retrieve Advertising Id", exception);
		} catch (IOException | GooglePlayServicesRepairableException e) {
			Log.w("ANE", "Error fetching Android Id", e);
		}
	}

	public void preloadAdvertisingId(final AdvertisingIdListener listener) {
		// Runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo must not be called
		// on the main thread.
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				// The "SKProvider" meta-data picks the source: "GOOGLE" uses Play Services, any
				// other value reads Amazon's secure settings.
				if ("GOOGLE".equals(getRequiredProperty("SKProvider"))) {
					preloadAndroidAdvertisingId();
				} else {
					preloadAmazonAdvertisingId();
				}

				Log.d("ANE", String.format("advertisingId: %s", advertisingId));
				Log.d("ANE", String.format("advertisingIdDisabled: %b", advertisingIdDisabled));
				// Called on the background thread after the fields are set, so callers should read
				// getAdvertisingId only after onFinished.
				listener.onFinished();
			}
		});
		thr.start();
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	public boolean isAdvertisingIdEnabled() {
		return !advertisingIdDisabled;
	}
	
	public String getInstallVersion(){
		PackageManager manager = this.context.getPackageManager();
		String packageName     = this.context.getPackageName();
			
		String rv = null;

		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			rv = info.versionName;
		}
		catch( PackageManager.NameNotFoundException e ){
		}
		return rv;
	}
	
	public String getIMEI(){
		String rv;

		try {
			TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			rv = telephonyManager.getDeviceId();
		}
		catch(Exception e) {
			rv = null;
			Extension.debug("Error trying to obtain IMEI. %s", e.getMessage());
		}

		return rv;
	}
	
	public String getAppID(){
		return getRequiredProperty("SGNAppID");
	}
	
	public String getApplicationName(){
		int nameId = this.context.getApplicationInfo().labelRes;
		return this.context.getString(nameId);
	}
	
	public String getProperty(String key, String defaultValue){
		String rv = getProperty(key);
		return rv != null ? rv : defaultValue;
	}
	
	public int getDrawable(String key, String defaultValue){
		String name = getProperty(key, defaultValue);
		// getIdentifier returns 0 when no drawable has that name.
		return this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
	}
	
	public Intent getLaunchIntent(){
		return new Intent(this.context, this.mainActivityClass);
	}
	
	public void checkFirstRunAfterInstall(){
		SharedPreferences preferences = this.context.getSharedPreferences("GCMInfo", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit();
		
		// True only when the key has never been written; storing it makes every later check false.
		isFirstRunAfterInstall = !preferences.contains("isFirstRunAfterInstall");

		editor.putBoolean("isFirstRunAfterInstall", isFirstRunAfterInstall);
		editor.apply();
	}
	
	public void checkFirstRunAfterUpdate(){
		SharedPreferences preferences = this.context.getSharedPreferences("GCMInfo", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit();
		
		String versionName = getInstallVersion();
		// True when a previous version was stored, it differs ignoring case from the current one,
		// and this is not a first install, e.g. stored "1.2" and current "1.3" give true.
		isFirstRunAfterUpdate =  preferences.contains("lastVersionName")  &&
				                !versionName.equalsIgnoreCase(preferences.getString("lastVersionName", ""))  &&
				                 !isFirstRunAfterInstall;
		
		// The current version is always saved, so the update flag is true for only one check per
		// version change.
		editor.putString("lastVersionName", versionName);
		editor.apply();
	}
	
	public boolean isFirstRunAfterInstall(){
		return isFirstRunAfterInstall;
	}
	
	public boolean isFirstRunAfterUpdate(){
		return isFirstRunAfterUpdate;
	}
}
