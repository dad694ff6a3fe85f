/*
 * Exercises the product screens with Robolectric: MingXingSimilarity for one star picture,
 * MingXingDetailA for its large picture, Similarity for similar goods, ProductDetail for one good,
 * and TaobaoWebViewAA as the browser. The starPicture, next and text helpers open screens and
 * follow the Intents they start. Answers come from the backend's Data, and Backend.replies
 * overrides them inside try/finally where a test needs a malformed or incomplete answer. Favourite
 * tests sign in partway through by setting FileCache.userid, and signOut resets it after each
 * test.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.connect.LoginOnlyActivity;
import com.example.connect.ShareActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Data;

/** The star picture, its pictures, the similar goods, a good's detail and the in-app browser. */
@RunWith(stub.backend.StubRunner.class)
public class ProductsTest {
	/**
	 * Tests here sign in partway through. Resetting to -1 keeps the shared static from leaving
	 * later tests signed in.
	 */
	@After
	public void signOut() {
		FileCache.userid = -1;
	}

	private static MingXingSimilarity starPicture(String rid) throws Exception {
		// The resource id travels as a String extra.
		Intent intent = new Intent().putExtra("resourceId", rid);
		final MingXingSimilarity a = Robolectric.buildActivity(MingXingSimilarity.class, intent).setup().get();
		// linearLayout_view1 fills only after the picture's answer arrives, so a child there marks
		// the screen as loaded.
		Await.until("the star picture", () -> ((android.view.ViewGroup) a.findViewById(R.id.linearLayout_view1)).getChildCount() > 0);
		return a;
	}

