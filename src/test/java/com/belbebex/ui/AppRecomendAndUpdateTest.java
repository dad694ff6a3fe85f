/*
 * Robolectric tests of two older screens. AppRecomend lists recommended apps from the stub
 * backend, starts an APK download service from a row's button, and closes from its left button.
 * Update, bound to a real DownloadService, offers the newer version, starts DownloadApk once the
 * user accepts, and on a second check reports that the download is already running. Await polls
 * while background work and main-looper messages finish.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeza.logic.AppRecommendDownload;
import com.peldeza.logic.DownloadApk;
import com.peldeza.update.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Data;
import stub.backend.StubRunner;

/** AppRecomend (older recommended apps list) and Update (older update screen), started directly. */
@RunWith(StubRunner.class)
public class AppRecomendAndUpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appRecomendListsTheAppsAndARowDownloadsItsApk() {
		AppRecomend activity = Robolectric.buildActivity(AppRecomend.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.recommendlist);
		// The expected row count is the number of backend apps with packageId 9, capped at 20, so
		// 25 such apps would give 20 rows.
		assertEquals(Math.min(20, Data.rows("apps").stream().filter(a -> a.optInt("packageId") == 9).count()), list.getAdapter().getCount());
		// Position 1 is the second row, which should show the stub data's second app name.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("推荐应用2", ((TextView) row.findViewById(R.id.appName)).getText().toString());

		row.findViewById(R.id.clickme_btn).performClick();
		// Tapping the row's button starts AppRecommendDownload with that app's APK URL and shows a
		// toast.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(AppRecommendDownload.class.getName(), download.getComponent().getClassName());
		assertEquals("http://apk.apphub.example/apk/app2.apk", download.getStringExtra("DownloadUrl"));
		assertEquals("正在下载，请稍后....", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.moreapp_bt_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateOffersTheNewerVersionAndDownloadsIt() throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Registering the service's binder for its component makes Update's bindService connect to
		// this real service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
		Update activity = Robolectric.buildActivity(Update.class).setup().get();
		// Idling the main looper delivers the service connection to Update before the button is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.update).performClick();
		// The offer appears only after the version check answers, so the test polls the latest
		// alert dialog's title instead of reading it straight away.
		Await.until("the new version", () -> "发现新的版本V1.1，是否更新？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();// Update started DownloadService first
		// Skips any other started services until DownloadApk is found, or ends at null if it was
		// never started.
		while (started != null && !DownloadApk.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(app).getNextStartedService();
		assertNotNull("the update download", started);

		// A second check after the download has started should show the "already downloading"
		// toast, and its check dialog should close.
		activity.findViewById(R.id.update).performClick();
		Await.until("the downloading note", () -> "最新版本正在下载！".equals(ShadowToast.getTextOfLatestToast()));
		Dialog check = ShadowDialog.getLatestDialog();
		Await.until("the check's dialog closed", () -> !check.isShowing());
	}
}
