/*
 * Downloads a file in a background Service, reports progress in the status bar, then opens the
 * result with a view intent. onStart picks the URL and file name, then a worker thread creates the
 * ongoing notification and runs startDownload, which streams to a temp file in the external cache
 * dir. Progress, completion and cancellation go to handler and errors go to handMessage, so
 * notification, toast and activity work leaves the worker thread. The cancelled field is shared by
 * the lifecycle callbacks and the worker loop. getXMLElements and parse separately read a remote
 * update XML for the local channel.
 */
package com.peldeza.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belbebex.ui.Main;
import com.belbebex.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 自动更新功能实现，通过Service后台下载APK文件，并通过通知栏显示进度
 */
public class DownloadApk extends Service {
	/**
	 * These ids also serve as message codes: handler treats what == 0 (NOTIFY_DOW_ID) as a
	 * progress update.
	 */
	private static final int NOTIFY_DOW_ID = 0;
	private static final int NOTIFY_OK_ID = 1;
	private NotificationManager mNotificationManager;// 通知
	private Notification mNotification;// 通知

	private final String TAG = "DownloadApk";
	private Context mContext = this;

	private int fileSize; 
	private int downSize;
	private int readSize;
	private int progress;
	private File downFile;
	/**
	 * Checked by the worker loop between chunks; true means no download is running or the current
	 * one must stop, so onDestroy ends a running loop after its current read.
	 */
	private boolean cancelled;
	private String dowUrl;// 下载地址：应用推荐给出的DownloadUrl，否则为新版本的app_url
	private String name;// 下载文件名

