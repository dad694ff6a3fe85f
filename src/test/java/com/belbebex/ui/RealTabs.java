package com.belbebex.ui;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup and TabHost fake the tabs (a bare TabHost, no
 * child activities); these empty shadows take their place so that the framework's real tab code runs.
 */
public final class RealTabs {
	/**
	 * Only holds the nested shadows; it is never instantiated.
	 */
	private RealTabs() {
	}

	/**
	 * Extends ShadowActivity and adds nothing, so the real TabActivity code runs under the plain
	 * activity shadow.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Returns false for every intent, so no started intent is ever handled as an SDK-sandbox
	 * activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
			return false;
		}
	}
}
