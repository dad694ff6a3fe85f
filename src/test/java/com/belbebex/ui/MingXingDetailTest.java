/*
 * Robolectric tests of MingXingDetail, started with a middleImgUrl intent extra. open() checks
 * that building the screen never blocks the main thread on a socket, then waits until the
 * 640-pixel-high picture is decoded. The tests tap save and look for the file under
 * lschina/cache/mingxing on external storage; one test has the backend send the picture chunked
 * from a URL without an extension.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.backend.Backend;
import stub.backend.StubRunner;

/** MingXingDetail (older star picture screen), started with its middleImgUrl. */
@RunWith(StubRunner.class)
public class MingXingDetailTest {

	private static MingXingDetail open(String url) throws Exception {
		// Storage is marked mounted so that saving the picture can write a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("middleImgUrl", url);
		MingXingDetail[] activity = new MingXingDetail[1];
		// While this runs, the backend holds every answer until setup returns, so the build fails
		// if the main thread waits on the network. The array carries the built activity out of the
		// lambda.
		Await.withoutWaiting("opening the picture", () -> activity[0] = Robolectric.buildActivity(MingXingDetail.class, intent).setup().get());
		ImageView image = (ImageView) activity[0].findViewById(R.id.mingxingdetail_imageview);
		// The loop waits until an actual bitmap has been decoded, not just any drawable.
		Await.until("the picture", () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		return activity[0];
	}

	@Test
	public void showsThePictureAndSavesItToTheCache() throws Exception {
		MingXingDetail activity = open("http://image.media-portal.example/img/resm3-400x640.png");

		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("执行异步下载", ShadowToast.getTextOfLatestToast());
		// The saved name is the URL's last path part without its first character, so
		// "resm3-400x640.png" becomes "esm3-400x640.png".
		File saved = new File(Environment.getExternalStorageDirectory(), "lschina/cache/mingxing/esm3-400x640.png");
		assertTrue(saved.length() > 0);
		// Saving also finishes the screen.
		assertTrue(activity.isFinishing());
	}

	/** A picture sent with no length (chunked) from a URL with no extension is shown and saved. */
	@Test
	public void showsAndSavesAChunkedPictureWithNoExtension() throws Exception {
		// Backend.chunked is static, so it is set back to false in finally to keep later tests on
		// normal replies.
		Backend.chunked = true;
		try {
			MingXingDetail activity = open("http://image.media-portal.example/img/resm4-400x640");
			activity.findViewById(R.id.btn_save).performClick();
			assertTrue(new File(Environment.getExternalStorageDirectory(), "lschina/cache/mingxing/esm4-400x640").length() > 0);
		} finally {
			Backend.chunked = false;
		}
	}
}
