package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.backend.StubRunner;

@RunWith(StubRunner.class)
public class TopicTest {

	/** Tab 1 lists the stand-in's albums; tapping one opens its detail; back asks before quitting. */
	@Test
	public void listsTheAlbumsAndOpensOne() throws Exception {
		Topic topic = Robolectric.buildActivity(Topic.class).setup().get();
		LinearLayout list = (LinearLayout) topic.findViewById(R.id.linearLayout_view);
		Await.until("the albums", () -> list.getChildCount() > 0);
		assertEquals(4, list.getChildCount());
		View second = list.getChildAt(1);
		assertEquals("红毯礼服", ((TextView) second.findViewById(R.id.title)).getText().toString());
		assertEquals("红毯上的明星礼服", ((TextView) second.findViewById(R.id.content)).getText().toString());
		assertEquals("http://image.media-portal.example/img/album2-300x150.png",
				second.findViewById(R.id.imageView1).getTag(R.id.image_url));
		assertEquals(list.getWidth() - 12, second.findViewById(R.id.imageView1).getWidth());

		((ViewGroup) second).getChildAt(0).performClick();
		Intent next = shadowOf(topic).getNextStartedActivity();
		assertEquals(TopicDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("resourceId"));

		topic.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing() && !topic.isFinishing());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(topic.isFinishing());
	}

	/** An answer without its items shows an empty list; the screen stays. */
	@Test
	public void showsNoAlbumsForAnAnswerWithoutItems() throws Exception {
		Backend.replies.put("getAlbumsByPid", "{}");
		try {
			Topic topic = Robolectric.buildActivity(Topic.class).setup().get();
			Await.until("the load", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, ((LinearLayout) topic.findViewById(R.id.linearLayout_view)).getChildCount());
		} finally {
			Backend.replies.remove("getAlbumsByPid");
		}
	}
}