	/** A fresh user of the stand-in (through reflection: its org.json is outside the sandbox). */
	private static int newUser(String name) throws Exception {
		// The given name serves as both login name and display name, so callers pass a name that
		// no other test uses.
		return Data.user("test", name, name).getInt("id");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> screen) {
		// Fails unless the next started Intent targets the given screen, and returns that Intent
		// so the screen can be built from it.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The picture's pictures, comment, count and categories; the star adds the favourite, or asks for sign-in. */
	@Test
	public void starPictureShowsAndFavourites() throws Exception {
		MingXingSimilarity a = starPicture("1");
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.linearLayout_view)).getChildCount());
		assertEquals("刘诗诗的街拍 1", text(a, R.id.bComment));
		assertEquals("3", ((TextView) a.findViewById(R.id.kind_number_btn)).getText().toString());
		int before = Integer.parseInt(text(a, R.id.shoucang_number));

		// Signed out, the star starts LoginOnlyActivity and leaves the count unchanged.
		a.findViewById(R.id.shoucang_top).performClick();
		next(a, LoginOnlyActivity.class);
		assertEquals(String.valueOf(before), text(a, R.id.shoucang_number));

		int uid = newUser("products-j6");
		FileCache.userid = uid;
		// Signed in, the star adds the favourite. The count rises by one, Data holds resource 1,
		// and a freshly opened screen reads the new count from the backend.
		Await.withoutWaiting("the favourite", () -> a.findViewById(R.id.shoucang_top).performClick());
		Await.until("the count", () -> text(a, R.id.shoucang_number).equals(String.valueOf(before + 1)));
		assertTrue(Data.favorites(Data.resourceFavorites, uid).contains(1));
		assertEquals(String.valueOf(before + 1), text(starPicture("1"), R.id.shoucang_number));

		// The title's left button closes the screen.
		a.findViewById(R.id.mingxingsimilarity_title_bt_left).performClick();
		assertTrue(a.isFinishing());
	}

	/** A small picture opens the large one, which save writes under lschina/mingxing/. */
	@Test
	public void pictureOpensAndSaves() throws Exception {
		// Saving writes to external storage, so the storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MingXingSimilarity s = starPicture("2");
		s.findViewById(R.id.mingxingImage).performClick();
		Intent intent = next(s, MingXingDetailA.class);
		final MingXingDetailA a = Robolectric.buildActivity(MingXingDetailA.class, intent).setup().get();
		Await.until("the large picture", () -> ((android.widget.ImageView) a.findViewById(R.id.mingxingdetail_imageview)).getDrawable() != null);
		String url = intent.getStringExtra("middleImgUrl");
		// The file name is the URL's last path segment under lschina/mingxing. Deleting the file
		// first means a nonzero length proves this save wrote it.
		final File saved = new File(Environment.getExternalStorageDirectory(), "lschina/mingxing/" + url.substring(url.lastIndexOf('/') + 1));
		saved.delete();
		a.findViewById(R.id.btn_save).performClick();
		Await.until("the saved picture", () -> saved.length() > 0);
		// The last broadcast asks the media scanner to scan the saved file's path.
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved.getPath(), scan.getData().getPath());
		a.findViewById(R.id.mingxingdetail_title_bt_left).performClick();
		assertTrue(a.isFinishing());
	}

	/** A picture whose URL has no extension saves too. */
	@Test
	public void pictureWithNoExtensionSaves() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("middleImgUrl", "http://image.media-portal.example/img/res2m9-400x600");
		MingXingDetailA a = Robolectric.buildActivity(MingXingDetailA.class, intent).setup().get();
		// The whole last segment, with no extension, becomes the file name.
		File saved = new File(Environment.getExternalStorageDirectory(), "lschina/mingxing/res2m9-400x600");
		a.findViewById(R.id.btn_save).performClick();
		Await.until("the saved picture", () -> saved.length() > 0);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Builds each row with a null convertView and reads its productName, so the names come
		// from the adapter's data, not from the laid-out rows.
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.productName)).getText().toString());
		return names;
	}

	private static void awaitNames(ListView list, String... names) throws Exception {
		// Matches the whole list in order, so any extra, missing or reordered good keeps the wait
		// going.
		Await.until("the goods " + List.of(names), () -> list.getAdapter() != null && names(list).equals(List.of(names)));
	}

	/** An answer whose second good lacks its shop link lists the first good alone. */
	@Test
	public void similarGoodsWithAnIncompleteGood() throws Exception {
		// The second item has no goodsUrl and no smallImgUrl, and only the first item is listed.
		Backend.replies.put("getGoodsByRidWithLid", "{\"items\":[{\"resName\":\"a\",\"goodsUrl\":\"http://www.shop.example/a\",\"smallImgUrl\":\"http://image.media-portal.example/img/a-20x20.png\",\"currentPrice\":1,\"goodId\":1},{\"resName\":\"b\",\"currentPrice\":2,\"goodId\":2}]}");
		try {
			Similarity a = Robolectric.buildActivity(Similarity.class, new Intent().putExtra("resourceId", "1").putExtra("resourceTypeId", 1)).setup().get();
			awaitNames((ListView) a.findViewById(R.id.similaritylist), "a");
		} finally {
			Backend.replies.remove("getGoodsByRidWithLid");
		}
	}

	/** A category's goods in similarity order, by price down then up, back to similarity; a good opens its detail. */
	@Test
	public void similarGoodsOrderAndOpen() throws Exception {
		MingXingSimilarity s = starPicture("1");
		// The category picture opens Similarity for this resource.
		s.findViewById(R.id.mingxingkindImage).performClick();
		Similarity a = Robolectric.buildActivity(Similarity.class, next(s, Similarity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.similaritylist);
		String n1 = "刘诗诗同款风衣 1", n2 = "刘诗诗同款牛仔裤 2", n3 = "刘诗诗同款高跟鞋 3";
		awaitNames(list, n1, n2, n3);
		// The right button sorts by price, one way on the first press and the other way on the
		// second. The left button restores the similarity order.
		Await.withoutWaiting("the price order", () -> a.findViewById(R.id.similarity_bt_right).performClick());
		awaitNames(list, n2, n3, n1);
		Await.withoutWaiting("the price order", () -> a.findViewById(R.id.similarity_bt_right).performClick());
		awaitNames(list, n1, n3, n2);
		Await.withoutWaiting("the similarity order", () -> a.findViewById(R.id.similarity_bt_left).performClick());
		awaitNames(list, n1, n2, n3);

		// Row 1 is the second good in similarity order. Its picture opens ProductDetail with
		// goodId 2 and rid "1", and its buy button opens TaobaoWebViewAA with that good's shop
		// URL.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.productImage).performClick();
		Intent detail = next(a, ProductDetail.class);
		assertEquals(2, detail.getIntExtra("goodId", 0));
		assertEquals("1", detail.getStringExtra("rid"));
		row.findViewById(R.id.gotobuy).performClick();
		assertEquals("http://www.shop.example/item.htm?id=1002", next(a, TaobaoWebViewAA.class).getStringExtra("url"));
	}

	/** A good's price, name and pictures; buy, favourite (signed in or not), share, WeChat and close. */
	@Test
	public void productDetail() throws Exception {
		Intent intent = new Intent().putExtra("goodId", 4).putExtra("rid", "2");
		ProductDetail[] opened = new ProductDetail[1];
		// The activity is built inside the lambda and handed out through a one-element array,
		// because a lambda cannot assign a local variable.
		Await.withoutWaiting("opening the good", () -> opened[0] = Robolectric.buildActivity(ProductDetail.class, intent).setup().get());
		ProductDetail a = opened[0];
		// The price shows once the good's answer has arrived.
		Await.until("the good", () -> text(a, R.id.product_price).equals("￥499"));
		assertEquals("范冰冰同款牛仔裤 4", text(a, R.id.product_comment));
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.pdetaillinearLayout_view)).getChildCount());

		a.findViewById(R.id.product_gotobuy).performClick();
		assertEquals("http://www.shop.example/item.htm?id=1004", next(a, TaobaoWebViewAA.class).getStringExtra("url"));
		int before = Integer.parseInt(text(a, R.id.shoucang_number));
		// Signed out, the favourite star asks for sign-in. Once signed in, the text next to it
		// adds the favourite and raises the count by one.
		a.findViewById(R.id.shoucang).performClick();
		next(a, LoginOnlyActivity.class);
		int uid = newUser("products-j9");
		FileCache.userid = uid;
		Await.withoutWaiting("the favourite", () -> a.findViewById(R.id.shoucangtextview).performClick());
		Await.until("the count", () -> text(a, R.id.shoucang_number).equals(String.valueOf(before + 1)));
		assertTrue(Data.favorites(Data.goodFavorites, uid).contains(4));

		// Share starts ShareActivity.
		a.findViewById(R.id.fenxiang).performClick();
		next(a, ShareActivity.class);
		a.findViewById(R.id.wenta).performClick();
		// The wenta button sends a SendMessageToWX request. WXAPIFactory.Api.sent records it, and
		// the last request carries a web page URL, the session scene and a non-empty thumbnail.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.Api.sent.get(WXAPIFactory.Api.sent.size() - 1);
		assertEquals("http://www.baidu.com", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
		assertTrue(sent.message.thumbData.length > 0);
		// Clicking menu_bg closes the screen.
		a.findViewById(R.id.menu_bg).performClick();
		assertTrue(a.isFinishing());
	}

	/** A good whose answer is malformed says so and closes. */
	@Test
	public void productDetailFailsToLoad() throws Exception {
		// "x" is not JSON, so the good fails to load; the screen shows a toast and finishes
		// itself.
		Backend.replies.put("getGoodByRid", "x");
		try {
			ProductDetail a = Robolectric.buildActivity(ProductDetail.class, new Intent().putExtra("goodId", 4)).setup().get();
			Await.until("the close", a::isFinishing);
			assertEquals("商品加载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.replies.remove("getGoodByRid");
		}
	}

	/** The browser loads the url; previous, next, refresh; the back key goes back, then closes. */
	@Test
	public void browser() throws Exception {
		String first = "http://www.shop.example/item.htm?id=1001", second = "http://www.shop.example/item.htm?id=1002";
		TaobaoWebViewAA a = Robolectric.buildActivity(TaobaoWebViewAA.class, new Intent().putExtra("url", first)).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.webview);
		assertEquals(first, shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).pushEntryToHistory(first); // the page, then a link followed on it
		shadowOf(wv).pushEntryToHistory(second);
		// Previous and next step through the two history entries, and getUrl follows them. Refresh
		// is counted as one reload.
		a.findViewById(R.id.previous_btn).performClick();
		assertEquals(first, wv.getUrl());
		a.findViewById(R.id.next_btn).performClick();
		assertEquals(second, wv.getUrl());
		a.findViewById(R.id.refresh_btn).performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		a.findViewById(R.id.cancel_btn).performClick();
		// While there is history behind the current page, back goes back and keeps the screen
		// open. With no history left, back finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(first, wv.getUrl());
		assertTrue(!a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
