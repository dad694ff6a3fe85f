package org.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Properties;

/**
 * Stand-in for the androidpn push client's NotificationService: connects to the push server named
 * by R.raw.androidpn (apiKey, xmppHost, xmppPort), and shows each message that it receives as a
 * notification that opens the app's NotificationShow with NOTIFICATION_TITLE and
 * NOTIFICATION_MESSAGE. Its line protocol stands for XMPP: the client sends "LOGIN apiKey", the
 * server sends one "title TAB message" line a message. Stopping the service closes the connection.
 */
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Socket socket;
	private volatile boolean stopped;
	private int icon;
	private static int count;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		icon = intent == null ? android.R.drawable.stat_notify_chat : intent.getIntExtra("NOTIFICATION_ICON", android.R.drawable.stat_notify_chat);
		if (socket == null)
			new Thread(this::receive, "androidpn").start();
		return START_STICKY;
	}

	private void receive() {
		try {
			Properties p = new Properties();
			p.load(getResources().openRawResource(getResources().getIdentifier("androidpn", "raw", getPackageName())));
			socket = new Socket(p.getProperty("xmppHost"), Integer.parseInt(p.getProperty("xmppPort")));
			if (stopped)
				socket.close();
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write("LOGIN " + p.getProperty("apiKey") + "\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				final String[] parts = line.split("\t", 2);
				main.post(() -> show(parts[0], parts.length > 1 ? parts[1] : ""));
			}
		} catch (Exception e) {
			Log.i(TAG, "push connection ended: " + e);
		}
	}

	private void show(String title, String message) {
		if (stopped)
			return;
		Intent intent = new Intent().setClassName(this, getPackageName() + ".NotificationShow")
				.putExtra("NOTIFICATION_TITLE", title).putExtra("NOTIFICATION_MESSAGE", message)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int id = ++count;
		Notification n = new Notification.Builder(this).setSmallIcon(icon).setContentTitle(title).setContentText(message)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(TAG, id, n);
	}

	@Override
	public void onDestroy() {
		stopped = true;
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
