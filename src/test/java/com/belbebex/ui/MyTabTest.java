/*
 * Tests MyProducta, the My tab, and the screens it opens: favourite goods and star pictures in a
 * waterfall, orders, the coin log, free coin tasks, binding and changing the account used for
 * withdrawals, and withdrawing. Each test signs in a fresh user with signIn and seeds data through
 * Data, MyTab and the returned user JSONObject. It then builds activities with Robolectric and
 * polls with Await until asynchronous loads show. Screens opened by a click are built from the
 * Intent the tab started, and Backend.replies overrides single calls to lose or garble their
 * answers.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.connect.LoginOnlyActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Data;
import stub.backend.MyTab;
import stub.backend.StubRunner;

/** The My tab (Main's tab 3): MyProducta and the screens that it opens. */
@RunWith(StubRunner.class)
public class MyTabTest {

	/** A fresh user, signed in as the sign-in leaves it. */
	static JSONObject signIn(String name) throws Exception {
		// System.nanoTime is appended to the login name so each call makes a distinct user, even
		// when tests reuse a display name.
		JSONObject user = Data.user("test", name + "-" + System.nanoTime(), name);
		// The three FileCache fields are static and read by the screens. profile_image_url is
		// cleared so an earlier test's avatar does not carry over.
		FileCache.userid = user.getInt("id");
		FileCache.screen_name = name;
		FileCache.profile_image_url = null;
		return user;
	}

	static ActivityController<MyProducta> myTab() {
		// setup runs create, start and resume, so the tab has already sent its loads when this
		// returns. Callers keep the controller to pause and resume the tab later.
		return Robolectric.buildActivity(MyProducta.class).setup();
	}

	/**
	 * Takes any View root, so it reads list rows as well as activity views.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity activity, int id) {
		// Searches from the decor view so the lookup covers the whole window.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The waterfall's items (one RelativeLayout each: picture, [price,] corner button), column by column. */
	static java.util.List<RelativeLayout> items(MyProducta activity) {
		// Each child of the container is a column, and cells are collected column by column. Index
		// 0 is therefore the top cell of the first column, which in these tests is the newest
		// favourite.
		java.util.List<RelativeLayout> items = new java.util.ArrayList<RelativeLayout>();
		LinearLayout container = activity.findViewById(R.id.waterfall_container);
		for (int c = 0; c < container.getChildCount(); c++)
			for (int i = 0; i < ((ViewGroup) container.getChildAt(c)).getChildCount(); i++)
				items.add((RelativeLayout) ((ViewGroup) container.getChildAt(c)).getChildAt(i));
		return items;
	}

	static void touch(View view, int action, float y) {
		// Builds one event at x 100 and the given y, with down time and event time both now, and
		// sends it through the view's normal touch dispatch.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0));
	}

	static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs every task posted with a
		// delay up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens a list of the tab (orders or coins), waits for its rows (and so for the loads before them) and lays them out. */
	static ListView list(MyProducta activity, int button, int listId) throws Exception {
		// The list may already exist from an earlier visit, with an adapter set. Remembering that
		// adapter lets the wait tell a new load from the old one, because a finished load sets a
		// different adapter.
		ListView shown = activity.findViewById(listId);
		Object before = shown == null ? null : shown.getAdapter();
		activity.findViewById(button).performClick();
		ListView list = activity.findViewById(listId);
		Await.until("the list", () -> list.getAdapter() != before);
		// populateItems lays the rows out as children so that getChildAt can reach them.
		shadowOf(list).populateItems();
		return list;
	}

