/*
 * Starts each web-view screen directly with Robolectric and checks through ShadowWebView which URL
 * it loads and what its buttons and WebViewClient do. The url helper builds the explicit Intent,
 * with the url extra that the ad and shop screens read. The privacy and suggestion screens take no
 * extra and may load their page after setup returns, so those tests poll with Await.
 * UiThreadWebView is installed for one test so that any loadUrl call made off the main looper
 * throws.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import stub.backend.StubRunner;

/** The web screens of other versions, started directly with their extras. */
@RunWith(StubRunner.class)
public class OtherWebViewsTest {

	/**
	 * Sets the component by package and class name, so no Context is needed to build the Intent.
	 */
	private static Intent url(Class<?> screen, String url) {
		return new Intent().setClassName("com.belbebex.ui", screen.getName()).putExtra("url", url);
	}

	@Test
	public void adWebViewLoadsItsUrl() {
		Activity activity = Robolectric.buildActivity(AdWebView.class, url(AdWebView.class, "http://www.shop.example/ad/1")).setup().get();
		assertEquals("http://www.shop.example/ad/1", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void adWebViewaButtonsStepBackAndForwardAndClose() {
		AdWebViewa activity = Robolectric.buildActivity(AdWebViewa.class, url(AdWebViewa.class, "http://www.shop.example/ad/2")).setup().get();
		// wv is the screen's own WebView field, read directly.
		ShadowWebView web = shadowOf(activity.wv);
		assertEquals("http://www.shop.example/ad/2", web.getLastLoadedUrl());
		// Two history entries give previous and next something to step through. The test counts
		// the calls, not the resulting position.
		web.pushEntryToHistory("http://www.shop.example/ad/2");
		web.pushEntryToHistory("http://www.shop.example/ad/3");

		activity.findViewById(R.id.previous_btn).performClick();
		activity.findViewById(R.id.next_btn).performClick();
		activity.findViewById(R.id.refresh_btn).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(1, web.getGoForwardInvocations());
		assertEquals(1, web.getReloadInvocations());

		// The title's left button finishes the screen.
		activity.findViewById(R.id.taobaotitle_bt_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void taobaoWebViewLoadsItsUrlAndShowsTheErrorPageOnAFailedLoad() {
		Activity activity = Robolectric.buildActivity(TaobaoWebView.class, url(TaobaoWebView.class, "http://www.shop.example/item/7")).setup().get();
		// This screen's WebView has no id to find; it is the first child of webview_linear.
		WebView web = (WebView) ((LinearLayout) activity.findViewById(R.id.webview_linear)).getChildAt(0);
		assertEquals("http://www.shop.example/item/7", shadowOf(web).getLastLoadedUrl());

		// Simulates a failed load through the screen's WebViewClient, which answers by loading the
		// bundled error.html asset.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://www.shop.example/item/7");
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void taobaoWebViewALoadsItsPrivacyPage() {
		Activity activity = Robolectric.buildActivity(TaobaoWebViewA.class).setup().get();
		assertEquals("http://wap.portal.example/about/private.jsp", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void declarationScreensLoadTheirPrivacyPages() throws Exception {
		Activity declare = Robolectric.buildActivity(DeclareWebView.class).setup().get();
		Activity older = Robolectric.buildActivity(declare_webview.class).setup().get();
		ShadowWebView a = shadowOf((WebView) declare.findViewById(R.id.wv));
		ShadowWebView b = shadowOf((WebView) older.findViewById(R.id.wv));
		// Both screens may load their page after setup returns, so the test waits until each has a
		// URL.
		Await.until("both pages requested", () -> a.getLastLoadedUrl() != null && b.getLastLoadedUrl() != null);
		assertEquals("http://wap.apphub.example/about/private.jsp", a.getLastLoadedUrl());
		assertEquals("http://wap.appservice.example/about/private.jsp", b.getLastLoadedUrl());
	}

	/** The platform's WebView takes calls on its UI thread only and throws on any other, as this does. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		/**
		 * Only loadUrl is overridden; every other WebView method keeps ShadowWebView's behaviour.
		 */
		@Implementation
		protected void loadUrl(String url) {
			// A call from any thread other than the main looper's throws before it reaches the
			// shadow.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
			super.loadUrl(url);
		}
	}

	/**
	 * Config applies the strict shadow to this test only, so a screen that loads its page or a
	 * link off the main looper fails here with the exception.
	 */
	@Test
	@Config(shadows = UiThreadWebView.class)
	public void declarationAndSuggestionPagesAndTheirLinksLoadOnTheUiThread() throws Exception {
		ShadowWebView a = shadowOf((WebView) Robolectric.buildActivity(DeclareWebView.class).setup().get().findViewById(R.id.wv));
		WebView older = Robolectric.buildActivity(declare_webview.class).setup().get().findViewById(R.id.wv);
		WebView evaluate = Robolectric.buildActivity(EvaluateWebView.class).setup().get().findViewById(R.id.wv);
		Await.until("the pages", () -> a.getLastLoadedUrl() != null && shadowOf(older).getLastLoadedUrl() != null && shadowOf(evaluate).getLastLoadedUrl() != null);
		// Link clicks are simulated by calling shouldOverrideUrlLoading directly. The wait shows
		// that each client loads the link into its own WebView.
		shadowOf(older).getWebViewClient().shouldOverrideUrlLoading(older, "http://wap.appservice.example/about/terms.jsp");
		shadowOf(evaluate).getWebViewClient().shouldOverrideUrlLoading(evaluate, "http://wap.suggestions.example/suggestion/list.xhtml");
		Await.until("the links", () -> "http://wap.appservice.example/about/terms.jsp".equals(shadowOf(older).getLastLoadedUrl())
				&& "http://wap.suggestions.example/suggestion/list.xhtml".equals(shadowOf(evaluate).getLastLoadedUrl()));
	}
}
