package com.fenrato.testing.api;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.ReflectionUtils;
import com.fenrato.testing.SystemUtils;
import com.fenrato.testing.ThreadUtils;
import com.fenrato.testing.api.query.Query;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebView extends WebViewBase {
	private static final String TAG = "TSApi-WebView";
	/**
	 * While false, logd writes nothing.
	 */
	private static final boolean LOCAL_LOGD = false;
	private static final Object sLock = new Object();
	
	/**
	 * Fixes the provider so callers need only supply a query.
	 */
	static class BuilderImpl implements Builder {
		private DependencyProvider mDependencyProvider;
		public BuilderImpl(DependencyProvider dependencyProvider) {
			mDependencyProvider = dependencyProvider;
		}
		@Override
		public WebView createWithFindable(Query query) {
			return WebView.createWithFindable(mDependencyProvider, query);
		}
	}
	
	@SuppressWarnings("unused")
	private static void logd(String message) {
		if (LOCAL_LOGD) {
			Log.d(TAG, message);
		}
	}
	
	private static void logw(String message) {
		Log.w(TAG, message);
	}
	
	private static void logw(String message, Throwable t) {
		Log.d(TAG, message, t);
	}

	WebView(DependencyProvider dependencyProvider, Query query) {
		super(dependencyProvider, query);
	}
	
	public static WebView createWithFindable(DependencyProvider dependencyProvider, Query query) {
		return new WebView(dependencyProvider, query);
	}
	
	/**
	 * Never returns null: a query that resolves to null or to another view type throws instead.
	 */
	private android.webkit.WebView getNativeControl() throws UnsupportedControlException {
		View control = mQuery.evaluateQuery();
		if (!(control instanceof android.webkit.WebView)) {
			throw new UnsupportedControlException("Target control is not a WebView: " + mQuery.toString(), mQuery);
		}
		return (android.webkit.WebView) control;
	}
	
	/**
	 * This method will evaluate Javascript on the provided
	 * device-side WebView
	 * @param webView
	 * @param script
	 * @param callback, or null if no callback is expected
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void runScript(android.webkit.WebView webView, String script, ValueCallback<String> callback) {
		// Below API 19 evaluateJavascript does not exist, so the script runs through a javascript:
		// URL and the callback is never invoked.
		if (mDependencyProvider.getSingleton(SystemUtils.class).getAPILevel() >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(script, callback);
		} else {
			// Fall back to basic Javascript execution
			webView.loadUrl("javascript:" + script);
		}
	}

	@Override
	protected boolean callJavascriptInBrowser(final String requestId, String toEval) throws UnsupportedControlException {
		ThreadUtils threadUtils = mDependencyProvider.getSingleton(ThreadUtils.class);
		logd("callJavascriptInBrowser() on thread " + Thread.currentThread().getId() + (threadUtils.executingOnUIThread() ? " (UI)" : ""));
		final android.webkit.WebView webView = getNativeControl();
		if (webView == null) {
			logw("Unable to find wrapped WebView by query " + mQuery.toString());
			return false;
		} else {
			logd("Injecting browser-side objects");
			// Queued on the same handler ahead of the request runnable below, so the library and
			// extension scripts reach the WebView before the executeRequest call.
			ensureBrowserSideObjectExists(webView);
			logd("Injected browser-side objects");
		}

		// It is assumed that we are not executing on the UI thread, so we may do our
		// encoding here on the current thread, then invoke the WebView from the UI
		// thread
		// We may not invoke the WebView nor register callbacks until the browser-side
		// code has finished injection, which happens on the UI thread after this
		// requestId already exists in the map
		final String uniqueRequestId = Integer.toString(System.identityHashCode(this)) + "|" + requestId;
		// Registered before the script is queued, so whatever answers for this id can find this
		// wrapper. The identity-hash prefix keeps equal requestIds from two wrappers apart: hash
		// 4711 and id "3" give "4711|3". The lock is the one JavascriptCallbacks reads the map under.
		synchronized (WebViewBase.sLock) {
			sPendingRequests.put(uniqueRequestId, this);
		}
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requestId", uniqueRequestId);
			jsObj.put("toEval", toEval);
		} catch (JSONException e) {
			logw("Error encoding request for browser", e);
			return false;
		}
		// Escape back-slashes, double-quotes, single-quotes and line breaks
		String escapedEval = toEval.replace("\\","\\\\").
				replace("\"", "\\\"")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
		logd("Executing request " + escapedEval);
		// Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
		// again. For toEval a'b and id 4711|3 the script is _tsLib.executeRequest('4711|3',
		// 'a\'b');
		final String script = "_tsLib.executeRequest('" + uniqueRequestId + "', '" + escapedEval + "');";
		runOnUiThread(webView.getHandler(), new Runnable() {
			public void run() {
				// This runnable is running on the UI thread
				runScript(webView, script, new ValueCallback<String>() {
					public void onReceiveValue(String result) {
						// Hand the evaluated result to the Javascript callbacks
						new JavascriptCallbacks().returnValue(result);
					}
				});
			}
		});
		return true;
	}
	
	/**
	 * Runs on every request. Nothing checks whether the scripts are already present, so they are
	 * evaluated again each time.
	 */
	private void ensureBrowserSideObjectExists(final android.webkit.WebView webView) {
		// Running on the UI thread, inject the browser-side utils and extension
		runOnUiThread(webView.getHandler(), new Runnable() {
			@Override
			public void run() {
				logd("Injecting javascript utility lib");
				injectBrowserSideUtils(webView);
				logd("Injected javascipt utility lib. Injecting browser-side extension");
				runScript(webView, getBrowserSideExtension(), null);
				logd("Injected browser-side extension");
			}
		});
	}
	
	/**
	 * Picks the library variant by the same API-19 split that runScript uses.
	 */
	private void injectBrowserSideUtils(android.webkit.WebView webView) {
		SystemUtils systemUtils = mDependencyProvider.getSingleton(SystemUtils.class);
		if (systemUtils.getAPILevel() >= Build.VERSION_CODES.KITKAT) {
			runScript(webView, getBrowserSideUtils44(), null);
		} else {
			runScript(webView, getBrowserSideUtils43(), null);
		}
	}

	/**
	 * Make sure that the WebView's requisite Javascript interface has
	 * been injected, and that the WebView client is emitting callbacks
	 * to confirm that its own Javascript has been injected
	 * @param webView The native {@link android.webkit.WebView} in use
	 */
	public static void prepareWebView(DependencyProvider dependencyProvider, android.webkit.WebView webView) {
		// Throws rather than only logging, since the log line is silent while LOCAL_LOGD is false.
		if (webView == null) {
			logd("Cannot prepare null WebView");
			throw new NullPointerException("webView may not be null");
		}

		// Make sure WebView has Javascript enabled
		WebSettings settings = webView.getSettings();
		// Turns JavaScript on in the app's own settings; it is never turned back off.
		if (!settings.getJavaScriptEnabled()) {
			settings.setJavaScriptEnabled(true);
		}

		// Only API 18 and below need the proxied WebViewClient and injected interface
        if (dependencyProvider.getSingleton(SystemUtils.class).getAPILevel() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // API 18 is the last level without evaluateJavascript, so only there is the
            // _tsCallbacks interface injected and the client proxied.
            prepareWebView43(dependencyProvider, webView);
        }
	}

	/**
	 * This flag only prevents us from injecting the JavascriptInterface into the
	 * WebView once.  The injected interface is still only usable if the page
	 * currently running is the one that handled the injection from the corresponding
	 * PageFinished event
	 */
	private static final WeakHashMap<android.webkit.WebView, Object> sInjectedWebViews = new WeakHashMap<android.webkit.WebView,Object>();
	
	/**
	 * Holds FALSE from onPageStarted until a finish after injection sets TRUE. Keys are weak, so
	 * entries do not keep views alive.
	 */
	private static final WeakHashMap<android.webkit.WebView, Boolean> sWebViewsReady = new WeakHashMap<android.webkit.WebView, Boolean>();
	
	private static void prepareWebView43(final DependencyProvider dependencyProvider, final android.webkit.WebView webView) {
		logd("prepareWebView called for WebView " + webView);
		WebViewClient appWebViewClient = null;
		// Null when the client cannot be read by reflection. A plain WebViewClient then stands in
		// and takes the android.webkit.WebViewClient branch below.
		Object wvc = findWebViewClient(dependencyProvider, webView);
		if (wvc == null) {
			wvc = new WebViewClient();
		}
		String wvcClassName = wvc.getClass().getName();
		Log.d(TAG, wvcClassName);
		WebViewClient proxiedWebViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url,
					Bitmap favicon) {
				logd("PageStarted url=" + url);
				logd("Marking WebView " + webView.toString() + " unready");
				synchronized (sWebViewsReady) {
					sWebViewsReady.put(webView, Boolean.FALSE);
				}
			}
			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				logd("PageFinished url=" + url);
				boolean needsInjection = true;
				synchronized (sInjectedWebViews) {
					// This check will prevent duplicate injection attempts
					if (sInjectedWebViews.containsKey(webView)) {
						logd("Javascript interface already injected into this WebView");
						needsInjection = false;
					}
				}
				// A first finish only injects and reloads. Ready is set by the finish of that
				// reload, because an object added with addJavascriptInterface is visible only to
				// pages loaded afterwards.
				if (needsInjection) {
					logd("Injecting Javascript interface from PageFinished callback");
					injectJavascriptInterface(webView, true);
				} else {
					logd("Marking WebView " + webView.toString() + " ready");
					synchronized (sWebViewsReady) {
						sWebViewsReady.put(webView, Boolean.TRUE);
					}
				}
			}
		};
		if (wvcClassName.equals("org.apache.cordova.IceCreamCordovaWebViewClient")) {
			appWebViewClient = loadWebViewClientForCordovaV3(wvc, "cordova.TSIceCreamCordovaWebViewClient", proxiedWebViewClient);
			webView.setWebViewClient(appWebViewClient);
		} else if (wvcClassName.equals("org.apache.cordova.CordovaWebViewClient")) {
			appWebViewClient = loadWebViewClientForCordovaV3(wvc, "cordova.TSCordovaWebViewClient", proxiedWebViewClient);
			webView.setWebViewClient(appWebViewClient);
		} else if (wvcClassName.equals("org.apache.cordova.engine.SystemWebViewClient")) {
			appWebViewClient = loadWebViewClientForCordovaV4(wvc, proxiedWebViewClient);
			webView.setWebViewClient(appWebViewClient);
		} else if (wvcClassName.equals("android.webkit.WebViewClient")) {
			appWebViewClient = proxiedWebViewClient;
			webView.setWebViewClient(appWebViewClient);
		} else {
			Log.w(TAG, String.format("Unexpected class %s found.", wvcClassName));
			appWebViewClient = proxiedWebViewClient;
			webView.setWebViewClient(appWebViewClient);
		}

		logd("After installing WebViewClient, progress is " + webView.getProgress());
		// The page will not load again if it has already reached 100%
		boolean onFinishedAlreadyFired = webView.getProgress() == 100;
		// At progress 100 the current page will not fire onPageFinished again, so the view is
		// marked ready here.
		if (onFinishedAlreadyFired) {
			sWebViewsReady.put(webView, Boolean.TRUE);
		}

		/**
		 * The page is still technically loading because it does not
		 * return on its own until our Javascript
		 * marshaller is called.  But it does tell us how much of it
		 * is done
		 */
		boolean needsInjection = false;
		synchronized (sLock) {
			if (!sInjectedWebViews.containsKey(webView)) {
				logd("Have not yet injected Javascript interface into " + webView);
				needsInjection = true;
			} else {
				logd("Have already injected Javascript interface into " + webView);
			}
		}
		// The page is only reloaded, so the interface gets registered,
		// if the WebView has a URL
		final boolean reloadPage = webView.getUrl() != null;
		if (needsInjection && onFinishedAlreadyFired) {
			injectJavascriptInterface(webView, reloadPage);
		}
		// If onPageFinished was not yet called, the next page to finish loading
		// will detect that we have not yet injected the JS interface, and will
		// inject it from its own onPageFinished()
	}

	/**
	 * Returns the existing client if any reflective step fails, after printing the stack trace, so
	 * the app's own client stays installed.
	 */
	private static WebViewClient loadWebViewClientForCordovaV3(Object existingWebViewClient, String webViewClientClassName, WebViewClient injectedClient) {
		WebViewClient webViewClient = null;
		try {
			ClassLoader loader=WebView.class.getClassLoader();
			Class<?> webViewClientClass=loader.loadClass(webViewClientClassName);
			Class<?> parentClass;
			if (webViewClientClassName.equals("cordova.TSIceCreamCordovaWebViewClient")) {
				// getDeclaredField sees only fields declared on that exact class, so it must be
				// called on the class that declares cordova and appView. That class is two levels
				// up for the IceCream variant and one level up otherwise.
				parentClass = webViewClientClass.getSuperclass().getSuperclass();
			} else {
				parentClass = webViewClientClass.getSuperclass();
			}

			Field cordova = parentClass.getDeclaredField("cordova");
			cordova.setAccessible(true);
			Object cordovaObj = cordova.get(existingWebViewClient);

			Field appView = parentClass.getDeclaredField("appView");
			appView.setAccessible(true);
			Object appViewObj = appView.get(existingWebViewClient);

			Class<?> clsCordovaInterface = Class.forName("org.apache.cordova.CordovaInterface");
			Class<?> clsCordovaWebView = Class.forName("org.apache.cordova.CordovaWebView");

			// The replacement is built from the existing client's cordova and appView, so it is
			// attached to the same Cordova objects. The proxy is then placed in its
			// injectedWebViewClient field.
			Object localAppWebViewClient = webViewClientClass.getConstructor(clsCordovaInterface, clsCordovaWebView).newInstance(cordovaObj, appViewObj);

			Field injectedWebViewClient = webViewClientClass.getDeclaredField("injectedWebViewClient");
			injectedWebViewClient.setAccessible(true);
			injectedWebViewClient.set(localAppWebViewClient, injectedClient);

			webViewClient = (WebViewClient) localAppWebViewClient;
		} catch (Exception e) {
			e.printStackTrace();
			webViewClient = (WebViewClient) existingWebViewClient;
		}
		return webViewClient;
	}

	private static WebViewClient loadWebViewClientForCordovaV4(Object existingWebViewClient, WebViewClient injectedClient) {
		WebViewClient webViewClient = null;
		try {
			ClassLoader loader=WebView.class.getClassLoader();
			String webViewClientClassName = "cordova.TSSystemWebViewClient";
			Class<?> webViewClientClass=loader.loadClass(webViewClientClassName);

			Field parentEngine = webViewClientClass.getSuperclass().getDeclaredField("parentEngine");
			parentEngine.setAccessible(true);
			Object parentEngineObj = parentEngine.get(existingWebViewClient);

			Class<?> clsSystemWebViewEngine = Class.forName("org.apache.cordova.engine.SystemWebViewEngine");

			Object localAppWebViewClient = webViewClientClass.getConstructor(clsSystemWebViewEngine).newInstance(parentEngineObj);

			Field injectedWebViewClient = webViewClientClass.getDeclaredField("injectedWebViewClient");
			injectedWebViewClient.setAccessible(true);
			injectedWebViewClient.set(localAppWebViewClient, injectedClient);

			webViewClient = (WebViewClient) localAppWebViewClient;
		} catch (Exception e) {
			e.printStackTrace();
			webViewClient = (WebViewClient) existingWebViewClient;
		}
		return webViewClient;
	}

	/**
	 * Each API range keeps the client in a different place: in the provider from Jelly Bean,
	 * behind a getWebViewClient method from Ice Cream Sandwich, and in the private CallbackProxy
	 * before that. Only checked reflection exceptions are caught, and they yield null.
	 */
	private static Object findWebViewClient(DependencyProvider dependencyProvider, android.webkit.WebView webView) {
		SystemUtils systemUtils = dependencyProvider.getSingleton(SystemUtils.class);
		int apiLevel = systemUtils.getAPILevel();
		ReflectionUtils reflectionUtils = dependencyProvider.getSingleton(ReflectionUtils.class);
		
		// For non-Apache based frameworks (e.g. Phonegap, Titanium, special Android WebView extensions)
		// the class of the WebViewClient will most likely be android.webkit.WebViewClient or whatever
		// the app uses to extend it.  For Apache-based frameworks that extended the android.webkit.WebViewClient
		// (e.g. Apache Cordova prior to version 3.5), no extra work is necessary. However, more recent
		// versions of Cordova have a separate android.org.apache.CordovaWebViewClient that is unrelated
		// to android.webkit.WebViewClient.  The runtime does not honor inheritance from a framework class
		// and the framework class itself, so proxying this to call down the chain requires a little work.
		try {
			if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
				Method m_getWebViewProvider = reflectionUtils.getMethod(webView.getClass(), "getWebViewProvider");
				Object webViewProvider = m_getWebViewProvider.invoke(webView);
				Method m_getWebViewClient = reflectionUtils.getMethod(webViewProvider.getClass(), "getWebViewClient");
				return m_getWebViewClient.invoke(webViewProvider);
			} else if (apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Method m_getWebViewClient = reflectionUtils.getMethod(webView.getClass(), "getWebViewClient");
				return m_getWebViewClient.invoke(webView);
			} else {
				Field f_mCallbackProxy = reflectionUtils.getDeclaredField(android.webkit.WebView.class, "mCallbackProxy");
				f_mCallbackProxy.setAccessible(true);
				Object callbackProxy = f_mCallbackProxy.get(webView);
				Class<?> pCallbackProxy = reflectionUtils.getClassWithName("android.webkit.CallbackProxy");
				Field f_mWebViewClient = reflectionUtils.getDeclaredField(pCallbackProxy, "mWebViewClient");
				f_mWebViewClient.setAccessible(true);
				return f_mWebViewClient.get(callbackProxy);
			}
		} catch (InvocationTargetException e) {
			logw("InvocationTargetException installing WebViewClient", e);
		} catch (NoSuchMethodException e) {
			logw("NoSuchMethodException installing WebViewClient", e);
		} catch (IllegalAccessException e) {
			logw("IllegalAccessException installing WebViewClient", e);
		} catch (NoSuchFieldException e) {
			logw("NoSuchFieldException installing WebViewClient", e);
		} catch (ClassNotFoundException e) {
			logw("ClassNotFoundException installing WebViewClient", e);
		}
		return null;
	}

	private static void injectJavascriptInterface(android.webkit.WebView webView, boolean reloadPage) {
		logd("Injecting Javascript interface");
		// Create callbacks and register them with the JavascriptInterface
		// Record which WebView currently has the interface
		JavascriptCallbacks callbacks = new JavascriptCallbacks();
		// Exposed to page scripts as window._tsCallbacks. Pages already loaded do not see it until
		// the reload below.
		webView.addJavascriptInterface(callbacks, "_tsCallbacks");
		synchronized (sInjectedWebViews) {
			// Used as a weak set: the value is always null, and entries go away once the WebView
			// is collected.
			sInjectedWebViews.put(webView, null);
		}
		// A null URL with reloadPage true comes only from onPageFinished, since prepareWebView43
		// asks for a reload only when the URL is non-null. In that case an empty HTML document is
		// loaded.
		String currentUrl = webView.getUrl();
		if (reloadPage) {
			// Reload the page, using either loadData or loadURL, depending
			// on whether the page "has been loaded", per webkit
			if (currentUrl == null) {
				logd("Loading empty page");
				webView.loadData("", "text/html", null);
			} else {
				logd("Loading " + currentUrl);
				webView.loadUrl(currentUrl);
			}
		}
	}
	public interface Builder {
		WebView createWithFindable(Query query);
	}
}
