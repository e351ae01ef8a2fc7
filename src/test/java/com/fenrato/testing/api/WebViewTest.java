/*
 * Robolectric tests for the WebView wrapper's JavaScript bridge and its setup. evaluateJavascript
 * is expected to evaluate a request script in the native WebView and wait for a JSON answer
 * carrying the same request id. answerFromBrowser plays that answering side on a background
 * thread: it polls the shadow for the request script, reads the id out of it, and replies through
 * JavascriptCallbacks.returnValue. The other tests check how scripts are quoted, how undefined
 * values and script errors come back, that other views are rejected, and that prepareWebView
 * enables JavaScript and registers the callbacks.
 */
package com.fenrato.testing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.SystemUtils;
import com.fenrato.testing.api.query.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewTest {
	private final DependencyProvider provider = new DependencyProvider();
	private Activity activity;
	private android.webkit.WebView nativeWebView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		nativeWebView = new android.webkit.WebView(activity);
		activity.setContentView(nativeWebView);
	}

	private WebView wrapperFor(View view) {
		// Builds the wrapper from a query that locates the given view, the same path a real lookup
		// would take.
		return WebView.createWithFindable(provider, provider.get(QueryBuilder.class).buildQueryForView(view));
	}

	/** Plays the browser: waits for the request script, then answers it with the given JSON fields. */
	private void answerFromBrowser(final String fields) {
		final ShadowWebView shadow = shadowOf(nativeWebView);
		Thread browser = new Thread(() -> {
			// The thread gives up after 5 seconds without answering, so a script that is never
			// sent leaves the waiting call unanswered.
			long end = System.currentTimeMillis() + 5000;
			String script;
			// Polls every 5 ms until the last evaluated script is a request call. Earlier or
			// unrelated scripts are skipped.
			while ((script = shadow.getLastEvaluatedJavascript()) == null || !script.startsWith("_tsLib.executeRequest('")) {
				if (System.currentTimeMillis() > end) {
					return;
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
			// The request id is the text between the first two single quotes. For
			// "_tsLib.executeRequest('abc', ...)" this gives "abc".
			String key = script.split("'")[1];
			// With fields "\"responseValue\": 42" the reply is {"requestId": "abc",
			// "responseValue": 42}. Empty fields give {"requestId": "abc"} alone.
			new WebViewBase.JavascriptCallbacks().returnValue("{\"requestId\": \"" + key + "\"" + (fields.isEmpty() ? "" : ", " + fields) + "}");
		});
		// As a daemon thread, a poller that never finds its script does not keep the JVM running
		// after the tests.
		browser.setDaemon(true);
		browser.start();
	}

	@Test
	public void evaluateJavascriptReturnsTheBrowsersValue() throws Exception {
		answerFromBrowser("\"responseValue\": 42");
		assertEquals("42", wrapperFor(nativeWebView).evaluateJavascript("6 * 7"));
	}

	@Test
	public void scriptWithLineBreaksIsSentAsOneStringLiteral() throws Exception {
		answerFromBrowser("\"responseValue\": 42");
		assertEquals("42", wrapperFor(nativeWebView).evaluateJavascript("var a = 6;\r\nvar b = 7;\na * b"));
		String script = shadowOf(nativeWebView).getLastEvaluatedJavascript();
		// The CR and LF characters must reach the browser as \r and \n escapes inside one
		// single-quoted literal that closes the call with "');".
		assertTrue(script, script.endsWith("'var a = 6;\\r\\nvar b = 7;\\na * b');"));
	}

	@Test
	public void undefinedScriptValueIsNoException() throws Exception {
		// JSON.stringify leaves out an undefined responseValue, as for a function without a return value.
		answerFromBrowser("");
		// A reply without responseValue comes back as null rather than as an error.
		assertNull(wrapperFor(nativeWebView).evaluateJavascript("console.log('x')"));
	}

	@Test
	public void scriptErrorBecomesJavascriptException() {
		answerFromBrowser("\"error\": \"ReferenceError: x is not defined\"");
		// The error field of the reply becomes the exception message unchanged.
		JavascriptException e = assertThrows(JavascriptException.class, () -> wrapperFor(nativeWebView).evaluateJavascript("x"));
		assertEquals("ReferenceError: x is not defined", e.getMessage());
	}

	@Test
	public void viewThatIsNoWebViewIsUnsupported() {
		TextView text = new TextView(activity);
		activity.setContentView(text);
		// The query finds a TextView, so evaluation is refused before any script is sent.
		assertThrows(UnsupportedControlException.class, () -> wrapperFor(text).evaluateJavascript("1"));
	}

	@Test
	public void prepareWebViewTurnsJavascriptOn() {
		WebView.prepareWebView(provider, nativeWebView);
		assertTrue(nativeWebView.getSettings().getJavaScriptEnabled());
		// At the default API level, preparing registers no interface named _tsCallbacks.
		assertNull(shadowOf(nativeWebView).getJavascriptInterface("_tsCallbacks"));
	}

	@Test
	public void prepareWebViewOnApi18InjectsCallbacksWhenThePageFinishes() {
		// Provider that answers every request except SystemUtils normally, and reports API level
		// 18 for SystemUtils.
		DependencyProvider api18 = new DependencyProvider() {
			@Override
			public <T> T getSingleton(Class<T> type) {
				return type == SystemUtils.class ? type.cast(new SystemUtils() {
					@Override
					public int getAPILevel() {
						return 18;
					}
				}) : super.getSingleton(type);
			}
		};
		nativeWebView.loadUrl("https://example.com/");
		WebView.prepareWebView(api18, nativeWebView);
		// On API 18 nothing of the callbacks type is registered while the page is still loading.
		assertFalse(shadowOf(nativeWebView).getJavascriptInterface("_tsCallbacks") instanceof WebViewBase.JavascriptCallbacks);

		// Finishing the page through the client that prepareWebView installed is what triggers the
		// callbacks injection.
		shadowOf(nativeWebView).getWebViewClient().onPageFinished(nativeWebView, "https://example.com/");
		assertTrue(shadowOf(nativeWebView).getJavascriptInterface("_tsCallbacks") instanceof WebViewBase.JavascriptCallbacks);
	}
}
