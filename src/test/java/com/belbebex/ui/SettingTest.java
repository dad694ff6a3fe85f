/*
 * Drives the Setting screen and the screens it opens under Robolectric, with StubRunner as runner
 * and the stub.backend classes holding the answers and records that the tests read and set. Most
 * tests get the screen from setting(), which also waits for its recommended-app grid, then tap a
 * row and follow what happens. Dialogs are found by title through dialogTitled and answered
 * through click. Started activities and services are taken from the shadow queues and built in
 * turn, and install runs a download service until it opens the installer. Static stub state that a
 * test changes, such as Settings.version and Backend.gate, is put back in finally blocks, so later
 * tests start from the same answers.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldeza.logic.AppRecommendDownload;
import com.peldeza.logic.DownloadApk;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stub.backend.Backend;
import stub.backend.Push;
import stub.backend.Settings;
import stub.backend.StubRunner;

@RunWith(StubRunner.class)
public class SettingTest {
	/**
	 * The application of the current test; its shadow keeps the queue of started activities that
	 * install reads, and it hands out the notification manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Setting as tab 4 starts it, once its grid of recommended apps has come. */
	private Setting setting() throws Exception {
		// setup() runs create, start and resume in order, as a launch would.
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		GridView grid = s.findViewById(R.id.grid);
		// The grid's adapter can come after setup returns (see
		// theServerCheckOfTheGridWaitsOffTheMainThread), so the helper waits for it before any
		// test taps a row or the grid.
		Await.until("the recommended apps", () -> grid.getAdapter() != null);
		return s;
	}

	private static AlertDialog dialogTitled(String title) throws Exception {
		// The title is checked as well as the presence of a dialog, because an earlier dialog,
		// such as the checking ProgressDialog (itself an AlertDialog) or a previous update prompt,
		// may still be the latest one; String.valueOf turns a missing title into "null" instead of
		// throwing.
		Await.until(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without this idle the button's listener would not yet have run when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a service that the app started, as the system would, until it opens the installer. */
	private String install(Class<? extends DownloadApk> service, Intent started) throws Exception {
		// The started intent has to name the expected service class, or the service built next
		// would not be the one the app asked for.
		assertEquals(service.getName(), started.getComponent().getClassName());
		// create() then startCommand(flags 0, startId 1) runs onCreate and onStartCommand, as
		// startService would on a device.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		// A one-slot array lets the lambda keep the intent it pulled; getNextStartedActivity
		// removes the intent from the queue, so a second call would not see it again.
		Intent[] opened = new Intent[1];
		Await.until("the installer", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("application/vnd.android.package-archive", opened[0].getType());
		// The path has to lie under external storage with a separator after the root, so a sibling
		// folder whose name only begins with the same path does not pass.
		assertTrue("the installer reads shared storage only", opened[0].getData().getPath().startsWith(Environment.getExternalStorageDirectory() + "/"));
		// The file's text comes back so callers can tell which APK was fetched, e.g. one beginning
		// with "APK /apk/app1.apk" for the first recommended app.
		return new String(Files.readAllBytes(new File(opened[0].getData().getPath()).toPath()), "UTF-8");
	}

	@Test
	public void updateRowOffersTheNewerVersionAndDownloadsItsApk() throws Exception {
		Setting s = setting();
		s.findViewById(R.id.update).performClick();
		// Right after the tap the latest dialog is the checking ProgressDialog, so its message can
		// be read before the answer arrives.
		assertEquals("正在检测是否有新的版本...", String.valueOf(shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
		// With the backend's default version the prompt offers V1.1; accepting it starts
		// DownloadApk, which install then runs.
		click(dialogTitled("发现新的版本V1.1，是否更新？"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(install(DownloadApk.class, shadowOf(s).getNextStartedService()).startsWith("APK /belbebex/Belbebex.apk"));
	}

	@Test
	public void updateLaterIsRememberedAndTheSameVersionIsNoUpdate() throws Exception {
		Setting s = setting();
		s.findViewById(R.id.update).performClick();
		click(dialogTitled("发现新的版本V1.1，是否更新？"), AlertDialog.BUTTON_NEGATIVE);
		// Declining stores UPDATE_TIME in tab_preferences; any value above the default 0 shows the
		// refusal was kept.
		assertTrue(s.getSharedPreferences("tab_preferences", Context.MODE_PRIVATE).getLong("UPDATE_TIME", 0) > 0);
		// Version 1.0 is expected to give the up-to-date toast and no dialog, while 1.0.1 below
		// must give a prompt again.
		Settings.version = "1.0";
		try {
			s.findViewById(R.id.update).performClick();
			Await.until("the up-to-date toast", () -> "您当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
			Settings.version = "1.0.1";
			s.findViewById(R.id.update).performClick();
			dialogTitled("发现新的版本V1.0.1，是否更新？");
		} finally {
			// Settings.version is static, so it is reset in finally; null keeps later tests on the
			// V1.1 answer that the first test expects.
			Settings.version = null;
		}
	}

	@Test
	public void theServerCheckOfTheGridWaitsOffTheMainThread() throws Exception {
		Backend.gate = new java.util.concurrent.CountDownLatch(1);// a slow network: the grid's answer comes after the screen is up
		try {
			// Setup has to return while the gate is still closed, which only works if the grid's
			// server check waits off the main thread.
			Robolectric.buildActivity(Setting.class).setup();
		} finally {
			// The gate is opened and cleared in finally, so a failing setup does not leave the
			// background work or later tests blocked on it.
			Backend.gate.countDown();
			Backend.gate = null;
		}
		// The loop stops as soon as the main looper has work queued, or after at most 500 × 20 ms,
		// about 10 seconds.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);// until the background part hands over to the main thread
		// Idling runs the handed-over work on the main thread; the test passes only if that runs
		// without throwing.
		Await.withoutWaiting("the grid's server check", () -> shadowOf(Looper.getMainLooper()).idle());
	}

	@Test
	public void evaluateRowOpensTheSuggestionPageAndBackCloses() throws Exception {
		Setting s = setting();
		s.findViewById(R.id.evaluate).performClick();
		// Robolectric records the started activity without launching it, so the test builds
		// EvaluateWebView from that intent itself.
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(EvaluateWebView.class.getName(), next.getComponent().getClassName());
		EvaluateWebView page = Robolectric.buildActivity(EvaluateWebView.class, next).setup().get();
		WebView wv = page.findViewById(R.id.wv);
		// The page loads its URL after setup, so the last loaded URL on the WebView's shadow is
		// awaited rather than read at once.
		Await.until("the suggestion page", () -> "http://wap.suggestions.example/suggestion/index!add.xhtml".equals(shadowOf(wv).getLastLoadedUrl()));
		// Back goes straight to onKeyDown as a key-down event; the page has to finish on it.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void declareRowOpensThePrivacyPageAndBackCloses() throws Exception {
		Setting s = setting();
		s.findViewById(R.id.declarearrowImageView).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(DeclareWebViewA.class.getName(), next.getComponent().getClassName());
		DeclareWebViewA page = Robolectric.buildActivity(DeclareWebViewA.class, next).setup().get();
		// Unlike the evaluate page, the privacy URL is already loaded when setup returns, so it is
		// asserted at once.
		assertEquals("http://wap.apphub.example/about/private.jsp", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.declaretitle_bt_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void cleanCacheRowClearsTheImagesAndTheCacheFiles() throws Exception {
		Setting s = setting();
		// A one-byte file in a webview subfolder of the cache dir shows that cleaning removes
		// nested cache files, not only top-level ones.
		File cached = new File(s.getCacheDir(), "webview/page.cache");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		// An 8×8 bitmap put in FileCache's image cache under an image URL shows that in-memory
		// images are cleared too.
		FileCache.getInstance().imageCache.put("http://image.media-portal.example/img/x-8x8.png", Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));
		// Cleaning finishes within the tap, so both checks follow without waiting.
		s.findViewById(R.id.clean_cache).performClick();
		assertFalse(cached.exists());
		assertTrue(FileCache.getInstance().imageCache.isEmpty());
		// The confirmation dialog stays up until its own sure button is tapped.
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		done.findViewById(R.id.clear_cache_sure).performClick();
		assertFalse(done.isShowing());
	}

	@Test
	public void pushToggleStartsTheClientWhoseMessagesOpenNotificationShowAndStopsIt() throws Exception {
		Setting s = setting();
		ToggleButton toggle = s.findViewById(R.id.pushToggleButton);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Push counts logged-in clients; the count before lets the test see this client's login as
		// +1 and its logout as a return to before.
		int before = Push.clients();
		assertFalse(toggle.isChecked());
		toggle.performClick();
		// After the first tap the preference holds 0, asked for with default 1 so that only a
		// written value passes.
		assertEquals(0, s.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getInt("SETTINGS_NOTIFICATION_ENABLED", 1));
		// Any stop queued by the first tap is taken off the queue, so the stop checked at the end
		// is the one from the second tap.
		shadowOf(s).getNextStoppedService();
		Intent started = shadowOf(s).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// The controller is kept so the service can be destroyed after the second tap; Robolectric
		// only records the stop request.
		ServiceController<NotificationService> client = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		Await.until("the client's login", () -> Push.clients() == before + 1);
		// The notification count before the send marks the index, shown, at which the new
		// notification will sit.
		int shown = shadowOf(nm).size();
		Push.send("新品上架", "春装到了");
		Await.until("the notification", () -> shadowOf(nm).size() == shown + 1);

		Notification n = shadowOf(nm).getAllNotifications().get(shown);
		// The notification's content PendingIntent saves the intent that opens NotificationShow;
		// it is reused to build that screen once for each button.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		NotificationShow show = Robolectric.buildActivity(NotificationShow.class, open).setup().get();
		assertEquals("新品上架", ((TextView) show.findViewById(R.id.title)).getText().toString());
		assertEquals("春装到了", ((TextView) show.findViewById(R.id.message)).getText().toString());
		show.findViewById(R.id.close).performClick();
		assertTrue(show.isFinishing());
		// A fresh NotificationShow is built, since the first one has finished.
		show = Robolectric.buildActivity(NotificationShow.class, open).setup().get();
		show.findViewById(R.id.login).performClick();
		Intent logo = shadowOf(show).getNextStartedActivity();
		assertEquals(Logo.class.getName(), logo.getComponent().getClassName());
		Logo l = Robolectric.buildActivity(Logo.class, logo).setup().get();
		// Idling the main looper for two seconds of clock time lets Logo's delayed start of Main
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("com.belbebex.ui.Main", shadowOf(l).getNextStartedActivity().getComponent().getClassName());

		toggle.performClick();
		// The second tap writes 1 and asks to stop NotificationService.
		assertEquals(1, s.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getInt("SETTINGS_NOTIFICATION_ENABLED", 0));
		assertEquals(NotificationService.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());
		client.destroy();
		Await.until("the client's logout", () -> Push.clients() == before);
		// After logout Push reaches no client, and idling shows that no further notification
		// appears: the count stays at shown + 1.
		assertEquals(0, Push.send("再来一条", "不该出现"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, shadowOf(nm).size());
	}

	@Test
	public void gridShowsTheRecommendedAppsAndATapDownloadsOne() throws Exception {
		Setting s = setting();
		GridView grid = s.findViewById(R.id.grid);
		// The grid is expected to hold 8 recommended apps.
		assertEquals(8, grid.getAdapter().getCount());
		// Item 0 is app1, whose APK URL goes to AppRecommendDownload as the DownloadUrl extra.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("正在下载，请稍后....", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(s).getNextStartedService();
		assertEquals("http://apk.apphub.example/apk/app1.apk", started.getStringExtra("DownloadUrl"));
		assertTrue(install(AppRecommendDownload.class, started).startsWith("APK /apk/app1.apk"));
	}

	@Test
	public void moreAppsPagesTwentyAtATimeAndARowDownloads() throws Exception {
		Setting s = setting();
		s.findViewById(R.id.moreAppButton).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		AppRecommendA more = Robolectric.buildActivity(AppRecommendA.class, next).setup().get();
		ListView list = more.findViewById(R.id.recommendlist);
		// the rows reach the list on the main thread, whose layout of them may start the next page at once
		Await.until("the first page", () -> list.getAdapter().getCount() >= 20);
		// Selecting row 19, the last of the first page of 20, asks for the next page; a total of
		// 25 means that page added 5 rows.
		list.setSelection(19);
		Await.until("the next page", () -> list.getAdapter().getCount() == 25);
		// Back at the top the rows are laid out again, so they are awaited before row 0 is read.
		list.setSelection(0);
		Await.until("the rows", () -> list.getChildCount() > 0);
		assertEquals("推荐应用1", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
		// Each row's button starts the download of its own app.
		list.getChildAt(0).findViewById(R.id.clickme_btn).performClick();
		assertEquals("http://apk.apphub.example/apk/app1.apk", shadowOf(more).getNextStartedService().getStringExtra("DownloadUrl"));
		// Back on this list screen finishes it without asking.
		more.onBackPressed();
		assertTrue(more.isFinishing());
	}

	@Test
	public void moreAppsHandsAPageToTheListOnTheMainThread() throws Exception {
		// Only create runs, so the first page is fetched in the background while the test watches
		// the list.
		AppRecommendA more = Robolectric.buildActivity(AppRecommendA.class).create().get();
		ListView list = more.findViewById(R.id.recommendlist);
		// current_count reaching 20 means the background part holds the first page; the loop gives
		// up after about 10 seconds.
		for (int i = 0; i < 500 && more.current_count < 20; i++)
			Thread.sleep(20);// the first page has come; its message waits for the main thread
		// Before the main looper runs, the adapter must not report more rows than the list was
		// told of; such a mismatch is what makes a ListView throw on its next layout.
		assertEquals("rows that the list was not told of", list.getCount(), list.getAdapter().getCount());
		// The queued message then hands the page over, and the list's count catches up to at least
		// 20.
		Await.until("the page in the list", () -> list.getCount() >= 20);
	}

	@Test
	public void backOnSettingAsksBeforeQuitting() throws Exception {
		Setting s = setting();
		// Back shows the quit dialog instead of finishing; only its positive button finishes
		// Setting.
		s.onBackPressed();
		assertFalse(s.isFinishing());
		click(dialogTitled(s.getString(R.string.quit_title)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(s.isFinishing());
	}
}
