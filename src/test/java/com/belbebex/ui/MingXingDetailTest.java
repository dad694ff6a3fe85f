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

import stub.backend.StubRunner;

/** MingXingDetail (older star picture screen), started with its middleImgUrl (J34). */
@RunWith(StubRunner.class)
public class MingXingDetailTest {

	@Test
	public void showsThePictureAndSavesItToTheCache() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("middleImgUrl", "http://image.media-portal.example/img/resm3-400x640.png");
		MingXingDetail activity = Robolectric.buildActivity(MingXingDetail.class, intent).setup().get();

		ImageView image = (ImageView) activity.findViewById(R.id.mingxingdetail_imageview);
		assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("执行异步下载", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "lschina/cache/mingxing/esm3-400x640.png");
		assertTrue(saved.length() > 0);
		assertTrue(activity.isFinishing());
	}
}
