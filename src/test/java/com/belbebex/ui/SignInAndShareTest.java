/*
 * Tests signing in through LoginOnlyActivity and sharing a good from ProductDetail through
 * ShareActivity to ShareResultAActivity or ForResult, for the sina, qq, qweibo and renren
 * platforms. Sign-in state lives in FileCache's static fields, which tests clear before they start
 * and which signOut resets after each one. Posts are read back from Accounts.shares, which grows
 * across tests, so each check counts only entries added after a size remembered beforehand.
 * share() walks the screens in the order the app opens them, building each one from the intent the
 * previous one queued. tapAndWait taps, joins the worker threads that the tap starts and fails the
 * test on anything they throw.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.connect.ForResult;
import com.example.connect.LoginOnlyActivity;
import com.example.connect.ShareActivity;
import com.example.connect.ShareResultAActivity;
import com.renren.api.connect.android.Renren;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Accounts;
import stub.backend.Backend;
import stub.backend.Data;
import stub.backend.StubRunner;

@RunWith(StubRunner.class)
public class SignInAndShareTest {
	/** Leaves the app signed out for the other test classes, which share FileCache. */
	@After
	public void signOut() {
		// -1 is the signed-out value that the sign-in tests expect after leaving without signing
		// in.
		FileCache.userid = -1;
	}

	/** The post that the platform's service took last, once it has. */
	private static JSONObject lastShare(String platform, int before) throws Exception {
		// Both the size and the platform of the newest entry are checked, since another platform's
		// post may be the last one.
		Await.until("a post to " + platform, () -> Accounts.shares.size() > before
				&& platform.equals(Accounts.shares.get(Accounts.shares.size() - 1).optString("platform")));
		return Accounts.shares.get(Accounts.shares.size() - 1);
	}

	/** A good's ProductDetail, its share button, and ShareActivity as it starts; picks a platform. */
	private static ShareResultAActivity share(int goodId, int button) throws Exception {
		Intent intent = new Intent().putExtra("goodId", goodId).putExtra("rid", "1");
		ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, intent).setup().get();
		// A non-empty price marks the good as loaded, before its share button is tapped.
		Await.until("the good", () -> ((TextView) detail.findViewById(R.id.product_price)).length() > 0);
		detail.findViewById(R.id.fenxiang).performClick();
		// Robolectric only records started activities, so each screen is built from the intent its
		// predecessor queued.
		ShareActivity panel = Robolectric.buildActivity(ShareActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		panel.findViewById(button).performClick();
		Intent next = shadowOf(panel).getNextStartedActivity();
		// The panel finishes as soon as a platform is picked.
		assertTrue(panel.isFinishing());
		return Robolectric.buildActivity(ShareResultAActivity.class, next).setup().get();
	}

	/** Taps a view and lets the threads that the tap starts (and theirs) end; one that throws fails the test, as it would end the app. */
	private static void tapAndWait(View view) throws Exception {
		// Threads alive before the tap are marked as seen, so only those that the tap starts are
		// joined.
		java.util.Set<Thread> seen = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
		java.util.List<Throwable> thrown = new java.util.ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions in worker threads are collected here instead of only being printed; the
		// previous handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			view.performClick();
			// The scan repeats until a pass finds no new thread, so threads started by joined
			// threads are joined too; only names beginning with "Thread-", the default for an
			// unnamed Thread, are waited on, each for at most 20 seconds.
			for (boolean more = true; more;) {
				more = false;
				for (Thread thread : Thread.getAllStackTraces().keySet())
					if (seen.add(thread) && thread.getName().startsWith("Thread-")) {
						thread.join(20000);
						more = true;
					}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// Idling afterwards runs what the threads posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// Comparing against "[]" puts any thrown exception into the failure message.
		assertEquals("[]", thrown.toString());
	}

	@Test
	public void aPlatformButtonSignsInToTheBackendAndBackLeavesSignedOut() throws Exception {
		FileCache.userid = -1;
		LoginOnlyActivity back = Robolectric.buildActivity(LoginOnlyActivity.class).setup().get();
		back.findViewById(R.id.go_back).performClick();
		assertTrue(back.isFinishing());
		// Back before any sign-in leaves userid at -1.
		assertEquals(-1, FileCache.userid);

		LoginOnlyActivity login = Robolectric.buildActivity(LoginOnlyActivity.class).setup().get();
		login.findViewById(R.id.renren_btn).performClick();
		Await.until("the sign-in", login::isFinishing);
		// userid indexes the stub's user table; platform with platformUid shows which account the
		// sign-in created.
		JSONObject user = Data.users.get(FileCache.userid);
		assertEquals("RenRen 300000001", user.getString("platform") + " " + user.getString("platformUid"));
		assertEquals("人人测试用户", FileCache.screen_name);
		assertEquals(user.getString("picUrl"), FileCache.profile_image_url);
		assertEquals(1, FileCache.loginType);
		assertTrue(FileCache.rr != null && FileCache.renren_access_token != null);
	}

	@Test
	public void settingsSignInRowSignsOutAndLogsRenrenOut() throws Exception {
		LoginOnlyActivity login = Robolectric.buildActivity(LoginOnlyActivity.class).setup().get();
		login.findViewById(R.id.renren_btn).performClick();
		Await.until("the sign-in", login::isFinishing);
		final boolean[] loggedOut = { false };
		// A Renren whose logout only raises a flag lets the test see that signing out from Setting
		// calls it, with no session behind it.
		FileCache.rr = new Renren(null, null, null, null) {
			@Override
			public void logout(Context context) {
				loggedOut[0] = true;
			}
		};
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		TextView label = (TextView) setting.findViewById(R.id.loginTextView);
		// While signed in the login row reads 注销; after the tap it must read 登录.
		assertEquals("注销", label.getText().toString());

		setting.findViewById(R.id.login).performClick();
		assertEquals(-1, FileCache.userid);
		assertTrue(loggedOut[0]);
		assertEquals("登录", label.getText().toString());
		MyProducta myTab = Robolectric.buildActivity(MyProducta.class).setup().get();
		// Once signed out, the my-products tab shows an empty user name.
		assertEquals("", ((TextView) myTab.findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void sharingAGoodToSinaSignsInPostsItsTextAndPictureOnceAndRefusesARepeat() throws Exception {
		// With no Sina token the share has to sign in on the way; an empty sina_goodimage_url
		// keeps a picture saved by an earlier test out.
		FileCache.xinlangtoken = null;
		FileCache.sina_goodimage_url = "";
		int before = Accounts.shares.size();
		ShareResultAActivity post = share(1, R.id.share_03_Btn);
		assertTrue(FileCache.xinlangtoken != null);
		// The text shown for editing is gooddesc, the same text that is posted.
		assertEquals(FileCache.gooddesc, ((TextView) post.findViewById(R.id.shareci)).getText().toString());
		assertTrue(FileCache.gooddesc.startsWith("刘诗诗同款风衣 1 详情点击："));
		Await.withoutWaiting("the post", () -> post.findViewById(R.id.post).performClick());
		Await.until("the share", post::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		JSONObject sent = lastShare("sina", before);
		assertEquals(FileCache.gooddesc, sent.getString("status"));
		// The picture travels as base64 JPEG, and once decoded it is expected to be 400 pixels
		// wide.
		byte[] jpeg = java.util.Base64.getDecoder().decode(sent.getString("pictureBytes"));
		assertEquals(400, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

		// A second share of good 1 is refused with a toast and adds no entry, so the count stays
		// at before + 1.
		ShareResultAActivity again = share(1, R.id.share_03_Btn);
		again.findViewById(R.id.post).performClick();
		assertEquals("您已经分享过该商品", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Accounts.shares.size());
		again.findViewById(R.id.share_content_back).performClick();
		assertTrue(again.isFinishing());

		// Good 2's picture is lost on the way, then comes as no picture: nothing is posted (not good 1's saved
		// picture either), and a later tap posts good 2 with its own picture.
		ShareResultAActivity other = share(2, R.id.share_03_Btn);
		// The picture's file name, after the last slash of goodimage_url, is the key set in
		// Backend.replies below.
		String picture = FileCache.goodimage_url.substring(FileCache.goodimage_url.lastIndexOf('/') + 1);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: data that is no picture decodes to null
		try {
			// The picture request is first dropped, then answered with the text "x"; neither tap
			// may post or finish the screen.
			for (Object reply : new Object[] { Backend.DROP, "x" }) {
				Backend.replies.put(picture, reply);
				tapAndWait(other.findViewById(R.id.post));
				assertFalse(other.isFinishing());
			}
		} finally {
			// Removed in finally, so later fetches of the picture get the normal answer.
			Backend.replies.remove(picture);
		}
		other.findViewById(R.id.post).performClick();
		Await.until("the share of good 2", other::isFinishing);
		// Two entries since before: good 1's post and this one, whose picture has to differ from
		// good 1's.
		assertEquals(before + 2, Accounts.shares.size());
		JSONObject last = lastShare("sina", before + 1);
		assertEquals(FileCache.gooddesc, last.getString("status"));
		assertFalse(last.getString("pictureBytes").equals(sent.getString("pictureBytes")));
	}

	/** Renren answers an error (an expired token) with HTTP 200: no success is shown, the screen stays. */
	@Test
	public void aRenrenErrorAnswerIsNoSuccess() throws Exception {
		ShareResultAActivity post = share(2, R.id.share_05_Btn);
		// Every restserver.do request gets this error body until the finally block removes it.
		Backend.replies.put("restserver.do", "{\"error_code\":2002,\"error_msg\":\"access_token expired\"}");
		try {
			// Both the post and the share button have to leave the screen up after the error.
			for (int button : new int[] { R.id.post, R.id.share }) {
				tapAndWait(post.findViewById(button));
				assertFalse(post.isFinishing());
			}
			ShareActivity panel = Robolectric.buildActivity(ShareActivity.class).setup().get();
			panel.findViewById(R.id.share_05_Btn).performClick();
			// setClass points the panel's started intent at ForResult, the other screen that posts
			// to Renren, and keeps its extras.
			Intent intent = shadowOf(panel).getNextStartedActivity().setClass(panel, ForResult.class);
			ForResult result = Robolectric.buildActivity(ForResult.class, intent).setup().get();
			tapAndWait(result.findViewById(R.id.share));
			assertFalse(result.isFinishing());
		} finally {
			Backend.replies.remove("restserver.do");
		}
	}

	/** Signed in with Tencent Weibo beforehand; QQ and Renren sign in on the way. Each shows its avatar. */
	@Test
	public void qqTencentWeiboAndRenrenPostTheGoodToTheirServices() throws Exception {
		// QQ and Renren start signed out, while the Tencent Weibo button signs that platform in
		// before the loop.
		FileCache.mTencent = null;
		FileCache.renren_access_token = null;
		Robolectric.buildActivity(LoginOnlyActivity.class).setup().get().findViewById(R.id.Qweibo_btn).performClick();
		// Each row holds the share panel button, the platform name in the posted entry, and the
		// field that must carry the good's image URL.
		Object[][] platforms = { { R.id.share_02_Btn, "qq", "images" }, { R.id.share_04_Btn, "qweibo", "pic" },
				{ R.id.share_05_Btn, "renren", "image" } };
		for (Object[] platform : platforms) {
			int before = Accounts.shares.size();
			ShareResultAActivity post = share(2, (Integer) platform[0]);
			ImageView avatar = post.findViewById(R.id.profile_image);
			// The avatar appears once the platform's profile has loaded, so it is awaited before
			// posting.
			Await.until("the avatar for " + platform[1], () -> avatar.getDrawable() != null);
			post.findViewById(R.id.post).performClick();
			JSONObject sent = lastShare((String) platform[1], before);
			assertEquals(FileCache.goodimage_url, sent.getString((String) platform[2]));
			Await.until("the share to " + platform[1], post::isFinishing);
		}
		// With 0 as the count, lastShare takes the newest post if it is Renren's, here the one
		// from the last loop pass; it must carry the current token and the good's text.
		JSONObject feed = lastShare("renren", 0);
		assertEquals(FileCache.renren_access_token, feed.getString("access_token"));
		assertEquals(FileCache.gooddesc, feed.getString("description"));

		ShareActivity panel = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// The cancel button closes the panel.
		panel.findViewById(R.id.qxfx_Btn).performClick();
		assertTrue(panel.isFinishing());
	}

	/** ForResult, given what the share panel hands on after each sign-in, shows the avatar, posts and closes. */
	@Test
	public void forResultSharesToTencentWeiboSinaAndRenrenAndCloses() throws Exception {
		// All three tokens are cleared, so each platform signs in on the way before ForResult gets
		// the intent.
		FileCache.oAuth = null;
		FileCache.xinlangtoken = null;
		FileCache.renren_access_token = null;
		Object[][] platforms = { { R.id.share_04_Btn, "qweibo" }, { R.id.share_03_Btn, "sina" }, { R.id.share_05_Btn, "renren" } };
		for (Object[] platform : platforms) {
			int before = Accounts.shares.size();
			ShareActivity panel = Robolectric.buildActivity(ShareActivity.class).setup().get();
			panel.findViewById((Integer) platform[0]).performClick();
			// The panel's started intent is pointed at ForResult, keeping the extras the panel put
			// in after sign-in.
			Intent intent = shadowOf(panel).getNextStartedActivity().setClass(panel, ForResult.class);
			ForResult result = Robolectric.buildActivity(ForResult.class, intent).setup().get();
			ImageView avatar = result.findViewById(R.id.profile_image);
			Await.until("the avatar for " + platform[1], () -> avatar.getDrawable() != null);
			result.findViewById(R.id.share).performClick();
			// The post is checked first, then the screen closing and the success toast.
			lastShare((String) platform[1], before);
			Await.until("the share to " + platform[1], result::isFinishing);
			assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		}
	}
}
