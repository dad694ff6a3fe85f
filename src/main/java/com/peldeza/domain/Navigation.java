/*
 * Reads the navigation menu XML with a pull parser and returns one Navigation per <item> start
 * tag, in document order, each holding the text of its <picture> child.
 */
package com.peldeza.domain;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** One item of the navigation menu (assets/navigation.xml): <item><picture>file</picture></item>. */
public class Navigation {
	private String picture;

	public String getPicture() {
		return picture;
	}

	public static List<Navigation> parse(InputStream in) throws Exception {
		List<Navigation> items = new ArrayList<Navigation>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		Navigation item = null;
		// A <picture> that comes before any <item> is ignored because item is still null, a second
		// <picture> in the same item overwrites the first, and an item without one keeps a null
		// picture.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				item = new Navigation();
				items.add(item);
			} else if (event == XmlPullParser.START_TAG && "picture".equals(parser.getName()) && item != null) {
				item.picture = parser.nextText();
			}
		}
		return items;
	}
}
