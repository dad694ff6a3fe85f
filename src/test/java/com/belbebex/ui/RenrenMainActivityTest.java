/*
 * Builds the Renren demo MainActivity through Robolectric, fills a RoboMenu from its options menu
 * and checks the title of the menu_settings item.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.example.renrenlogin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import stub.backend.StubRunner;

/** The Renren demo screen's options menu is its own menu resource. */
@RunWith(StubRunner.class)
public class RenrenMainActivityTest {

	@Test
	public void optionsMenuHoldsTheSettingsItem() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Menu menu = new RoboMenu(activity);
		// onCreateOptionsMenu has to return true, or the menu would not be shown.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.menu_settings).getTitle().toString());
	}
}
