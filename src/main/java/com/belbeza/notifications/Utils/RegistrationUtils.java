package com.belbeza.notifications.Utils;

import android.content.Context;

/**
 * Push registration ids, kept in the "GCMInfo" preferences under the key each service names.
 */
public class RegistrationUtils {
	public static void setRegistrationId(Context context, String id, String key) {
		context.getSharedPreferences("GCMInfo", Context.MODE_PRIVATE).edit().putString(key, id).apply();
	}
}
