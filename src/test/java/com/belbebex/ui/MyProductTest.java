package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.connect.LoginOnlyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.Data;
import stub.backend.StubRunner;

/** MyProduct, the older My tab, started directly (J34): favourite goods and star pictures. */
@RunWith(StubRunner.class)
public class MyProductTest {

	@After
	public void signOut() {
		FileCache.userid = -1;
	}

	/** The waterfall's cells (one RelativeLayout a picture), column by column. */
	private static List<RelativeLayout> cells(MyProduct activity) {
		List<RelativeLayout> cells = new ArrayList<RelativeLayout>();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.waterfall_container);
		for (int c = 0; c < container.getChildCount(); c++)
			for (int i = 0; i < ((LinearLayout) container.getChildAt(c)).getChildCount(); i++)
				cells.add((RelativeLayout) ((LinearLayout) container.getChildAt(c)).getChildAt(i));
		return cells;
	}

	private static String text(MyProduct activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheFavouritesAndUnfavouritesAGood() throws Exception {
		FileCache.userid = MyTabTest.signIn("旧版我的").getInt("id");
		Data.favorites(Data.goodFavorites, FileCache.userid).addAll(Arrays.asList(1, 2));
		Data.favorites(Data.resourceFavorites, FileCache.userid).add(3);
		MyProduct activity = Robolectric.buildActivity(MyProduct.class).setup().get();
		assertEquals("我的单品 2", text(activity, R.id.myproduct_button));
		assertEquals("我的星范 1", text(activity, R.id.myxingfan_button));
		assertEquals(2, cells(activity).size());

		cells(activity).get(0).findViewById(R.id.imageButton).performClick();// the newest: good 2
		assertFalse(Data.favorites(Data.goodFavorites, FileCache.userid).contains(2));
		assertEquals("我的单品 1", text(activity, R.id.myproduct_button));
		assertEquals(1, cells(activity).size());

		activity.findViewById(R.id.myxingfan_button).performClick();
		List<RelativeLayout> stars = cells(activity);
		assertEquals(1, stars.size());
		stars.get(0).getChildAt(0).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MingXingSimilarity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("resourceId"));
	}

	@Test
	public void signedOutItOpensTheSignIn() {
		FileCache.userid = -1;
		MyProduct activity = Robolectric.buildActivity(MyProduct.class).setup().get();
		assertEquals(LoginOnlyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, cells(activity).size());
	}
}
