package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.connect.LoginOnlyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Data;
import stub.backend.StubRunner;

@RunWith(StubRunner.class)
public class TopicDetailTest {

	/** An album's star pictures with their goods; a good opens; the favourite adds it, or asks to sign in. */
	@Test
	public void showsTheGoodsOfEachPictureAndFavoursOne() throws Exception {
		Intent intent = new Intent().putExtra("resourceId", "102");
		TopicDetail detail = Robolectric.buildActivity(TopicDetail.class, intent).setup().get();
		LinearLayout columns = (LinearLayout) detail.findViewById(R.id.topic_column_view);
		Await.until("the album's pictures", () -> columns.getChildCount() > 0);
		assertEquals(2, columns.getChildCount());
		View column = columns.getChildAt(1);
		assertEquals("Angelababy 毛衣", ((TextView) column.findViewById(R.id.topicTitle)).getText().toString());
		LinearLayout goods = (LinearLayout) column.findViewById(R.id.topic_list_view);
		assertEquals(3, goods.getChildCount());
		View good = goods.getChildAt(1);
		assertEquals("Angelababy同款短裙 14", ((TextView) good.findViewById(R.id.resName)).getText().toString());
		assertEquals("￥ 359", ((TextView) good.findViewById(R.id.price)).getText().toString());
		assertTrue(((TextView) good.findViewById(R.id.shoucang_text)).getText().toString().endsWith("个人收藏"));

		good.findViewById(R.id.detialImage).performClick();
		Intent product = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductDetail.class.getName(), product.getComponent().getClassName());
		assertEquals("5", product.getStringExtra("rid"));
		assertEquals(14, product.getIntExtra("goodId", 0));

		int uid = Data.user("test", "topic-detail", "topics").getInt("id");
		FileCache.userid = uid;
		Await.withoutWaiting("the favourite", () -> good.findViewById(R.id.shoucang_button).performClick());
		Await.until("the favourite's answer", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Data.favorites(Data.goodFavorites, uid).contains(14));
		assertEquals(R.drawable.shoucang_on, icon(good));

		// a lost connection leaves the icon off; so does a tap before signing in, which sends nothing
		View other = goods.getChildAt(0);
		Backend.replies.put("addFavorite", Backend.DROP);
		try {
			other.findViewById(R.id.shoucang_button).performClick();
			Await.until("the failed favourite", () -> ShadowToast.shownToastCount() == 2);
		} finally {
			Backend.replies.remove("addFavorite");
		}
		FileCache.userid = -1;
		other.findViewById(R.id.shoucang_button).performClick();
		assertEquals(LoginOnlyActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		Await.until("the tap's end", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(R.drawable.shoucang_off, icon(other));

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	private static int icon(View good) {
		return shadowOf(good.findViewById(R.id.shoucang_button).getBackground()).getCreatedFromResId();
	}

	/** A malformed answer or an entry missing a field: the complete entries show, the screen stays. */
	@Test
	public void showsTheCompleteEntriesOfABrokenAnswer() throws Exception {
		Backend.replies.put("getGoodsForAlbumByRelationId", "[{\"resource\":{\"resourceId\":5,\"resName\":\"A\",\"middleImgUrl\":\"http://x.example/a.png\"},"
				+ "\"childGoods\":[]},{\"resource\":{\"resName\":\"B\"}}]");
		try {
			TopicDetail detail = Robolectric.buildActivity(TopicDetail.class, new Intent().putExtra("resourceId", "102")).setup().get();
			LinearLayout columns = (LinearLayout) detail.findViewById(R.id.topic_column_view);
			Await.until("the album's pictures", () -> columns.getChildCount() > 0);
			assertEquals(1, columns.getChildCount());
		} finally {
			Backend.replies.remove("getGoodsForAlbumByRelationId");
		}
	}
}
