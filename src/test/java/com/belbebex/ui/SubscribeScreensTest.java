package com.belbebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Adapter;
import android.widget.ListView;

import com.peldeza.domain.SubscribedLabel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import stub.backend.Backend;
import stub.backend.Labels;
import stub.backend.StubRunner;

/** The subscription screens of other versions, started directly. */
@RunWith(StubRunner.class)
public class SubscribeScreensTest {

	@After
	public void signOut() {
		FileCache.userid = -1;
	}

	private static LinkedHashSet<Integer> subscriptions(int uid) {
		return Labels.subscriptions.computeIfAbsent(uid, k -> new LinkedHashSet<Integer>());
	}

	/** The rows' names and letters (@color/other_text) stand out from the screen's background. */
	private static void readable(Activity activity) {
		TypedValue background = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertTrue(Color.luminance(background.data) - Color.luminance(activity.getResources().getColor(R.color.other_text)) > 0.5f);
	}

	private static int row(ListView list, String name) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (name.equals(adapter.getItem(i)))
				return i;
		throw new AssertionError(name + " not listed");
	}

	/** Starts the screen while the network is slow, and waits for its list's adapter. */
	private static Activity open(Class<? extends Activity> screen, int list) throws Exception {
		Activity[] started = new Activity[1];
		Await.withoutWaiting("opening " + screen.getSimpleName(), () -> started[0] = Robolectric.buildActivity(screen).setup().get());
		Await.until("the lists", () -> ((ListView) started[0].findViewById(list)).getAdapter() != null);
		return started[0];
	}

	@Test
	public void subscribeListsUserOnesLabelsAndDeletesTheChosenOne() throws Exception {
		subscriptions(1).addAll(Arrays.asList(3, 5));
		Activity activity = open(Subscribe.class, R.id.hotwordeditlist);
		readable(activity);
		ListView list = (ListView) activity.findViewById(R.id.hotwordeditlist);
		row(list, "孙俪");

		shadowOf(list).performItemClick(row(list, "范冰冰"));
		Await.withoutWaiting("deleting", () -> activity.findViewById(R.id.finish_btn).performClick());
		Await.until("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(subscriptions(1).contains(3));
		assertTrue(subscriptions(1).contains(5));

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(new String[] { "范冰冰" }, result.getStringArrayExtra("delete_name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void subscribeAndSubscribeATellOfAFailedDeletion() throws Exception {
		subscriptions(1).add(5);
		FileCache.userid = 7303;
		subscriptions(FileCache.userid).add(2);
		Backend.replies.put("delSubscription", Backend.DROP);
		try {
			Activity activity = open(Subscribe.class, R.id.hotwordeditlist);
			ListView list = (ListView) activity.findViewById(R.id.hotwordeditlist);
			shadowOf(list).performItemClick(row(list, "孙俪"));
			activity.findViewById(R.id.finish_btn).performClick();
			Await.until("the failure", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(activity.isFinishing());

			ShadowToast.reset();
			Intent intent = new Intent().putExtra("subLabels", new ArrayList<SubscribedLabel>(Arrays.asList(new SubscribedLabel(2, "刘诗诗", 0))));
			SubscribeA screen = Robolectric.buildActivity(SubscribeA.class, intent).setup().get();
			list = (ListView) screen.findViewById(R.id.hotwordeditlist);
			shadowOf(list).performItemClick(row(list, "刘诗诗"));
			screen.findViewById(R.id.finish_btn).performClick();
			Await.until("the failure", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(screen.pd.isShowing());
			assertTrue(subscriptions(FileCache.userid).contains(2));
		} finally {
			Backend.replies.remove("delSubscription");
		}
	}

	@Test
	public void subscribeAShowsTheGivenLabelsLessForcedOnesAndDeletesTheChosenOne() throws Exception {
		FileCache.userid = 7301; // a user of these tests alone
		subscriptions(FileCache.userid).addAll(Arrays.asList(2, 6));
		ArrayList<SubscribedLabel> labels = new ArrayList<SubscribedLabel>(Arrays.asList(new SubscribedLabel(2, "刘诗诗", 0),
				new SubscribedLabel(1, "杨幂", 4), new SubscribedLabel(6, "Angelababy", 0)));
		Intent intent = new Intent().putExtra("subLabels", labels);
		Activity activity = Robolectric.buildActivity(SubscribeA.class, intent).setup().get();
		readable(activity);
		ListView list = (ListView) activity.findViewById(R.id.hotwordeditlist);
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(row(list, "刘诗诗"));
		activity.findViewById(R.id.finish_btn).performClick();
		Await.until("the deletion", activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(6)), subscriptions(FileCache.userid));
	}

	@Test
	public void subscribeWordAddsTheChosenStarAndHotWord() throws Exception {
		Activity activity = open(SubscribeWord.class, R.id.listView);
		readable(activity);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		shadowOf(list).performItemClick(row(list, "牛仔裤"));
		activity.findViewById(R.id.title_btn_mx).performClick();
		shadowOf(list).performItemClick(row(list, "杨幂"));

		Await.withoutWaiting("subscribing", () -> activity.findViewById(R.id.subscribeword_bt_left).performClick());
		Await.until("the subscription", activity::isFinishing);
		assertTrue(subscriptions(1).containsAll(Arrays.asList(1, 22)));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList("杨幂", "牛仔裤"), shadowOf(activity).getResultIntent().getStringArrayListExtra("add_name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void subscribeWordAAddsAndRemovesSubscriptions() throws Exception {
		FileCache.userid = 7302;
		subscriptions(FileCache.userid).addAll(Arrays.asList(3, 24));
		SubscribeWordA activity = Robolectric.buildActivity(SubscribeWordA.class).setup().get();
		readable(activity);
		Await.until("the labels", () -> !activity.pd.isShowing());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		shadowOf(list).performItemClick(row(list, "手提包"));
		shadowOf(list).performItemClick(row(list, "短裙"));
		activity.findViewById(R.id.title_btn_mx).performClick();
		shadowOf(list).performItemClick(row(list, "范冰冰"));
		shadowOf(list).performItemClick(row(list, "林志玲"));
		shadowOf(list).performItemClick(row(list, "刘诗诗"));

		activity.findViewById(R.id.subscribeword_bt_left).performClick();
		Await.until("the changes", activity::isFinishing);
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(25, 8, 2)), subscriptions(FileCache.userid));
	}

	@Test
	public void subscribeWordOpensOnAMalformedListAndTellsOfAFailedSubscription() throws Exception {
		Backend.replies.put("getResourceTypes", "x");
		try {
			Activity activity = Robolectric.buildActivity(SubscribeWord.class).setup().get();
			Await.until("the empty lists", () -> ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
			assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
		} finally {
			Backend.replies.remove("getResourceTypes");
		}
		Activity activity = open(SubscribeWord.class, R.id.listView);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		shadowOf(list).performItemClick(row(list, "牛仔裤"));
		Backend.replies.put("addSubscription", Backend.DROP);
		try {
			activity.findViewById(R.id.subscribeword_bt_left).performClick();
			Await.until("the failure", () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(activity.isFinishing());
		} finally {
			Backend.replies.remove("addSubscription");
		}
		activity.findViewById(R.id.subscribeword_bt_left).performClick();
		Await.until("the subscription", activity::isFinishing);
		assertEquals(Arrays.asList("牛仔裤"), shadowOf(activity).getResultIntent().getStringArrayListExtra("add_name"));
	}

	@Test
	public void subscribeWordAClosesItsDialogsOnFailedAnswers() throws Exception {
		FileCache.userid = 7304;
		Backend.replies.put("getResourceTypes", Backend.DROP);
		try {
			SubscribeWordA activity = Robolectric.buildActivity(SubscribeWordA.class).setup().get();
			Await.until("the empty lists", () -> !activity.pd.isShowing());
			activity.findViewById(R.id.subscribeword_bt_left).performClick();
			Await.until("closing", activity::isFinishing);
		} finally {
			Backend.replies.remove("getResourceTypes");
		}
		SubscribeWordA activity = Robolectric.buildActivity(SubscribeWordA.class).setup().get();
		Await.until("the labels", () -> !activity.pd.isShowing());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		shadowOf(list).performItemClick(row(list, "短裙"));
		Backend.replies.put("addSubscription", Backend.DROP);
		try {
			activity.findViewById(R.id.subscribeword_bt_left).performClick();
			Await.until("the failure", () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(activity.pd.isShowing());
			assertFalse(activity.isFinishing());
		} finally {
			Backend.replies.remove("addSubscription");
		}
	}

	@Test
	public void subscribeWordAGroupsRowsThatStartWithADigitOrShareALetter() throws Exception {
		Backend.replies.put("getResourceTypes", "[{\"resourceTypeId\":31,\"resourceTypeName\":\"3D眼镜\",\"firstLetter\":\"3\",\"previewUrl\":\"\"},"
				+ "{\"resourceTypeId\":21,\"resourceTypeName\":\"风衣\",\"firstLetter\":\"F\",\"previewUrl\":\"\"},"
				+ "{\"resourceTypeId\":23,\"resourceTypeName\":\"高跟鞋\",\"firstLetter\":\"G\",\"previewUrl\":\"\"},"
				+ "{\"resourceTypeId\":7,\"resourceTypeName\":\"高圆圆\",\"firstLetter\":\"G\",\"previewUrl\":\"\"}]");
		try {
			SubscribeWordA activity = Robolectric.buildActivity(SubscribeWordA.class).setup().get();
			Await.until("the labels", () -> !activity.pd.isShowing());
			ListView list = (ListView) activity.findViewById(R.id.listView);
			Adapter index = ((ListView) activity.findViewById(R.id.listViewIndex)).getAdapter();
			assertEquals(3, index.getCount());
			assertEquals(Arrays.asList("#", "F", "G"), Arrays.asList(index.getItem(0), index.getItem(1), index.getItem(2)));
			for (String header : new String[] { "3", "F", "G" })
				assertFalse(header, list.getAdapter().isEnabled(row(list, header)));
			assertTrue(list.getAdapter().isEnabled(row(list, "高跟鞋")) && list.getAdapter().isEnabled(row(list, "高圆圆")));
		} finally {
			Backend.replies.remove("getResourceTypes");
		}
	}
}
