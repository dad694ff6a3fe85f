/*
 * Robolectric tests of the app's start screen Main on a 480×800 dp screen backed by a stub
 * backend. They cover the tab labels, colours and icons, the start-up work (logon, city lookup,
 * update offer), paging and pull-to-refresh in the home waterfall, search results, an offline
 * start, VisibleWindow boundary events, and the cleanup on exit. The helpers wait through Await
 * for asynchronous loads and read the waterfall's pictures from its column views.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.velrozo.waterfall.VisibleWindow;
import cn.velrozo.waterfall.WaterfallView;

import com.peldeza.com.Tools;
import com.renren.api.connect.android.Renren;
import com.taobao.top.android.TopAndroidClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.Backend;
import stub.backend.Location;
import stub.backend.StubRunner;

/** The start: Main's tabs, its start-up work, the home feed, the search tab and the exit. */
@RunWith(StubRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainTest {

	/** Starts Main and waits for the home feed's first page (its loading dialog keeps the screen till then). */
	private static Main startMain() throws Exception {
		// setup() takes the activity through create, start and resume before the wait for the
		// feed.
		return homeFeedShown(Robolectric.buildActivity(Main.class).setup().get());
	}

	private static Main homeFeedShown(Main main) throws Exception {
		// The activity of tab "0" in the LocalActivityManager holds the home waterfall; at least
		// one cell means the first page has arrived.
		WaterfallView feed = (WaterfallView) main.getLocalActivityManager().getActivity("0").findViewById(R.id.pWaterfall);
		Await.until("the home feed", () -> cells(feed).size() > 0);
		return main;
	}

	private static String title(TabWidget tabs, int i) {
		return ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText().toString();
	}

	private static int titleColor(TabWidget tabs, int i) {
		return ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getCurrentTextColor();
	}

	private static int icon(TabWidget tabs, int i) {
		// getCreatedFromResId gives the drawable's resource id, so the tab icons can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) tabs.getChildAt(i).findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	/** The pictures of a waterfall, in the order of the feed (dealt round the three columns). */
	private static List<ImageView> cells(WaterfallView waterfall) {
		// The code assumes the scroll view's first child holds the content and that the last child
		// of that content is the row of columns.
		ViewGroup content = (ViewGroup) waterfall.getScrollView().getChildAt(0);
		ViewGroup columns = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		List<ImageView> out = new ArrayList<ImageView>();
		// Cells are read across the columns row by row, so columns holding 2, 2 and 1 cells come
		// back as c0r0, c1r0, c2r0, c0r1, c1r1. The loop stops at the first row that no column
		// reaches.
		for (int row = 0; ; row++) {
			boolean any = false;
			for (int c = 0; c < columns.getChildCount(); c++) {
				ViewGroup column = (ViewGroup) columns.getChildAt(c);
				if (row < column.getChildCount()) {
					out.add((ImageView) column.getChildAt(row));
					any = true;
				}
			}
			if (!any)
				return out;
		}
	}

	/** Taps a picture once it has been downloaded: MingXingSimilarity opens with the picture's resourceId. */
	private static void tapOpensItsStar(Main main, final ImageView cell) throws Exception {
		// The test waits for the picture to load before tapping it, since the tap is checked
		// against the loaded cell.
		Await.until("the picture", () -> cell.getDrawable() != null);
		String url = (String) cell.getTag(R.id.image_url);
		cell.performClick();
		Intent started = shadowOf((android.app.Activity) main).getNextStartedActivity();
		assertEquals(MingXingSimilarity.class.getName(), started.getComponent().getClassName());
		// The picture URL must contain "/img/res" plus the resourceId plus "-"; for example,
		// resourceId 12 matches ".../img/res12-400x640.png".
		assertTrue(url, url.contains("/img/res" + started.getStringExtra("resourceId") + "-"));
	}

	@Test
	public void mainShowsFiveTabsAndSwitchesThem() throws Exception {
		Main main = startMain();
		TabWidget tabs = main.getTabWidget();
		// Start-up is expected to have registered a Top client under the empty app key.
		assertNotNull(TopAndroidClient.getAndroidClientByAppKey(""));
		assertEquals(5, tabs.getTabCount());
		String[] labels = { "星范", "专题", "搜索", "我的", "设置" };
		for (int i = 0; i < 5; i++)
			assertEquals(labels[i], title(tabs, i));
		assertEquals(0, Main.mTabHost.getCurrentTab());
		// The selected tab shows a red title and its "_on" icon, while the others show gray titles
		// and plain icons.
		assertEquals(Color.RED, titleColor(tabs, 0));
		assertEquals(R.drawable.menu_01_on, icon(tabs, 0));
		assertEquals(R.drawable.menu_03, icon(tabs, 2));

		// Tapping the current tab again replaces its activity: a new one is shown, the old one is
		// destroyed, and the feed loads again.
		android.app.Activity before = main.getCurrentActivity();
		tabs.getChildAt(0).performClick();
		homeFeedShown(main);
		assertTrue(main.getCurrentActivity() != before && before.isDestroyed());
		assertEquals(Color.RED, titleColor(tabs, 0));
		assertEquals(Color.GRAY, titleColor(tabs, 1));

		tabs.getChildAt(2).performClick();
		assertEquals(2, Main.mTabHost.getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof Search);
		assertEquals(Color.RED, titleColor(tabs, 2));
		assertEquals(R.drawable.menu_03_on, icon(tabs, 2));
		assertEquals(Color.GRAY, titleColor(tabs, 0));
		assertEquals(R.drawable.menu_01, icon(tabs, 0));
	}

	@Test
	public void startUpSendsTheLogonFindsTheCityAndChecksForAnUpdate() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A connected access point with a BSSID gives the start-up city lookup a Wi-Fi station to
		// report.
		shadowOf(info).setBSSID("02:00:00:00:00:00");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		// The count is taken before start-up because the logons list may already hold logons from
		// earlier tests.
		int before = Location.logons.size();
		// Tools.city is reset so that a value left by another test cannot satisfy the wait below.
		Tools.city = null;

		startMain();

		Await.until("the logon and the city", () -> Location.logons.size() > before && Tools.city != null);
		// The logon sent by this start-up is the first entry after the earlier count.
		assertTrue(Location.logons.get(before).contains("<channelid>1001</channelid>"));
		assertEquals("北京", Tools.city);
		// Every shown dialog is searched, since another dialog, such as the loading one, may be
		// the latest.
		Await.until("the update offer", () -> {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && "发现新的版本V1.1，是否更新？".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
					return true;
			return false;
		});
	}

	@Test
	public void homeFeedPagesOpensAPictureAndReloadsOnPull() throws Exception {
		Main main = startMain();
		XingFan xingFan = (XingFan) main.getCurrentActivity();
		WaterfallView waterfall = (WaterfallView) xingFan.findViewById(R.id.pWaterfall);
		// The first page holds 20 pictures.
		assertEquals(20, cells(waterfall).size());
		tapOpensItsStar(main, cells(waterfall).get(0));

		// The view scrolls down 40 pixels at a time, up to 5000, letting the main looper run at
		// each step, and stops as soon as more than 20 cells are present.
		for (int y = 0; y < 5000 && cells(waterfall).size() == 20; y += 40) {
			waterfall.getScrollView().scrollTo(0, y);
			Await.until("the scroll", () -> true);
		}
		// The second page adds 5 pictures, for 25 in all.
		Await.until("the second page", () -> cells(waterfall).size() == 25);

		waterfall.getScrollView().scrollTo(0, 0);
		RefreshableView refresh = (RefreshableView) xingFan.findViewById(R.id.refresh_root);
		long t = SystemClock.uptimeMillis();
		// This drag goes down at y 100, moves to 130 and then 400, and lifts at 400: a 300-pixel
		// pull from the top, with events 50 ms apart.
		float[] ys = { 100, 130, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 200, ys[i], 0));
		// The reload replaces the feed with the first page's 20 pictures.
		Await.until("the reload", () -> cells(waterfall).size() == 20);
		assertTrue(((TextView) refresh.findViewById(R.id.refresh_time)).getText().length() > 0);
	}

	@Test
	public void searchShowsTheMatchingPictures() throws Exception {
		Main main = startMain();
		main.getTabWidget().getChildAt(2).performClick();
		Search search = (Search) main.getCurrentActivity();
		EditText text = (EditText) search.findViewById(R.id.search_text);
		View submit = search.findViewById(R.id.search_bar_btn_submit);

		// Three searches in turn: one matching nothing, which ends with nextPage at 1 and no
		// cells, one matching a single picture, and one matching two.
		text.setText("王菲 毛衣");
		submit.performClick();
		// The results view may not exist yet, so the lookup is checked for null; the WaterfallView
		// is the grandparent of scroll_view_root.
		Await.until("no match", () -> search.findViewById(R.id.scroll_view_root) != null
				&& ((WaterfallView) search.findViewById(R.id.scroll_view_root).getParent().getParent()).nextPage == 1);
		assertEquals(0, cells((WaterfallView) search.findViewById(R.id.scroll_view_root).getParent().getParent()).size());

		text.setText("杨幂 red dress");
		submit.performClick();
		Await.until("one picture", () -> search.findViewById(R.id.scroll_view_root) != null
				&& cells((WaterfallView) search.findViewById(R.id.scroll_view_root).getParent().getParent()).size() == 1);

		text.setText("刘诗诗 风衣");
		submit.performClick();
		// A one-element array lets the lambda hand the found view back to the test.
		final WaterfallView[] result = new WaterfallView[1];
		Await.until("two pictures", () -> {
			result[0] = (WaterfallView) search.findViewById(R.id.scroll_view_root).getParent().getParent();
			return cells(result[0]).size() == 2;
		});
		tapOpensItsStar(main, cells(result[0]).get(1));
	}

	/** A search's results load anew for another keyword, show nothing when that load fails, and leave the home feed's header as it was. */
	@Test
	public void searchResultsReloadAndLeaveTheFeedsHeader() throws Exception {
		Main main = startMain();
		WaterfallView feed = (WaterfallView) main.getCurrentActivity().findViewById(R.id.pWaterfall);
		// The feed's header height is recorded before searching and compared after the feed
		// reloads.
		int header = feed.getAdFrame().getLayoutParams().height;
		main.getTabWidget().getChildAt(2).performClick();
		Search search = (Search) main.getCurrentActivity();
		((EditText) search.findViewById(R.id.search_text)).setText("刘诗诗 风衣");
		search.findViewById(R.id.search_bar_btn_submit).performClick();
		WaterfallView result = (WaterfallView) search.findViewById(R.id.scroll_view_root).getParent().getParent();
		Await.until("two pictures", () -> cells(result).size() == 2);
		result.reinit("杨幂 red dress");
		Await.until("one picture", () -> cells(result).size() == 1);
		// The scroll listeners object changes when a load finishes, even one that fails, so it
		// serves as the signal that the load is complete.
		Object before = result.getScrollView().getOnScrollingListeners();
		// DROP makes the backend fail this search method; the entry is removed in finally so other
		// tests get normal answers.
		Backend.replies.put("searchResourceByPackageIdWithKeyword", Backend.DROP);
		try {
			result.reinit("刘诗诗 风衣");
			Await.until("the failed load", () -> result.getScrollView().getOnScrollingListeners() != before);
		} finally {
			Backend.replies.remove("searchResourceByPackageIdWithKeyword");
		}
		// The failed load leaves the results with no pictures.
		assertEquals(0, cells(result).size());

		main.getTabWidget().getChildAt(0).performClick();
		// "-1" reloads the home feed.
		feed.reinit("-1");
		Await.until("the reload", () -> cells(feed).size() == 20);
		assertEquals(header, feed.getAdFrame().getLayoutParams().height);
	}

	/** Offline, the home feed starts empty instead of failing; once online, a reload (what a pull does) loads it. */
	@Test
	public void homeFeedStartsEmptyOfflineAndLoadsOnPullOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved here so it can be restored after the offline start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		WaterfallView feed = (WaterfallView) main.getCurrentActivity().findViewById(R.id.pWaterfall);
		// Non-null scroll listeners show that the empty start has finished.
		Await.until("the empty feed", () -> feed.getScrollView().getOnScrollingListeners() != null);
		assertEquals(0, cells(feed).size());
		shadowOf(cm).setActiveNetworkInfo(online);
		feed.reinit("-1");
		Await.until("the feed", () -> cells(feed).size() == 20);
	}

	/** A column shorter than the window (a short last page): each boundary appears once, and scrolling past its end goes on. */
	@Test
	public void aShortColumnAppearsOnceAndScrollsPastItsEnd() {
		final List<Integer> appeared = new ArrayList<Integer>();
		// The boundaries sit at 0 and 300 with a window of WINHEIGHT. Scrolling runs from 50 to
		// 1000 in steps of 50, and each call passes the new top and the previous one, t − 50.
		VisibleWindow window = new VisibleWindow(new ArrayList<Integer>(Arrays.asList(0, 300)), WaterfallView.WINHEIGHT, new VisibleWindow.OnWinScrollListener() {
			public void wcWillAppear(int wcNo) {
				appeared.add(wcNo);
			}

			public void wcIsDisappeared(int wcNo) {
			}
		});
		for (int t = 50; t <= 1000; t += 50)
			window.onScrolling(0, t, 0, t - 50);
		// Each boundary must be reported exactly once and in order, even though scrolling goes on
		// well past the column's end.
		assertEquals(Arrays.asList(0, 1), appeared);
	}

	@Test
	public void exitSignsRenrenOutAndClearsTheCache() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		homeFeedShown(controller.get());
		final boolean[] loggedOut = { false };
		// The Renren client is replaced with one that records logout; it is reset in finally so
		// the static field does not leak into other tests.
		FileCache.rr = new Renren("", "", "", RuntimeEnvironment.getApplication()) {
			@Override
			public void logout(Context context) {
				loggedOut[0] = true;
			}
		};
		// A 1×1 bitmap is put in the cache so that an empty cache afterward shows that exit
		// cleared it.
		FileCache.getInstance().imageCache.put("x", android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
		try {
			controller.pause().stop().destroy();
		} finally {
			FileCache.rr = null;
		}
		assertTrue(loggedOut[0]);
		assertTrue(FileCache.getInstance().imageCache.isEmpty());
	}
}
