/*
 * Drives MyProduct with Robolectric under StubRunner, starting it on its own. Tests that sign in
 * set FileCache.userid, seed that user's favourites through Data, build the activity and poll with
 * Await until the waterfall or the counts on the two buttons show the answers. Backend.replies
 * overrides single calls so their answers are lost or garbled. signOut resets the shared user id
 * after every test.
 */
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

import stub.backend.Backend;
import stub.backend.Data;
import stub.backend.StubRunner;

/** MyProduct, the older My tab, started directly: favourite goods and star pictures. */
@RunWith(StubRunner.class)
public class MyProductTest {

	/**
	 * FileCache.userid is static and shared by every test in the run. Resetting it to -1, the
	 * value a signed-out test uses, keeps one test's user out of the next.
	 */
	@After
	public void signOut() {
		FileCache.userid = -1;
	}

	/** The waterfall's cells (one RelativeLayout a picture), column by column. */
	private static List<RelativeLayout> cells(MyProduct activity) {
		// The container's children are the waterfall's columns, and each column's children are its
		// cells. The result therefore lists all of column 0's cells before column 1's, not the
		// on-screen row order.
		List<RelativeLayout> cells = new ArrayList<RelativeLayout>();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.waterfall_container);
		for (int c = 0; c < container.getChildCount(); c++)
			for (int i = 0; i < ((LinearLayout) container.getChildAt(c)).getChildCount(); i++)
				cells.add((RelativeLayout) ((LinearLayout) container.getChildAt(c)).getChildAt(i));
		return cells;
	}

	/**
	 * Reads a Button's label, such as the count shown on each of the two view buttons.
	 */
	private static String text(MyProduct activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Seeds goods 1 and 2 and star picture 3 as favourites. The goods view opens first, so two
	 * cells show, while both button labels already carry their counts.
	 */
	@Test
	public void showsTheFavouritesAndUnfavouritesAGood() throws Exception {
		// The user id must be in FileCache before the activity is built, because setup loads the
		// favourites for that id.
		FileCache.userid = MyTabTest.signIn("旧版我的").getInt("id");
		Data.favorites(Data.goodFavorites, FileCache.userid).addAll(Arrays.asList(1, 2));
		Data.favorites(Data.resourceFavorites, FileCache.userid).add(3);
		MyProduct activity = Robolectric.buildActivity(MyProduct.class).setup().get();
		// The favourites arrive after setup returns, so the test polls for the two goods instead
		// of asserting at once.
		Await.until("the favourites", () -> cells(activity).size() == 2);
		assertEquals("我的单品 2", text(activity, R.id.myproduct_button));
		assertEquals("我的星范 1", text(activity, R.id.myxingfan_button));

		Await.withoutWaiting("the removal", () -> cells(activity).get(0).findViewById(R.id.imageButton).performClick());// the newest: good 2
		// The count label changes once removal is answered. Checking Data afterwards shows the
		// favourite was removed on the backend, not only hidden.
		Await.until("the removal", () -> text(activity, R.id.myproduct_button).equals("我的单品 1"));
		assertFalse(Data.favorites(Data.goodFavorites, FileCache.userid).contains(2));
		assertEquals(1, cells(activity).size());

		// Switching to the star view reloads the waterfall with the single favourite picture,
		// resource 3.
		activity.findViewById(R.id.myxingfan_button).performClick();
		Await.until("the star pictures", () -> cells(activity).size() == 1);
		List<RelativeLayout> stars = cells(activity);
		// A cell's first child is its picture. Clicking it starts MingXingSimilarity with the
		// resource id as a String extra, not an int.
		stars.get(0).getChildAt(0).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MingXingSimilarity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("resourceId"));
	}

	/** A page whose answer is lost or malformed shows no pictures; the pull reloads it and then the counts, which tell when it came. */
	@Test
	public void aLostOrMalformedPageShowsNoPictures() throws Exception {
		int uid = FileCache.userid = MyTabTest.signIn("旧版我的").getInt("id");
		Data.favorites(Data.goodFavorites, uid).add(1);
		MyProduct activity = Robolectric.buildActivity(MyProduct.class).setup().get();
		Await.until("the goods", () -> cells(activity).size() == 1);
		// DROP loses the star-picture answer, so that view gets no pictures. The finally block
		// removes the override so later tests get normal answers.
		Backend.replies.put("getResourceFavorite", Backend.DROP);
		try {
			activity.findViewById(R.id.myxingfan_button).performClick();
			// Good 2 is added only after the switch. The goods count can then reach 2 only through
			// the refresh's reload of the counts, which marks the refresh as finished.
			Data.favorites(Data.goodFavorites, uid).add(2);
			activity.onRefresh(null);
			// Advances the main looper by 600 ms so work the refresh posted with a delay gets to
			// run.
			MyTabTest.idle(600);
			Await.until("the star pictures", () -> text(activity, R.id.myproduct_button).equals("我的单品 2"));
			assertEquals(0, cells(activity).size());

			Backend.replies.remove("getResourceFavorite");
			// A page whose single item is an empty object is malformed. Switching to the goods
			// view with it shows no cells, and the goods count reads 0.
			Backend.replies.put("getGoodFavorite", "{\"items\":[{}]}");
			activity.findViewById(R.id.myproduct_button).performClick();
			Await.until("the counts", () -> text(activity, R.id.myproduct_button).equals("我的单品 0"));
			// Resource 3 is added only now, so the star count reaching 1 proves the counts were
			// reloaded after the malformed goods page.
			Data.favorites(Data.resourceFavorites, uid).add(3);
			activity.onRefresh(null);
			MyTabTest.idle(600);
			Await.until("the goods", () -> text(activity, R.id.myxingfan_button).equals("我的星范 1"));
			// The goods page is still the malformed one after the refresh, so no cell appears.
			assertEquals(0, cells(activity).size());
		} finally {
			Backend.replies.remove("getResourceFavorite");
			Backend.replies.remove("getGoodFavorite");
		}
	}

	@Test
	public void signedOutItOpensTheSignIn() {
		// Sets signed-out explicitly so this test does not depend on test order.
		FileCache.userid = -1;
		MyProduct activity = Robolectric.buildActivity(MyProduct.class).setup().get();
		// Signed out, the screen starts LoginOnlyActivity and loads no favourites, so the
		// waterfall stays empty.
		assertEquals(LoginOnlyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, cells(activity).size());
	}
}
