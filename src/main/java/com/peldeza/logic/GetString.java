/*
 * Reads the app's bundled strings.xml asset and keeps the text of its first channelid element,
 * which DownloadApk.parse uses to pick the matching update entry. The constructor only opens the
 * asset. start must run before get, because it creates the key.
 */
package com.peldeza.logic;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetString {
	private String TAG = "GetString";
	private InputStream in_stream = null;
    private Map<String, String> element;
    public GetString(Context context){
        try {
            AssetManager asset  = context.getAssets();
            // If the asset cannot be opened, the error is only printed and in_stream stays null.
            in_stream = asset.open("strings.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        element = new HashMap<String, String>();
    }
    
	public void start() {
		XmlPullParser xmlParser = android.util.Xml.newPullParser();
		try {
			xmlParser.setInput(in_stream, "utf-8");
			int evtType = xmlParser.getEventType();
			Log.i(TAG, "start to parse...");
			String nodename = "";
			// Preset so that get("channelid") returns "" rather than null when the asset has no
			// such tag.
			element.put("channelid", "");
			while (evtType != XmlPullParser.END_DOCUMENT) {

				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("channelid")) {
						nodename = "channelid";
					} else {
					}
					break;

				case XmlPullParser.TEXT:
					if (nodename.equals("channelid")
							&& element.get("channelid").equals("")) {
						element.put("channelid", xmlParser.getText().toString());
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
	}
	/**
	 * Returns null for any key other than "channelid", and for that key too before start has run.
	 */
	public String get(String str){
		return element.get(str);
	}

}
