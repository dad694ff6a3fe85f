/*
 * Checks a server-hosted update archive for a newer release of the app and, when one is found,
 * asks the user whether to download it. start runs IsNewVersion on a worker thread. IsNewVersion
 * calls getXMLElements, which downloads and unzips the archive into a folder on external storage,
 * feeds update.xml to parse, then deletes the folder. parse fills a four-key map, kept in the
 * static versionInfo, with the entries for this app's channel, and IsNewVersion compares that
 * version with the installed versionName. The result reaches the UI thread through the hand
 * Handler, which shows the update dialog or a toast.
 */
package com.peldeza.logic;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.peldeza.com.Tools;
import com.belbebex.ui.Main;
import com.belbebex.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateApk{

	private Context mContext;
	private String TAG = "UpdateApk";
	/**
	 * Static and filled by IsNewVersion; createNotification and the dialog in hand read its
	 * version, so they need a completed check first.
	 */
	public static Map<String, String> versionInfo;
	private String serverUrl;
	private String xmlName;
	private String pastVersion;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * These constants are also the notification ids, so the download notice and the completion
	 * notice are posted as separate entries.
	 */
	private static final int NOTIFY_DOW_ID = 0;
	private static final int NOTIFY_OK_ID = 1;
	public UpdateApk(Context ctx){
		mContext = ctx;
		serverUrl = "https://ws.service.example/belbebex/";
		xmlName = "update.zip";
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
    private boolean cancelled;  
	/**
	 * Builds the notification for the given id and posts it under that same id; the download
	 * notice is ongoing and opens Main when tapped, while the completion notice cancels itself
	 * when tapped and also shows a toast.
	 */
	private void createNotification(int NOTIFY_ID){
		switch(NOTIFY_ID){
		case NOTIFY_DOW_ID:
			int icon = R.drawable.icon;
			CharSequence tickerText = "开始下载";
			long when = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
			
			// Reads versionInfo, so this case depends on IsNewVersion having run.
			contentView.setTextViewText(R.id.fileName, "正在下载：" + mContext.getString(R.string.app_name) + versionInfo.get("version") + ".apk");
			mNotification.contentView = contentView;

			Intent intent = new Intent(mContext, Main.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;
			break;
		case NOTIFY_OK_ID:
			 icon = R.drawable.icon;  
             tickerText = "下载完毕";  
             when = System.currentTimeMillis();  
             mNotification = new Notification(icon, tickerText, when);  
             mNotification.flags = Notification.FLAG_AUTO_CANCEL;  
             PendingIntent contentInten2 = PendingIntent.getActivity(mContext, 0, null, 0);  
             mNotification = new Notification.Builder(mContext).setSmallIcon(icon).setContentTitle("下载完成").setContentText("文件已下载完毕").setContentIntent(contentInten2).setAutoCancel(true).build();
             Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show(); 
			this.cancelled = true;
			break;
		}
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}
	private void DownloadApk(){
		Log.i(TAG, "DownloadApk...");
        new Thread() {  
            public void run() {  
                createNotification(NOTIFY_DOW_ID);  
                cancelled=true;  
            }   
        }.start();     
	}
	/**
	 * A flag of 1 marks a user-requested check: it shows a progress dialog and also reports when
	 * no update exists. Any other flag stays silent unless a newer version is found. Exceptions
	 * and a result of -1 send no message.
	 */
	public void start(final int flag){
		Log.i(TAG, "IN START...");
		final ProgressDialog pd = new ProgressDialog(mContext);
		if(flag == 1){
			pd.setMessage("正在检测是否有新的版本...");
			pd.show();
		}
		new Thread() {
			public void run() {
				try {
					Log.i(TAG, "IN thread...");
					int ans = IsNewVersion();
					Log.i(TAG, "ans = " + ans);
					if(ans == 0){
						hand.sendEmptyMessage(0);
					}else if(ans == 1 && flag == 1){
						hand.sendEmptyMessage(1);
					}
					
				} catch (Exception e) {
					Log.i(TAG, "get update mesasge error...");
					e.printStackTrace();
				} 
				// Reached whether or not the check threw, because the catch does not return, so
				// the dialog is always closed.
				if(flag == 1){
					pd.dismiss();
				}
			}
		}.start();
	}
	/**
	 * Returns 0 when the server version is newer, 1 when it is not newer or when no version was
	 * found for this channel, and -1 when any exception occurs, including a version part that is
	 * not a number.
	 */
	public int IsNewVersion() {
		Log.i(TAG, "In isNewVersion...");
		try {
			Log.i(TAG, "In newVersion...");
			versionInfo = getXMLElements(serverUrl + xmlName);
			Log.i(TAG, "versionInfo:" + versionInfo);
			pastVersion = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			Log.i(TAG, "pastVersion:" + pastVersion);
			// An empty version means parse never matched this app's channel id, which counts as no
			// update.
			if (versionInfo == null
					|| versionInfo.get("version").equals("")) {
				return 1;
			}
			// Dotted versions are compared part by part as numbers (1.10 is newer than 1.9); a missing part is 0.
			String[] pastVersion_v = pastVersion.trim().split("\\.");
			String[] version_v = versionInfo.get("version").trim().split("\\.");
			// For installed 1.9 and server 1.10, part 0 compares 1 with 1 and part 1 compares 9
			// with 10, so 0 is returned; for installed 2.0 and server 2, all parts are equal and
			// the method returns 1.
			for (int i = 0; i < pastVersion_v.length || i < version_v.length; i++) {
				int past = i < pastVersion_v.length ? Integer.parseInt(pastVersion_v[i]) : 0;
				int server = i < version_v.length ? Integer.parseInt(version_v[i]) : 0;
				if (past != server) {
					return past < server ? 0 : 1;
				}
			}
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * After Tools.downLoad, the archive is read from update.zip in the BelbeBex folder on external
	 * storage and unzipped in that same folder before update.xml is opened.
	 */
	private Map<String, String> getXMLElements(String resourceUrl) throws MalformedURLException, IOException, Exception {
		Log.i(TAG, "resourceUrl = " + resourceUrl);
		Tools.downLoad(resourceUrl);
		String dirName = Environment.getExternalStorageDirectory() + "/BelbeBex/";
		String zipFile = dirName  + "update.zip";
		Tools.Unzip(zipFile, dirName);
		String XML_File_PATH = dirName + "update.xml";
		FileInputStream is = new FileInputStream( XML_File_PATH );
			// Every key starts empty because parse treats an empty value as not yet set and only
			// fills such entries.
			Map<String, String> element = new HashMap<String, String>();
			element.put("channelname", "");
			element.put("version", "");
			element.put("app_url", "");
			element.put("channelid", "");
			parse(is, element);
			
			// Deleting the folder means each check downloads and unzips the archive anew.
			File deleteDir_File = new File(dirName);
			Tools.deleteFile(deleteDir_File);
		return element;
	}
	/**
	 * A Handler built with no arguments binds to the looper of the constructing thread, so
	 * UpdateApk must be created on the UI thread for messages from start's worker to be handled
	 * there.
	 */
	protected final Handler hand = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A newer version was found: the positive button stops and then starts the DownloadApk
			// service, which restarts a download already running; the negative button stores the
			// current time under UPDATE_TIME in tab_preferences.
			case 0:
				final String version = versionInfo.get("version");
				new AlertDialog.Builder(mContext).setTitle(
						"发现新的版本V" + version + "，是否更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								mContext.stopService(new Intent(mContext, DownloadApk.class));
                                mContext.startService(new Intent(mContext, DownloadApk.class));								
							}
						})
				.setNegativeButton("以后再说", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Log.i(TAG, "time = " + System.currentTimeMillis());
						long t = System.currentTimeMillis();
					    SharedPreferences settings = mContext.getSharedPreferences("tab_preferences",
							Context.MODE_PRIVATE);
						  settings.edit().putLong("UPDATE_TIME", t).commit();
					}
				}).create().show();
				break;
			case 1:
				Toast.makeText(mContext, "您当前已经是最新版本！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, "最新版本正在下载！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Walks the document once: each start tag with a known name sets nodename, and the text that
	 * follows is handled by that key. Parse errors are only printed, so the map keeps whatever was
	 * filled before the error.
	 */
	private void parse(InputStream inStream, Map<String, String> element){
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, "utf-8");
			int evtType = xmlParser.getEventType(); 
			Log.i("PARSE", "start to parse...");
			String nodename = "";
			GetString getstring = new GetString(mContext);
			// The own channel id compared in the TEXT case comes from this GetString instance.
			getstring.start();
			while (evtType != XmlPullParser.END_DOCUMENT) { 
				switch (evtType) { 
				case XmlPullParser.START_TAG: 
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("channelname")) {
						nodename = "channelname";
					} else if(tag.equalsIgnoreCase("channelid")){ 
						nodename = "channelid";
					} else if(tag.equalsIgnoreCase("version")){ 
						nodename = "version";
					} else if(tag.equalsIgnoreCase("app_url")){ 
						nodename = "app_url";
					}
					break;
				case XmlPullParser.TEXT: 
					// only entries following this app's own channel id are taken
					if(nodename.equals("channelid") && xmlParser.getText().equals(getstring.get("channelid"))){
						element.put("channelid", xmlParser.getText().toString());
					}
					else if (nodename.equals("channelname")){
						if(element.get("channelname").equals("") && !element.get("channelid").equals("")){
							element.put("channelname", xmlParser.getText());
						}
					} else if (nodename.equals("version")){
						// Each key keeps only its first value after the match. With an own id of
						// 7, the sequence <channelid>7</channelid><version>2.1</version> sets
						// version to 2.1, while a version listed before that channelid is skipped.
						if(element.get("version").equals("") && !element.get("channelid").equals("")){
							element.put("version", xmlParser.getText());
						}
					} else if (nodename.equals("app_url")){
						if(element.get("app_url").equals("") && !element.get("channelid").equals("")){
							element.put("app_url", xmlParser.getText());
						}
					} 
					break;
				case XmlPullParser.END_TAG: 
					break; 
				} 
				// next advances past the current event and returns the type of the next one, which
				// also ends the loop at END_DOCUMENT.
				evtType = xmlParser.next(); 
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// All four keys were put in getXMLElements, so these reads find values even when nothing
		// matched.
		Log.i("PARSE", element.get("channelid"));
		Log.i("PARSE", element.get("channelname"));
		Log.i("PARSE", element.get("version"));
		Log.i("PARSE", element.get("app_url"));
	}
}