	@Override
	public void onCreate() {
		Log.i(TAG, "in onCreate");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Starts true so that nothing counts as running until onStart clears it.
		cancelled = true;
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "in onStart");
		// 检测到有新版本，开始下载、更新
		cancelled = false;
		String url = intent.getStringExtra("DownloadUrl");
		// An explicit DownloadUrl extra wins; otherwise the app_url from UpdateApk.versionInfo is
		// used.
		dowUrl = url != null ? url : UpdateApk.versionInfo.get("app_url");
		// The name is the last path segment without its extension, e.g. ".../files/app-1.2.apk"
		// gives "app-1.2". A URL whose last segment has no dot makes substring throw.
		name = url != null ? url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."))
				: getString(R.string.app_name) + UpdateApk.versionInfo.get("version");
		new Thread() {
			public void run() {
				createNotification(NOTIFY_DOW_ID);// 创建通知，显示在通知栏
				startDownload();// 开始下载
				// Marks the service idle again whether the download finished, was cancelled or
				// failed.
				cancelled = true;
			}
		}.start();
	}

	/**
	 * 创建一个通知
	 * 
	 * @param notifyId
	 *            ：要创建通知的id
	 * */
	private void createNotification(int notifyId) {
		// NOTIFY_DOW_ID builds an ongoing notification with the custom progress layout that
		// handler later updates in place. NOTIFY_OK_ID builds an auto-cancelling completion
		// notice, stops the service and shows a toast.
		switch (notifyId) {
		case NOTIFY_DOW_ID:// 下载更新
			int icon = R.drawable.icon;
			CharSequence tickerText = "开始下载";
			long when = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.download_notification_layout);
			contentView.setTextViewText(R.id.fileName, "正在下载：" + name + ".apk");
			mNotification.contentView = contentView;
			Intent intent = new Intent(this, Main.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;
			break;
		case NOTIFY_OK_ID:// 下载完成
			icon = R.drawable.icon;
			tickerText = "下载完毕";
			when = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			PendingIntent contentIntent1 = PendingIntent.getActivity(mContext,
					0, null, 0);
			// The builder's result replaces the notification constructed just above, so only its
			// title, text, intent and auto-cancel setting reach notify.
			mNotification = new Notification.Builder(mContext).setSmallIcon(icon).setContentTitle("下载完成")
					.setContentText("文件已下载完毕").setContentIntent(contentIntent1).setAutoCancel(true).build();
			this.stopSelf();// 停掉服务自身
			Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
			cancelled = true;
			break;
		}
		mNotificationManager.notify(notifyId, mNotification);
	}

	/**
	 * 开始下载
	 * 
	 */
	private void startDownload() {
		InputStream is = null;
		FileOutputStream downOut = null;
		// Counters are reset so that each onStart begins a fresh progress count.
		fileSize = downSize = progress = readSize = 0;
		try {
			URL myURL = new URL(dowUrl);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			// getContentLength returns -1 when the server gives no length.
			fileSize = conn.getContentLength();// 根据响应获取文件大小
			is = conn.getInputStream();
			if (is == null) {
				Log.d("tag", "error");
				throw new RuntimeException("stream is null");
			}
			// 把数据存入路径+文件名（外部存储，安装程序才能读取）
			downFile = File.createTempFile(name, ".apk", getExternalCacheDir());
			Log.i(TAG, "临时文件路径为：" + downFile.getAbsolutePath());
			downOut = new FileOutputStream(downFile);

			byte[] buffer = new byte[16 * 1024];

			// cancelled is tested before each read, so a stop takes effect after the chunk in
			// progress; otherwise the loop ends when read returns -1 at end of stream.
			while ((!cancelled)
					&& (readSize = is.read(buffer)) > 0) {
				downOut.write(buffer, 0, readSize);
				downSize += readSize;
				sendMessage(0);// 更新通知栏进度
			}
			// A cancelled download deletes the partial file and only removes the notification. A
			// complete one goes to code 1, which removes the notification and opens the file.
			if (cancelled) {
				handler.sendEmptyMessage(2);
				downFile.delete();
			} else {
				handler.sendEmptyMessage(1);
			}

		} catch (MalformedURLException e) {
			// A malformed URL and unexpected failures show the connection toast (code 0), while an
			// IOException shows the missing-file toast (code 1).
			handMessage.sendEmptyMessage(0);
		} catch (IOException e) {
			handMessage.sendEmptyMessage(1);
		} catch (Exception e) {
			handMessage.sendEmptyMessage(0);
		} finally {
			try {
				if (downOut != null)
					downOut.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendMessage(int what) {
		// Percentage of bytes received over total, e.g. 49152 of 1000000 bytes gives (int) 4.9152
		// = 4.
		int num = (int) ((double) downSize / fileSize * 100);
		// 更新进度
		if (num > progress + 1) {
			progress = num;
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the service, so these
	 * messages run there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			RemoteViews contentView = null;
			switch (msg.what) {
			case NOTIFY_DOW_ID:// 显示下载进度
				contentView = mNotification.contentView;
				// readSize is the byte count of the last chunk read; it shows as 0 once read has
				// returned -1.
				contentView.setTextViewText(R.id.rate, new StringBuilder().append((readSize<0)?0:readSize).append("b/s   ").append(msg.arg1)
						.append("%").toString());
				contentView.setProgressBar(R.id.progress, 100, msg.arg1, false);
				// show_view
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
				break;
			case 1:// 下载完成
				mNotificationManager.cancel(NOTIFY_DOW_ID);// cancel NOTIFY_DOW_ID'sNotification
				openFile(downFile);
				break;
			case 2:// 取消下载
				mNotificationManager.cancel(NOTIFY_DOW_ID);// cancel NOTIFY_DOW_ID'sNotification
				break;
			}
		}
	};

	// 下载出错时提示用户，并取消下载通知
	private Handler handMessage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "服务器端文件不存在，下载失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			// After either toast, code 2 to handler removes the ongoing download notification.
			handler.sendEmptyMessage(2);
		}
	};

	private void openFile(File file) {
		Intent intent = new Intent();
		// A Service has no activity task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// 获取文件file的MIME类型
		String type = getMIMEType(file);
		// 设置intent的data和Type属性。
		intent.setDataAndType(/* uri */Uri.fromFile(file), type);
		// 跳转
		startActivity(intent);
	}

	private String getMIMEType(File file) {
		String type = "*";
		String fName = file.getName();
		// The extension is the text after the last dot, lower-cased; a name without a dot yields
		// the whole name.
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}

	public Map<String, String> getXMLElements(String resourceUrl) throws MalformedURLException,IOException, Exception {
		Log.i(TAG, "resourceUrl = " + resourceUrl);
		URL url = new URL(resourceUrl);
		Log.i(TAG, "resourceUrl1");
		InputStream is = url.openStream();
		Log.i(TAG, "resourceUrl2");
		// Preset to empty strings so parse can compare against "" without null checks, and callers
		// always get all four keys.
		Map<String, String> element = new HashMap<String, String>();
		element.put("channelname", "");
		element.put("version", "");
		element.put("app_url", "");
		element.put("channelid", "");
		parse(is, element);
		return element;
	}

	/**
	 * Keeps only the local channel's entry. A channelid text is stored only if it equals the id
	 * GetString reads from the strings.xml asset. channelname, version and app_url are taken only
	 * after that match, and only the first value of each. They must therefore follow the matching
	 * channelid: with local id "7", values that appear before <channelid>7</channelid> are
	 * ignored. nodename keeps the last recognised tag, so text inside other tags is read as if
	 * under it.
	 */
	public void parse(InputStream inStream, Map<String, String> element) {
		XmlPullParser xmlParser = android.util.Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, "utf-8");
			int evtType = xmlParser.getEventType();
			Log.i("PARSE", "start to parse...");
			String nodename = "";
			// The local id is parsed synchronously here, so it is ready before any comparison.
			GetString getstring = new GetString(mContext);
			getstring.start();

			while (evtType != XmlPullParser.END_DOCUMENT) {

				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("channelname")) {
						nodename = "channelname";
					} else if (tag.equalsIgnoreCase("channelid")) {
						nodename = "channelid";
					} else if (tag.equalsIgnoreCase("version")) {
						nodename = "version";
					} else if (tag.equalsIgnoreCase("app_url")) {
						nodename = "app_url";
					} else {
					}
					break;

				case XmlPullParser.TEXT:
					if (nodename.equals("channelid")
							&& xmlParser.getText().equals(
									getstring.get("channelid"))) {
						element.put("channelid", xmlParser.getText().toString());
					} else if (nodename.equals("channelname")) {
						if (element.get("channelname").equals("")
								&& !element.get("channelid").equals("")) {
							element.put("channelname", xmlParser.getText());
						}
					} else if (nodename.equals("version")) {
						if (element.get("version").equals("")
								&& !element.get("channelid").equals("")) {
							element.put("version", xmlParser.getText());
						}
					} else if (nodename.equals("app_url")) {
						if (element.get("app_url").equals("")
								&& !element.get("channelid").equals("")) {
							element.put("app_url", xmlParser.getText());
						}
					} else {
					}
					break;
				case XmlPullParser.END_TAG:
				default:
					break;

				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse errors are only printed, so these logs show whatever was collected before a
		// failure.
		Log.i("PARSE", element.get("channelid"));
		Log.i("PARSE", element.get("channelname"));
		Log.i("PARSE", element.get("version"));
		Log.i("PARSE", element.get("app_url"));

	}
}
