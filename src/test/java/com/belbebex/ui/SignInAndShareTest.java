package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.connect.LoginOnlyActivity;
import com.example.connect.ShareActivity;
import com.example.connect.ShareResultAActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import stub.backend.Accounts;
import stub.backend.Data;
import stub.backend.StubRunner;

@RunWith(StubRunner.class)
public class SignInAndShareTest {

	/** The stand-in's JSON (made outside the sandbox), read in here. */
	private static JSONObject read(Object json) throws Exception {
		return new JSONObject(String.valueOf(json));
	}

	/** The post that the platform's service took last, once it has. */
	private static JSONObject lastShare(String platform, int before) throws Exception {
		java.util.List<?> shares = Accounts.shares;
		Await.until("a post to " + platform, () -> shares.size() > before
				&& platform.equals(read(shares.get(shares.size() - 1)).optString("platform")));
		return read(shares.get(shares.size() - 1));
	}

	/** ShareActivity as ProductDetail starts it, for the good that ProductDetail put in FileCache; picks a platform. */
	private static ShareResultAActivity share(int button, String good) {
		FileCache.gooddesc = good + " 详情点击：http://www.shopapp.example/goods/detail.xhtml?goodId=7&rid=3";
		FileCache.goodimage_url = "http://api.goods.example/img/" + good + "-120x160.png";
		FileCache.goodtaobao_url = "http://www.shop.example/item/7";
		ShareActivity panel = Robolectric.buildActivity(ShareActivity.class).setup().get();
		panel.findViewById(button).performClick();
		Intent next = shadowOf(panel).getNextStartedActivity();
		assertTrue(panel.isFinishing());
		return Robolectric.buildActivity(ShareResultAActivity.class, next).setup().get();
	}

	@Test
	public void J11_aPlatformButtonSignsInToTheBackendAndBackLeavesSignedOut() throws Exception {
		FileCache.userid = -1;
		LoginOnlyActivity back = Robolectric.buildActivity(LoginOnlyActivity.class).setup().get();
		back.findViewById(R.id.go_back).performClick();
		assertTrue(back.isFinishing());
		assertEquals(-1, FileCache.userid);

		LoginOnlyActivity login = Robolectric.buildActivity(LoginOnlyActivity.class).setup().get();
		login.findViewById(R.id.renren_btn).performClick();
		Await.until("the sign-in", login::isFinishing);
		JSONObject user = read(((java.util.Map<?, ?>) Data.users).get(FileCache.userid));
		assertEquals("RenRen 300000001", user.getString("platform") + " " + user.getString("platformUid"));
		assertEquals(user.getInt("id"), FileCache.userid);
		assertEquals("人人测试用户", URLDecoder.decode(FileCache.screen_name, "UTF-8"));
		assertEquals(user.getString("picUrl"), FileCache.profile_image_url);
		assertEquals(1, FileCache.loginType);
		assertTrue(FileCache.rr != null && FileCache.renren_access_token != null);
	}

	@Test
	public void J13_sharingAGoodToSinaSignsInPostsItsTextAndPictureOnceAndRefusesARepeat() throws Exception {
		FileCache.xinlangtoken = null;
		String good = "good-sina-" + System.nanoTime();
		int before = Accounts.shares.size();
		ShareResultAActivity post = share(R.id.share_03_Btn, good);
		assertTrue(FileCache.xinlangtoken != null);
		assertEquals(FileCache.gooddesc, ((android.widget.TextView) post.findViewById(R.id.shareci)).getText().toString());
		post.findViewById(R.id.post).performClick();
		Await.until("the share", post::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		JSONObject sent = lastShare("sina", before);
		assertEquals(FileCache.gooddesc, sent.getString("status"));
		byte[] jpeg = java.util.Base64.getDecoder().decode(sent.getString("pictureBytes"));
		assertEquals(160, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());

		ShareResultAActivity again = share(R.id.share_03_Btn, good);
		again.findViewById(R.id.post).performClick();
		assertEquals("您已经分享过该商品", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Accounts.shares.size());
	}

	@Test
	public void J13_qqTencentWeiboAndRenrenPostTheGoodToTheirServices() throws Exception {
		FileCache.mTencent = null;
		FileCache.oAuth = null;
		FileCache.renren_access_token = null;
		String good = "good-" + System.nanoTime();
		Object[][] platforms = { { R.id.share_02_Btn, "qq", "images" }, { R.id.share_04_Btn, "qweibo", "pic" },
				{ R.id.share_05_Btn, "renren", "image" } };
		for (Object[] platform : platforms) {
			int before = Accounts.shares.size();
			ShareResultAActivity post = share((Integer) platform[0], good);
			post.findViewById(R.id.post).performClick();
			JSONObject sent = lastShare((String) platform[1], before);
			assertEquals(FileCache.goodimage_url, sent.getString((String) platform[2]));
			Await.until("the share to " + platform[1], post::isFinishing);
		}
		JSONObject feed = lastShare("renren", 0);
		assertEquals(FileCache.renren_access_token, feed.getString("access_token"));
		assertEquals(FileCache.gooddesc, feed.getString("description"));
	}
}