	/** From the coin list's right button to TiXian, as a signed-in user with a bound account reaches it. */
	static ActivityController<TiXian> tiXian(MyProducta activity) throws Exception {
		// The coin list must be open and loaded before its right button leads anywhere. That
		// button reaches TiXian only if the user already has a bound account; otherwise it opens
		// ZfbBinder, as the binding test shows.
		list(activity, R.id.yishanbi_btn, R.id.yishanbi_list);
		activity.findViewById(R.id.yishanbi_bt_right).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TiXian.class.getName(), intent.getComponent().getClassName());
		// Builds TiXian from the started Intent so it gets the extras the tab put in it.
		return Robolectric.buildActivity(TiXian.class, intent).setup();
	}

	@Test
	public void signedOutTheTabOpensSignInAndSignedInShowsTheUserCountersAndGoods() throws Exception {
		// With the user id at -1, building the tab starts LoginOnlyActivity.
		FileCache.userid = -1;
		MyProducta out = myTab().get();
		assertEquals(LoginOnlyActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// The signed-in part seeds four good favourites, two star pictures, one credited order and
		// 70 coins, then checks each counter against those numbers.
		JSONObject user = signIn("j14");
		int uid = user.getInt("id");
		FileCache.profile_image_url = "http://image.media-portal.example/img/avatar-j14-40x40.png";
		for (int good = 1; good <= 4; good++)
			Data.favorites(Data.goodFavorites, uid).add(good);
		Data.favorites(Data.resourceFavorites, uid).add(3);
		Data.favorites(Data.resourceFavorites, uid).add(7);
		// Order 880005, credited to this user, makes the order count 1.
		MyTab.creditedOrders.put(880005L, uid);
		// The coin balance lives on the user JSONObject that the backend answers from, so setting
		// it before the tab loads sets the shown count.
		user.put("ysb", 70L);
		MyProducta activity = myTab().get();
		Await.until("the goods", () -> items(activity).size() == 4);
		ImageView avatar = activity.findViewById(R.id.productImage);
		// The avatar downloads from profile_image_url asynchronously, and a BitmapDrawable shows
		// the download has finished.
		Await.until("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals("j14", text(activity, R.id.userName));
		assertEquals("4", text(activity, R.id.myproduct_count));
		assertEquals("2", text(activity, R.id.myxingfan_count));
		assertEquals("1", text(activity, R.id.myorder_count));
		assertEquals("70", text(activity, R.id.yishanbi_count));
		// The four items are spread over three columns.
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.waterfall_container)).getChildCount());
		assertEquals(4, items(activity).size());
		assertEquals("\uffe5499.00", text(items(activity).get(0), R.id.priceTextView));

		// Back on the tab does not close it at once; it shows a confirmation dialog with quit_msg.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.quit_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void favouriteGoodsOpenRemoveLoadTheNextPageAndReload() throws Exception {
		JSONObject user = signIn("j15");
		int uid = user.getInt("id");
		// 25 favourites are more than one page. The tab shows 20, newest first, so the first cell
		// is good 25.
		for (int good = 1; good <= 25; good++)
			Data.favorites(Data.goodFavorites, uid).add(good);
		MyProducta activity = myTab().get();
		Await.until("the goods", () -> items(activity).size() == 20);
		items(activity).get(0).getChildAt(0).performClick();
		assertEquals(25, shadowOf(activity).getNextStartedActivity().getIntExtra("goodId", 0));

		// The corner button removes that favourite. The count drops to 24 and good 24 becomes the
		// first cell.
		items(activity).get(0).findViewById(R.id.imageButton).performClick();
		Await.until("the removal", () -> text(activity, R.id.myproduct_count).equals("24"));
		assertFalse(Data.favorites(Data.goodFavorites, uid).contains(25));
		assertEquals("24", text(activity, R.id.myproduct_count));
		items(activity).get(0).getChildAt(0).performClick();
		assertEquals(24, shadowOf(activity).getNextStartedActivity().getIntExtra("goodId", 0));

		View refresh = activity.findViewById(R.id.refresh_root);
		ScrollView scroll = activity.findViewById(R.id.waterfall_scroll);
		idle(100);
		// Scrolled to the bottom, a tap on the refresh root with no movement asks for the next
		// page. The remaining goods bring the total to 24, not 25, because good 25 was removed.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		touch(refresh, MotionEvent.ACTION_DOWN, 100);
		touch(refresh, MotionEvent.ACTION_UP, 100);
		idle(300);
		Await.until("the next page", () -> items(activity).size() == 24);

		// Good 30 is added as the newest favourite, and only a reload can show it.
		Data.favorites(Data.goodFavorites, uid).add(30);
		scroll.scrollTo(0, 0);
		idle(100);
		// At the top, a drag from y 10 to 400 pulls down and reloads. The 24 kept goods plus good
		// 30 give 25 items and the count 25, with good 30 first.
		touch(refresh, MotionEvent.ACTION_DOWN, 10);
		touch(refresh, MotionEvent.ACTION_MOVE, 400);
		touch(refresh, MotionEvent.ACTION_UP, 400);
		idle(600);
		Await.until("the reload", () -> items(activity).size() == 25 && text(activity, R.id.myproduct_count).equals("25"));
		items(activity).get(0).getChildAt(0).performClick();
		assertEquals(30, shadowOf(activity).getNextStartedActivity().getIntExtra("goodId", 0));
	}

	@Test
	public void favouriteStarPicturesOpenTheirSimilarGoodsAndRemove() throws Exception {
		JSONObject user = signIn("j16");
		int uid = user.getInt("id");
		Data.favorites(Data.resourceFavorites, uid).add(3);
		Data.favorites(Data.resourceFavorites, uid).add(7);
		MyProducta activity = myTab().get();
		// Switching to star pictures changes the title and loads the two pictures, resource 7
		// first as the newest.
		activity.findViewById(R.id.myxingfan_btn).performClick();
		assertEquals("\u6211\u7684\u661f\u8303", text(activity, R.id.title_text));
		Await.until("the star pictures", () -> items(activity).size() == 2);
		items(activity).get(0).getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MingXingSimilarity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("resourceId"));

		// Removing resource 7 leaves one item and the count 1, and Data no longer holds it.
		items(activity).get(0).findViewById(R.id.imageButton).performClick();
		Await.until("the removal", () -> text(activity, R.id.myxingfan_count).equals("1"));
		assertFalse(Data.favorites(Data.resourceFavorites, uid).contains(7));
		assertEquals(1, items(activity).size());
	}

	@Test
	public void failedAnswersShowNoFavouritesAndCashingOutWithoutTheUserSaysSo() throws Exception {
		signIn("j41");
		// An empty JSON object answers the goods call, while the star-picture and user answers are
		// lost. The finally block removes all three overrides.
		Backend.replies.put("getGoodFavorite", "{}");
		Backend.replies.put("getResourceFavorite", Backend.DROP);
		Backend.replies.put("getUser", Backend.DROP);
		try {
			MyProducta activity = myTab().get();
			// Waiting for the coin list also waits out the goods load before it. The star view and
			// the coin list are then opened again, so both failed favourite loads have finished
			// before the waterfall is checked empty.
			list(activity, R.id.yishanbi_btn, R.id.yishanbi_list);
			activity.findViewById(R.id.myxingfan_btn).performClick();
			list(activity, R.id.yishanbi_btn, R.id.yishanbi_list);
			assertEquals(0, items(activity).size());
			// With the user answer lost, the right button starts no screen and shows an error
			// toast instead.
			activity.findViewById(R.id.yishanbi_bt_right).performClick();
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertEquals("服务器连接失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.replies.remove("getGoodFavorite");
			Backend.replies.remove("getResourceFavorite");
			Backend.replies.remove("getUser");
		}
	}

	@Test
	public void ordersShowTheirNumberTimeGoodAndCoinsAndOpenTheGood() throws Exception {
		JSONObject user = signIn("j17");
		int uid = user.getInt("id");
		// Two credited orders. The list shows the higher number, 880004, first.
		MyTab.creditedOrders.put(880003L, uid);
		MyTab.creditedOrders.put(880004L, uid);
		MyProducta activity = myTab().get();
		Await.withoutWaiting("the orders tab", () -> activity.findViewById(R.id.myorder_btn).performClick());
		ListView list = activity.findViewById(R.id.order_list);
		Await.until("the orders", () -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		// The order's good id travels as an int and its rid as a String when the row's picture
		// opens ProductDetail.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("订单号 880004", text(row, R.id.order_number_text));
		assertEquals("2013-03-23 15:30:00", text(row, R.id.order_time_text));
		assertEquals("孙俪同款短裙 12", text(row, R.id.productName));
		// Only the price's prefix is checked, not the amount.
		assertTrue(text(row, R.id.product_price).startsWith("商品价格:￥ "));
		assertEquals("已经兑换:80", text(row, R.id.yijing_duihuan));
		assertNotNull(((ImageView) row.findViewById(R.id.productImage)).getDrawable());
		row.findViewById(R.id.productImage).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("goodId", 0));
		assertEquals("4", intent.getStringExtra("rid"));
	}

	@Test
	public void submitOrderCreditsAKnownOrderWhichThenShowsAndRefusesAnUnknownOne() throws Exception {
		JSONObject user = signIn("j18");
		ActivityController<MyProducta> tab = myTab();
		// Opens the order list, whose submit button starts SubmitOrder.
		list(tab.get(), R.id.myorder_btn, R.id.order_list);
		tab.get().findViewById(R.id.submit_order_btn).performClick();
		SubmitOrder activity = Robolectric.buildActivity(SubmitOrder.class, shadowOf(tab.get()).getNextStartedActivity()).setup().get();
		EditText number = activity.findViewById(R.id.order_number_edittext);
		// An unknown number is refused with a toast, and the screen stays open.
		number.setText("123456");
		activity.findViewById(R.id.finish_btn).performClick();
		assertEquals("没有找到这个订单，请核对订单号", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 880002 can be credited. The toast confirms, the screen finishes and the user's balance
		// becomes 150.
		number.setText("880002");
		activity.findViewById(R.id.finish_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("订单提交成功"));
		assertTrue(activity.isFinishing());
		assertEquals(150, user.getLong("ysb"));
		ListView list = tab.get().findViewById(R.id.order_list);
		Object before = list.getAdapter();
		// Pausing and resuming the tab reloads the order list, which then starts with the
		// submitted order.
		Await.withoutWaiting("the tab's resume", () -> tab.pause().resume());
		Await.until("the orders", () -> list.getAdapter() != before);
		shadowOf(list).populateItems();
		assertEquals("订单号 880002", text(list.getChildAt(0), R.id.order_number_text));
	}

	@Test
	public void theCoinLogShowsEachEntrysState() throws Exception {
		// Uses the fixed id 1, not a fresh user, so the rows checked are the coin log entries the
		// backend holds for that id.
		FileCache.userid = 1;
		ListView list = list(myTab().get(), R.id.yishanbi_btn, R.id.yishanbi_list);
		assertTrue(list.getChildCount() >= 3);
		assertEquals("提现 800", text(list.getChildAt(0), R.id.tixian_text));
		assertEquals("正在进行", text(list.getChildAt(0), R.id.status_text));
		assertEquals("提取失败", text(list.getChildAt(1), R.id.status_text));
		assertEquals("", text(list.getChildAt(1), R.id.cash_text));
		assertEquals("已经完成", text(list.getChildAt(2), R.id.status_text));
	}

	@Test
	public void aFreeCoinTaskCreditsItsCoinsOnceAndDisablesItsButton() throws Exception {
		// The 50 coins from the task make up the whole balance afterwards, so the fresh user
		// starts at zero.
		JSONObject user = signIn("j20");
		MyProducta tab = myTab().get();
		list(tab, R.id.yishanbi_btn, R.id.yishanbi_list);
		// The coin list's left button opens FreeGetYishanbi.
		tab.findViewById(R.id.yishanbi_bt_left).performClick();
		FreeGetYishanbi activity = Robolectric.buildActivity(FreeGetYishanbi.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		ListView list = activity.findViewById(R.id.free_get_yishanbi_list);
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("分享一件商品", text(list.getChildAt(1), R.id.describe_text));
		Button make = list.getChildAt(1).findViewById(R.id.maketask_btn);
		assertTrue(make.isEnabled());

		// The rows are laid out again after the click to read the updated buttons. Only the
		// finished task's button, in row 1, is disabled; row 0 stays enabled.
		make.performClick();
		shadowOf(list).populateItems();
		assertEquals("获得50一闪币", ShadowToast.getTextOfLatestToast());
		assertFalse(((Button) list.getChildAt(1).findViewById(R.id.maketask_btn)).isEnabled());
		assertTrue(((Button) list.getChildAt(0).findViewById(R.id.maketask_btn)).isEnabled());
		assertEquals(50, user.getLong("ysb"));
	}

	@Test
	public void bindingAlipayOpensTiXianWithTheAccount() throws Exception {
		JSONObject user = signIn("j21");
		MyProducta tab = myTab().get();
		list(tab, R.id.yishanbi_btn, R.id.yishanbi_list);
		// The fresh user has no bound account, so the right button leads to ZfbBinder rather than
		// TiXian.
		tab.findViewById(R.id.yishanbi_bt_right).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(ZfbBinder.class.getName(), intent.getComponent().getClassName());
		ZfbBinder activity = Robolectric.buildActivity(ZfbBinder.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.mobile_text)).setText("13900000021");
		// A mobile number alone is refused with a dialog that asks for the account.
		activity.findViewById(R.id.binder_zfb).performClick();
		assertEquals("请输入支付宝账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) activity.findViewById(R.id.zfb_text)).setText("pay-j21@example.com");
		// With both fields set, binding stores the account on the user and starts TiXian, which
		// shows that account.
		Await.withoutWaiting("binding", () -> activity.findViewById(R.id.binder_zfb).performClick());
		Await.until("the binding", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("pay-j21@example.com", user.getString("alipay"));
		TiXian tiXian = Robolectric.buildActivity(TiXian.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("当前绑定支付宝pay-j21@example.com", text(tiXian, R.id.binder_zfb_text));
	}

	@Test
	public void withdrawingSendsTheCoinsOfTheAmountAndRefusesZeroOrTooMuch() throws Exception {
		JSONObject user = signIn("j22");
		// 1234 coins allow at most 12.34 to be withdrawn, at 100 coins to one unit.
		user.put("ysb", 1234L);
		user.put("alipay", "pay-j22@example.com");
		ActivityController<MyProducta> tab = myTab();
		TiXian activity = tiXian(tab.get()).get();
		assertEquals("您当前的购物币为1234 ,您最多可提现12.34元人民币", text(activity, R.id.own_shopmoney_text));
		EditText amount = activity.findViewById(R.id.tixian_money_edittext);
		// Zero, one cent over the maximum, and an empty field are each refused with the same
		// dialog.
		for (String refused : new String[] { "0", "12.35", "" }) {
			amount.setText(refused);
			activity.findViewById(R.id.mashang_tixian).performClick();
			assertEquals("提现金额需在0与最大金额之间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// Withdrawing the maximum spends all 1234 coins, so both the balance and the shown maximum
		// drop to 0.
		amount.setText("12.34");
		Await.withoutWaiting("withdrawing", () -> activity.findViewById(R.id.mashang_tixian).performClick());
		Await.until("the withdrawal", () -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, user.getLong("ysb"));
		assertEquals("您当前的购物币为0 ,您最多可提现0元人民币", text(activity, R.id.own_shopmoney_text));

		ListView list = tab.get().findViewById(R.id.yishanbi_list);
		Object before = list.getAdapter();
		// Resuming the tab reloads the coin log, whose first entry is now this withdrawal of 1234,
		// still in progress.
		tab.pause().resume();
		Await.until("the coin log", () -> list.getAdapter() != before);
		shadowOf(list).populateItems();
		assertEquals("提现 1234", text(list.getChildAt(0), R.id.tixian_text));
		assertEquals("正在进行", text(list.getChildAt(0), R.id.status_text));
	}

	@Test
	public void changingAlipayChecksTheSmsCodeAndTiXianShowsTheNewAccount() throws Exception {
		JSONObject user = signIn("j23");
		user.put("alipay", "old-j23@example.com");
		// The user already has an account, so the tiXian helper reaches TiXian directly.
		ActivityController<TiXian> tiXian = tiXian(myTab().get());
		tiXian.get().findViewById(R.id.zfb_xiugai).performClick();
		ActivityController<ZfbXiuGai> controller = Robolectric.buildActivity(ZfbXiuGai.class, shadowOf(tiXian.get()).getNextStartedActivity());
		// TiXian is paused and stopped, as it would be behind the new screen, so it can be
		// restarted later to reread its text.
		tiXian.pause().stop();
		ZfbXiuGai activity = controller.setup().get();
		// Submitting with every field empty asks for the account first.
		activity.findViewById(R.id.xiugai_finish_btn).performClick();
		assertEquals("请输入支付宝账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) activity.findViewById(R.id.mobile_text_xiugai)).setText("13900000023");
		Button request = activity.findViewById(R.id.request_yzm_btn);
		// Requesting a code for the mobile number disables the button and starts a countdown in
		// its label.
		Await.withoutWaiting("requesting a code", () -> request.performClick());
		Await.until("the code", () -> "验证码正在发送到您手机..".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(request.isEnabled());
		Await.until("the countdown", () -> request.getText().toString().startsWith("重新发送  "));
		// After two pause and resume cycles the button is still disabled and the count is above
		// 290, so resuming neither re-enables the button nor ends the countdown. substring(6)
		// drops the six-character label prefix before the number.
		controller.pause().resume().pause().resume();
		assertFalse(request.isEnabled());
		assertTrue(Integer.parseInt(request.getText().toString().substring(6)) > 290);
		// Reads the code the backend recorded for this mobile number; if there are several, the
		// last match wins.
		String code = null;
		for (JSONObject sent : MyTab.validateCodes.values())
			if ("13900000023".equals(sent.getString("mobile")))
				code = sent.getString("code");

		((EditText) activity.findViewById(R.id.zfb_text_xiugai)).setText("new-j23@example.com");
		((EditText) activity.findViewById(R.id.yzm_text_xiugai)).setText(code + "1");
		// A code with an extra digit is refused with a toast. The correct code then changes the
		// account stored on the user.
		Await.withoutWaiting("checking the code", () -> activity.findViewById(R.id.xiugai_finish_btn).performClick());
		Await.until("the refusal", () -> "操作失败，请重新验证！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) activity.findViewById(R.id.yzm_text_xiugai)).setText(code);
		activity.findViewById(R.id.xiugai_finish_btn).performClick();
		Await.until("the change", () -> "支付宝修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("new-j23@example.com", user.getString("alipay"));
		// Destroying the change screen and restarting TiXian shows the new account, so TiXian
		// rereads it when it comes back.
		controller.pause().stop().destroy();
		tiXian.restart().resume();
		assertEquals("当前绑定支付宝new-j23@example.com", text(tiXian.get(), R.id.binder_zfb_text));
	}
}
