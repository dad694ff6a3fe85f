package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Data;
import stub.backend.MyTab;
import stub.backend.StubRunner;

/** The My tab's own screens: SubmitOrder and FreeGetYishanbi. */
@RunWith(StubRunner.class)
public class MyScreensTest {

	/** A fresh user, signed in as the sign-in leaves it (Data's JSON is of the stand-in's class loader: hence reflection). */
	static int signIn(String name) throws Exception {
		Object user = Data.class.getMethod("user", String.class, String.class, String.class).invoke(null, "test", name + "-" + System.nanoTime(), name);
		FileCache.userid = new JSONObject(user.toString()).getInt("id");
		FileCache.screen_name = name;
		return FileCache.userid;
	}

	/** What the stand-in holds of a user now. */
	static JSONObject user(int uid) throws Exception {
		return new JSONObject(String.valueOf(((java.util.Map<?, ?>) Data.users).get(uid)));
	}

	@Test
	public void submitOrderCreditsAKnownOrderOnceAndRefusesAnUnknownOne() throws Exception {
		int uid = signIn("j18");
		SubmitOrder activity = Robolectric.buildActivity(SubmitOrder.class,
				new Intent().putExtra("uid", uid)).setup().get();
		EditText number = activity.findViewById(R.id.order_number_edittext);
		number.setText("123456");
		activity.findViewById(R.id.finish_btn).performClick();
		assertEquals("没有找到这个订单，请核对订单号", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		number.setText("880002");
		activity.findViewById(R.id.finish_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("订单提交成功"));
		assertTrue(activity.isFinishing());
		assertEquals(150, user(uid).getLong("ysb"));
		assertEquals(Integer.valueOf(uid), MyTab.creditedOrders.get(880002L));
	}

	@Test
	public void aFreeCoinTaskCreditsItsCoinsOnceAndDisablesItsButton() throws Exception {
		int uid = signIn("j20");
		FreeGetYishanbi activity = Robolectric.buildActivity(FreeGetYishanbi.class).setup().get();
		ListView list = activity.findViewById(R.id.free_get_yishanbi_list);
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		TextView describe = list.getChildAt(1).findViewById(R.id.describe_text);
		assertEquals("分享一件商品", describe.getText().toString());
		Button make = list.getChildAt(1).findViewById(R.id.maketask_btn);
		assertTrue(make.isEnabled());

		make.performClick();
		shadowOf(list).populateItems();
		assertEquals("获得50一闪币", ShadowToast.getTextOfLatestToast());
		assertFalse(((Button) list.getChildAt(1).findViewById(R.id.maketask_btn)).isEnabled());
		assertTrue(((Button) list.getChildAt(0).findViewById(R.id.maketask_btn)).isEnabled());
		assertEquals(50, user(uid).getLong("ysb"));
	}
}
