package org.androidpn.client;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the androidpn push client's ServiceManager (an XMPP push client library): starts
 * and stops NotificationService, which keeps the connection to the push server that
 * res/raw/androidpn.properties names and shows each message as a notification.
 */
public class ServiceManager {
	private final Context context;
	private int notificationIcon = android.R.drawable.stat_notify_chat;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class).putExtra("NOTIFICATION_ICON", notificationIcon));
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}
}
