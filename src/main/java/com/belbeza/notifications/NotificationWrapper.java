package com.belbeza.notifications;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as text: each extra of the incoming intent under its own key.
 */
public class NotificationWrapper {
	public final Map<String, String> container = new HashMap<String, String>();

	public NotificationWrapper(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value != null)
				container.put(key, String.valueOf(value));
		}
	}
}
