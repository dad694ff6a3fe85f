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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import stub.backend.Labels;
import stub.backend.StubRunner;

/** The subscription screens of other versions, started directly (J34). */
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

	@Test
	public void subscribeListsUserOnesLabelsAndDeletesTheChosenOne() {
		subscriptions(1).addAll(Arrays.asList(3, 5));
		Activity activity = Robolectric.buildActivity(Subscribe.class).setup().get();
		readable(activity);
		ListView list = (ListView) activity.findViewById(R.id.hotwordeditlist);
		row(list, "孙俪");

		shadowOf(list).performItemClick(row(list, "范冰冰"));
		activity.findViewById(R.id.finish_btn).performClick();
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
	public void subscribeWordAddsTheChosenStarAndHotWord() {
		Activity activity = Robolectric.buildActivity(SubscribeWord.class).setup().get();
		readable(activity);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		shadowOf(list).performItemClick(row(list, "牛仔裤"));
		activity.findViewById(R.id.title_btn_mx).performClick();
		shadowOf(list).performItemClick(row(list, "杨幂"));

		activity.findViewById(R.id.subscribeword_bt_left).performClick();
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
}
