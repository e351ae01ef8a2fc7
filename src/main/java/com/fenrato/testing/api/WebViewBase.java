/*
 * Lets Java code run JavaScript in a web page and wait for its result as if the call were
 * synchronous. evaluateJavascript registers a PendingRequestInfo under a fresh numeric id, passes
 * the script to the callJavascriptInBrowser hook, and blocks on a latch for up to
 * JAVASCRIPT_EVALUATION_TIMEOUT ms. JavascriptCallbacks.returnValue parses the JSON reply sent
 * from the page, finds the owning WebViewBase in the static sPendingRequests map by a wrapper key,
 * and calls returnJavascriptValue or throwJavascriptException, which remove the request, store its
 * outcome and release the latch. The getBrowserSide methods return script text to inject into the
 * page, and runOnUiThread runs work on the UI thread while the caller waits.
 */
package com.fenrato.testing.api;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.ThreadUtils;
import com.fenrato.testing.api.automation.WebAutomation;
import com.fenrato.testing.api.query.Query;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two levels of bookkeeping: each instance tracks its own requests by integer id in
 * mRequestInfos, while the static sPendingRequests map, shared by every instance, lets the single
 * static callback class route a reply to the instance that issued it.
 */
public class WebViewBase implements WebAutomation.WebViewWrapper {
    /**
     * Milliseconds evaluateJavascript waits on its latch, that is 3 seconds, before giving up and
     * returning an empty string.
     */
    protected static final int JAVASCRIPT_EVALUATION_TIMEOUT = 3000;
    /**
     * Maps a wrapper key to the instance awaiting the reply. The key's second '|'-separated part
     * is the request id, so a key like "w|7" routes to request 7 of the mapped instance. Read
     * under sLock by JavascriptCallbacks.returnValue.
     */
    protected static final HashMap<String, WebViewBase> sPendingRequests = new HashMap<String, WebViewBase>();
    /**
     * Static lock for sPendingRequests, shared by all instances; distinct from the per-instance
     * mLock that guards mRequestInfos.
     */
    protected static final Object sLock = new Object();
    /**
     * Compile-time false, so logd never writes; only logw output reaches the log.
     */
    private static final boolean LOCAL_LOGD = false;
    private static final String TAG = "TSApi-WebViewBase";

    /**
     * Source of the ThreadUtils singleton used to tell whether the current thread is the UI
     * thread.
     */
    final protected DependencyProvider mDependencyProvider;
    protected Query mQuery;
    // Request identifiers are increased monotonically
    protected AtomicInteger mRequestId = new AtomicInteger(1);
    /**
     * Pending requests of this instance, keyed by the id from mRequestId. An entry lives from just
     * before the script is sent until the first callback for that id removes it; it is a plain
     * HashMap, hence every access goes through mLock.
     */
    protected HashMap<Integer, PendingRequestInfo> mRequestInfos = new HashMap<Integer, PendingRequestInfo>();
    // Guards every access to mRequestInfos: requests are added on the caller's thread and removed
    // on the browser's.
    private final Object mLock = new Object();

    /**
     * Protected, so instances are made through subclasses; the dependency provider must not be
     * null, since evaluateJavascript and runOnUiThread call it without a check.
     */
    protected WebViewBase(DependencyProvider dependencyProvider, Query query) {
        mDependencyProvider = dependencyProvider;
        mQuery = query;
    }

    /**
     * Blocks the calling thread until the page reports back. Returns the reported value or an
     * empty string on timeout, or throws the JavascriptException stored by
     * throwJavascriptException, so script errors surface on the caller's thread.
     */
    @Override
    public String evaluateJavascript(String toEval) throws JavascriptException, UnsupportedControlException {
        // The thread check only changes which debug line is logged; both paths run the same code
        // below.
        ThreadUtils threadUtils = mDependencyProvider.getSingleton(ThreadUtils.class);
        if (threadUtils.executingOnUIThread()) {
            logd("callJavascript() called from UI thread");
        } else {
            logd("callJavascript() called from background thread");
        }

        // One count is enough: only one of returnJavascriptValue or throwJavascriptException
        // releases a given request, since whichever runs first removes it from the map.
        CountDownLatch latch = new CountDownLatch(1);
        // getAndIncrement hands out the old value, so the first request gets 1, the next 2, and
        // concurrent callers on different threads never share an id.
        int requestId = mRequestId.getAndIncrement();
        PendingRequestInfo requestInfo = new PendingRequestInfo();
        requestInfo.latch = latch;
        // The entry must be registered before the script is sent: a reply can arrive on another
        // thread before callJavascriptInBrowser returns, and retrievePendingRequestInfo would then
        // find nothing and drop it, leaving this call to time out.
        synchronized (mLock) {
            mRequestInfos.put(requestId, requestInfo);
        }

        // The id travels to the page as a decimal string, for example 5 becomes "5", and comes
        // back to be parsed with Integer.parseInt. The boolean result is not checked; when no
        // strategy runs (the base hook returns false) nothing releases the latch and the wait ends
        // by timeout.
        callJavascriptInBrowser(Integer.toString(requestId), toEval);

        // Wait on latch for outcome of javascript eval: either successful eval or exception thrown
        // Errors thrown in JavaScript are handled by the completion callbacks, not by exceptions on the UI thread.
        try {
            if (!latch.await(JAVASCRIPT_EVALUATION_TIMEOUT, TimeUnit.MILLISECONDS)) {
                // Timeout expired
                logw("Timed out attempting to evaluate Javascript: "+toEval);
                // On timeout an empty string is returned rather than throwing.
                return "";
            }
        } catch (InterruptedException e) {
            // After an interrupt the method does not return early; it falls through to the checks
            // below, and if no callback has run yet the exception is null and the method returns a
            // null responseValue.
            logw("Thread interrupted while waiting for response from browser");
        }

        // If no exception was thrown, return the value delivered by the browser callback.
        // If an exception was thrown, capture it and throw it from this thread instead of
        // the UI thread so that the caller receives it.
        if (requestInfo.exception != null) {
            throw requestInfo.exception;
        }
        // The callback writes responseValue or exception before countDown, and CountDownLatch
        // makes those writes visible after await returns, so the plain fields need no extra
        // locking.
        return requestInfo.responseValue;
    }

    /**
     * Implements JavaScript execution and value transfer strategy from Java to JavaScript.
     * @return true on success, false if no suitable strategy is available. The base
     * implementation always returns false.
     */
    protected boolean callJavascriptInBrowser(String requestId, String toEval)
            throws UnsupportedControlException {
        return false;
    }

    /**
     * Package-private completion path for a successful evaluation, called from
     * JavascriptCallbacks.returnValue with the bare request id. The value is stored before
     * countDown so the waiting thread sees it.
     */
    void returnJavascriptValue(String requestId, String responseValue) {
        logd("Request " + requestId + " returned value " + responseValue);
        // Parsing a non-numeric id throws NumberFormatException here. Retrieval also removes the
        // entry, so a duplicate reply for the same id finds nothing.
        PendingRequestInfo requestInfo = retrievePendingRequestInfo(Integer.parseInt(requestId));
        if (requestInfo == null) {
            // Reached for duplicate or unknown ids; the reply is only logged and no waiter is
            // released.
            logw("Unable to find request info matching request id " + requestId);
        } else {
            requestInfo.responseValue = responseValue;
            // Notify the requesting thread that the result is ready and it can continue
            requestInfo.latch.countDown();
        }
    }

    /**
     * Error counterpart of returnJavascriptValue: instead of a value it records a
     * JavascriptException built from the page's error text, such as the err.toString() produced by
     * the injected scripts, and releases the waiter, which then rethrows it.
     */
    void throwJavascriptException(String requestId, String errorMessage) {
        logd("throwJavascriptException(" + requestId + ", " + errorMessage + ")");
        PendingRequestInfo requestInfo = retrievePendingRequestInfo(Integer.parseInt(requestId));
        if (requestInfo == null) {
            logw("Unable to find request info matching request id " + requestId);
        } else {
            // Remember exception from evaluating JavaScript so it may be thrown on requesting thread, rather than UI thread.
            requestInfo.exception = JavascriptException.createWithMessage(errorMessage);
            // Notify the requesting thread that the result is ready and it can continue
            requestInfo.latch.countDown();
        }
    }

    /**
     * Get and remove run under one lock so that two callbacks racing on the same id cannot both
     * obtain the entry: the second sees null. A missing id returns null and the remove is a no-op.
     */
    private PendingRequestInfo retrievePendingRequestInfo(Integer requestId) {
        synchronized (mLock) {
            PendingRequestInfo requestInfo = mRequestInfos.get(requestId);
            mRequestInfos.remove(requestId);
            return requestInfo;
        }
    }

    /**
     * split takes a regular expression, so '|' is escaped to match literally. For "w|12" the parts
     * are "w" and "12", and "12" is returned; a key without '|' has no element 1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String requestIdFromWrapperKey(String wrapperKey) {
        return wrapperKey.split("\\|")[1];
    }

    /**
     * Callers still build the message string even though nothing is logged while LOCAL_LOGD is
     * false.
     */
    private static void logd(String message) {
        if (LOCAL_LOGD) {
            Log.d(TAG, message);
        }
    }

    /**
     * Unconditional, unlike logd, so timeouts and missing requests are always reported.
     */
    private static void logw(String message) {
        Log.w(TAG, message);
    }

    /**
     * Overload used for JSON parse failures; passes the throwable so its stack trace is written
     * with the message.
     */
    private static void logw(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }

    /**
     * Per-request rendezvous between the waiting thread and the callback thread. At most one of
     * responseValue and exception is set, and only by the callback that also counts down latch.
     */
    protected static class PendingRequestInfo {
        CountDownLatch latch;
        String responseValue;
        JavascriptException exception;
    }

    /**
     * Static and stateless, so one instance can serve replies for every WebViewBase through
     * sPendingRequests. The script from getBrowserSideUtils43 calls _tsCallbacks.returnValue with
     * the JSON shape parsed here.
     */
    public static class JavascriptCallbacks {
        /**
         * Receives a JSON string from the page. For {"requestId":"w|3","responseValue":"42"} it
         * finds the instance stored under "w|3", extracts request id "3" and calls
         * returnJavascriptValue("3", "42"); with an "error" field instead, it calls
         * throwJavascriptException. The result reaches the waiter through the latch, not through
         * this method's return.
         */
        @JavascriptInterface
        public String returnValue(String encodedResponse) {
            logd("returnValue: '" + encodedResponse + "'");
            try {
                // Malformed JSON or a missing requestId throws JSONException, which is caught
                // below; the request is then never released and evaluateJavascript ends by
                // timeout.
                JSONObject response = new JSONObject(encodedResponse);
                String wrapperKey = response.getString("requestId");
                WebViewBase wrapper;
                // Only the lookup is locked; the reply is delivered outside sLock, where the
                // instance's own mLock takes over.
                synchronized (sLock) {
                    wrapper = sPendingRequests.get(wrapperKey);
                }
                if (wrapper == null) {
                    // An unknown wrapper key is logged and the reply is dropped.
                    logw("Unable to find requesting WebView by id" + wrapperKey);
                } else {
                    String requestId = requestIdFromWrapperKey(wrapperKey);
                    // Read before the error check so the success branch can use it; optString also
                    // converts non-string JSON values, so a number 42 arrives as "42".
                    String responseValue = response.optString("responseValue", null);
                    // An "error" field means the script failed and carries the message. A missing
                    // responseValue without one is a script whose value is undefined, returned as null.
                    // optString is used so that a missing field does not raise a JSONException.
                    if (response.has("error")) {
                        String error = response.optString("error", null);
                        wrapper.throwJavascriptException(requestId, error);
                    } else {
                        wrapper.returnJavascriptValue(requestId, responseValue);
                    }
                }
            } catch (JSONException ex) {
                logw("Unable to parse JSON return value", ex);
            }
            // The script in getBrowserSideUtils43 discards what this method returns, so an empty
            // string is returned whatever happened.
            return "";
        }
    }

    /////////////////////////////////////////////
    /// Browser-side scripts
    /////////////////////////////////////////////

    protected String getBrowserSideUtils43() {
        // Defines window._tsLib.executeRequest only if _tsLib is not already present, so injecting
        // the script twice keeps the first definition. executeRequest evals toEval and sends
        // {requestId, responseValue} or, when eval throws, {requestId, error} through
        // _tsCallbacks.returnValue. JSON.stringify omits undefined properties, so a script whose
        // value is undefined yields a message without responseValue, which the callback passes on
        // as null.
        return "if (!window._tsLib) {" +
                        "window._tsLib = {" +
                            "executeRequest: function (requestId, toEval) {" +
                                "try {" +
                                    "var responseValue = eval(toEval);" +
                                    "var response = {requestId: requestId, responseValue: responseValue};" +
                                    "encodedResponse = JSON.stringify(response);" +
                                    "_tsCallbacks.returnValue(encodedResponse);" +
                                "} catch (err) {" +
                                    "encodedResponse = JSON.stringify({requestId: requestId, error: err.toString()});" +
                                    "_tsCallbacks.returnValue(encodedResponse);" +
                                "}" +
                            "}" +
                        "};" +
                    "}";
    }

    protected String getBrowserSideUtils44() {
        // Same guard and eval as getBrowserSideUtils43, but executeRequest returns the response
        // object instead of calling _tsCallbacks, so the outcome comes back as the value of the
        // evaluation itself. The stringify-then-parse round trip leaves only JSON-compatible data,
        // dropping functions and undefined fields, while requestId and error keep the shape the
        // callback path uses.
        return "if (!window._tsLib) {" +
                        "window._tsLib = {" +
                            "executeRequest: function (requestId, toEval) {" +
                                "try {" +
                                    "var responseValue = eval(toEval);" +
                                    "var response = {requestId: requestId, responseValue: responseValue};" +
                                    "encodedResponse = JSON.stringify(response);" +
                                    "return JSON.parse(encodedResponse);" +
                                "} catch (err) {" +
                                    "encodedResponse = JSON.stringify({requestId: requestId, error: err.toString()});" +
                                    "return JSON.parse(encodedResponse);" +
                                "}" +
                            "}" +
                        "};" +
                    "}";
    }

    /**
     * Returns a self-running script that assembles modules by namespace. Factories are registered
     * with getBuildObj(ns)[name]; build walks the manifest in order and calls each factory with an
     * object exposing only the namespaces nsAccess allows, so api factories see common, messaging
     * and api. Order matters: api.utils reads require.api.constants when called, so constants must
     * be built first, while mainAndroid reads executor only when its returned function runs, so it
     * may precede executor. A manifest name with no factory makes build throw.
     */
    protected final String getBrowserSideExtension() {
        // The agent object is assigned on window only if absent, so reinjecting keeps the first
        // one. Its executeMessage runs processMessage, which dispatches msg.cmd through commandMap
        // and returns a fail response for a non-object message or unknown command. Dialog
        // preparation swaps alert, confirm or prompt for replacements that mark the first
        // unhandled prepared state, record its text, and restore the saved function once every
        // state is handled. Element queries pick the index-th match by tag, id, name, class or
        // XPath; an array of queries descends step by step, entering a frame's document when a
        // step lands on a frame.
        return "!function() {" +
            "    \"use strict\";" +
            "" +
            "    function build(manifest) {" +
            "        var ns, i, finalBuild = {};" +
            "        for (i in namespaces) " +
            "            finalBuild[namespaces[i]] = {};" +
            "" +
            "        var nsBuild = {};" +
            "        for (ns in nsAccess) {" +
            "            var accessObject = {};" +
            "            for (i in nsAccess[ns]) " +
            "                accessObject[nsAccess[ns][i]] = finalBuild[nsAccess[ns][i]];" +
            "            nsBuild[ns] = accessObject;" +
            "        }" +
            "" +
            "        for (ns in manifest) " +
            "        for (i in manifest[ns]) {" +
            "            var name = manifest[ns][i];" +
            "            if (typeof(getBuildObj(ns)[name]) !== 'function') " +
            "                throw new Error(name + \" is not a function\");" +
            "            finalBuild[ns][name] = getBuildObj(ns)[name](nsBuild[ns]);" +
            "        }" +
            "" +
            "        return finalBuild;" +
            "    }" +
            "" +
             //namespaces
            "    var namespaces = [ " +
            "        \"common\", " +
            "        \"messaging\", " +
            "        \"api\", " +
            "        \"application\" " +
            "    ]," +
            "" +
            "    nsAccess = { " +
            "        common: [\"common\", \"messaging\", \"api\", \"application\"],  " +
            "        messaging: [\"common\", \"messaging\"],  " +
            "        api: [\"common\", \"messaging\", \"api\"],  " +
            "        application: [\"common\", \"api\"]  " +
            "    },  " +
            "" +
            "    getBuildObj = (function () { " +
            "        var buildObj = {}; " +
            "        return function (key) { " +
            "            if (!key) " +
            "	                throw new Error(\"getBuildObj() requires a key\"); " +
            "            if (!(key in buildObj)) " +
            "        	        buildObj[key] = {}; " +
            "            return buildObj[key]; " +
            "        } " +
            "    })(); " +
            "" +
            //global constants
            "    getBuildObj(\"common\").constantsGlobal = function() { " +
            "        function formatErr(code, exception) { " +
            "            var errObj = { " +
            "                code: code, " +
            "                description: this.descriptions[code] " +
            "            }; " +
            "            if (exception) " +
            "            	    errObj.exception = exception; " +
            "            return { error: errObj }; " +
            "        } " +
            "" +
            "        var global = { " +
            "        	    VERSION: \"1.1.0\", " +
            "        	    PROTOCOL_VERSION: \"2\" " +
            "        }; " +
            "" +
            "        return function (constants) { " +
            "            constants = constants || {}; " +
            "" +
            "            for (var i in global) " +
            "                constants[i] = global[i]; " +
            "" +
            "            if (\"errors\" in constants) { " +
            "                constants.errors.formatErr = function() { " +
            "                    return formatErr.apply(constants.errors, arguments); " +
            "                }; " +
            "            } " +
            "" +
            "            return constants; " +
            "        }; " +
            "    }; " +
            "" +
            //api constants
            "    getBuildObj(\"api\").constants = function(r) { " +
            "        var constants = { " +
            "            itemTypes: { " +
            "                AGENT: \"AGENT\", " +
            "                SUITE: \"SUITE\", " +
            "                TEST: \"TEST\", " +
            "                STEP: \"STEP\", " +
            "                OPERATION: \"OPERATION\"  " +
            "            }, " +
            "            dialogs: { " +
            "                ALERT: \"alert_dialog\", " +
            "                CONFIRM: \"confirm_dialog\", " +
            "                PROMPT: \"prompt_dialog\" " +
            "            }, " +
            "            statuses: { " +
            "                PASS: \"PASS\", " +
            "                SKIP: \"SKIP\", " +
            "                FAIL: \"FAIL\" " +
            "            }, " +
            "            responseCodes: { " +
            "                SUCCESS: 100, " +
            "                FAILURE: 200 " +
            "            }, " +
            "            resultTypes: { " +
            "                REASON: \"REASON\", " +
            "                EXCEPTION: \"EXCEPTION\", " +
            "                INVALID_AGENT: \"INVALID_AGENT\" " +
            "            }, " +
            "            platforms: { " +
            "                WEB: \"web\", " +
            "                IOS: \"ios\", " +
            "                ANDROID: \"android\", " +
            "                WP8: \"wp8\", " +
            "                NODE: \"node\" " +
            "            }, " +
            "            errors: { " +
            "                codes: { " +
            "                    SOCKET_ALREADY_CONNECTED: 10, " +
            "                    SOCKET_NOT_CONNECTED: 20, " +
            "                    EM_ALREADY_EXECUTING: 100, " +
            "                    EM_END_EXECUTION_FAILED: 110, " +
            "                    EM_UNHANDLED_EXCEPTION: 120, " +
            "                    EM_AGENT_DISCONNECTED: 130 " +
            "                }, " +
            "                descriptions: { " +
            "                    10: \"Test Studio is already connected to the message server.\", " +
            "                    20: \"Test Studio is not connected to the message server.\", " +
            "                    100: \"Tests are already executing. Wait until they are finished before attempting" +
            " to execute again.\", " +
            "                    110: \"A failure occurred while attempting to close the app under test on the agent" +
            ".\", " +
            "                    120: \"An unhandled exception occurred during test execution.\", " +
            "                    130: \"The agent is disconnected from the message server.\" " +
            "                } " +
            "            } " +
            "        }; " +
            "        return r.common.constantsGlobal(constants); " +
            "    }; " +
            "" +
            //api utils
            "    getBuildObj(\"api\").utils = function(require) { " +
            "        var constants = require.api.constants; " +
            "" +
            "        return { " +
            "            createSuccessResponse: function (params) { " +
            "                var response = { " +
            "                    result: { " +
            "                        code: constants.responseCodes.SUCCESS, " +
            "                        reason: \"success\" " +
            "                    } " +
            "                }; " +
            "" +
            "                if (params) " +
            "                    response.params = params; " +
            "" +
            "                return response; " +
            "            }, " +
            "" +
            "            createFailResponse: function (reason) { " +
            "                var response = { " +
            "                    result: { " +
            "                        code: constants.responseCodes.FAILURE, " +
            "                        reason: reason " +
            "                    } " +
            "                }; " +
            "" +
            "                return response; " +
            "            } " +
            "        }; " +
            "    }; " +
            "" +
            //api main-android
            "    getBuildObj(\"api\").mainAndroid = function(require) { " +
            "       return function() { " +
            "           var telerik_testing_js_agent = {}; " +
            "           var executor = require.api.executor; " +
            "" +
            "           telerik_testing_js_agent.executeMessage = function(message) { " +
            "               var result = executor.processMessage(message); " +
            "               return JSON.stringify(result); " +
            "           }; " +
            "" +
            "           telerik_testing_js_agent.elementExists = function(query) { " +
            "               return !!executor.findTargetElement(query); " +
            "           }; " +
            "" +
            "           return telerik_testing_js_agent; " +
            "       }; " +
            "    }; " +
            "" +
            "    getBuildObj(\"api\").executor = function(require) {            " +
            "       var apiUtils = require.api.utils; " +
            "       var stateStorage = require.api.stateStorage; " +
            "       var constants = require.api.constants; " +
            "" +
            "       var dialogKeys = constants.dialogs; " +
            "       var originalDialogs = {}; " +
            "       var dialogsState = {}; " +
            "" +
            "       for (var key in dialogKeys) " +
            "           dialogsState[dialogKeys[key]] = []; " +
            "" +
            "       function web_prepareDomain(params, replyWith) { " +
            "            return (params && params.url && stateStorage) ? (stateStorage.read({ " +
            "               wsUrl: null, sharedKey: null, resumeId: null, timeout: null  " +
            "            }, function (state) { " +
            "                  window.location.href = params.url + '?wsUrl=' + " +
            "                  encodeURIComponent(state.wsUrl) + '&sharedKey=' + " +
            "                  state.sharedKey + '&resumeId=' + state.resumeId + '&timeout=' + state.timeout; " +
            "           }) , createSuccessResponse(null, replyWith)) : undefined; " +
            "       } " +
            "" +
            "       function web_executeScript(params, replyWith) { " +
            "            if (!params || !params.script) " +
            "                return; " +
            "            try { " +
            "                var targetElement = null; " +
            "                if (HasQueryObjects(params.query)) { " +
            "                    targetElement = FindTargetElement(params.query); " +
            "                    if (!targetElement) { " +
            "                        throw new Error(\"Element not found.\"); " +
            "                    } " +
            "                } " +
            "                var scriptResult = eval(params.script); " +
            "                if (params.getResult) " +
            "                ValidateResult(scriptResult); " +
            "                else " +
            "                    scriptResult = true; " +
            "               return createSuccessResponse({ " +
            "                    scriptResult: scriptResult " +
            "                }, replyWith); " +
            "            } catch (e) { " +
            "                return createFailResponse(typeof e == 'string'? e : e.message, replyWith); " +
            "            } " +
            "       } " +
            "" +
            "       function web_dialogs_prepare(params, replyWith) { " +
            "       	return (params && params.key && dialogsState[params.key]) ? ( " +
            "               OverwriteDialog(params.key), " +
            "               dialogsState[params.key].push({ " +
            "                	prepareOptions: params.options, " +
            "                	handled: false " +
            "               }), " +
            "               createSuccessResponse(null, replyWith)) : undefined; " +
            "       } " +
            "" +
            "" +
            "       function web_dialogs_getState(params, replyWith) { " +
            "       	return createSuccessResponse({ " +
            "                dialogsState: dialogsState " +
            "            }, replyWith); " +
            "       } " +
            "" +
            "       function CustomAlert(text) { " +
            "           var alertStates = dialogsState[dialogKeys.ALERT]; " +
            "           for (var ii = 0; ii < alertStates.length; ii++) { " +
            "           	var state = alertStates[ii]; " +
            "               if (!state.handled) { " +
            "                   state.handled = true; " +
            "               	state.actualText = text; " +
            "               	break; " +
            "               } " +
            "           } " +
            "           RestoreDialogIfAllHandled(dialogKeys.ALERT); " +
            "" +
            "       } " +
            "" +
            "       function CustomConfirm(text) { " +
            "       	var result = false; " +
            "           var confirmStates = dialogsState[dialogKeys.CONFIRM]; " +
            "           for (var ii = 0; ii < confirmStates.length; ii++) { " +
            "               var state = confirmStates[ii]; " +
            "               if (!state.handled) { " +
            "                   state.handled = true; " +
            "               	state.actualText = text; " +
            "                   if (confirmStates[ii].prepareOptions && confirmStates[ii].prepareOptions.dialogResult)"
            +
            "                       result = true; " +
            "               	break; " +
            "               } " +
            "           } " +
            "" +
            "           RestoreDialogIfAllHandled(dialogKeys.CONFIRM); " +
            "" +
            "           return result; " +
            "       } " +
            "" +
            "       function CustomPrompt(text, defaultText) { " +
            "       	var result = null; " +
            "           var promptStates = dialogsState[dialogKeys.PROMPT]; " +
            "           for (var ii = 0; ii < promptStates.length; ii++) { " +
            "               var state = promptStates[ii]; " +
            "               if (!state.handled) { " +
            "                   state.handled = true; " +
            "               	state.actualText = text; " +
            "               	state.defaultText = defaultText; " +
            "                   if (promptStates[ii].prepareOptions && promptStates[ii].prepareOptions.dialogResult) " +
            "                       result = promptStates[ii].prepareOptions.dialogResult; " +
            "               	break; " +
            "               } " +
            "           } " +
            "" +
            "           RestoreDialogIfAllHandled(dialogKeys.PROMPT); " +
            "" +
            "           return result; " +
            "       } " +
            "" +
            "       function OverwriteDialog(key) { " +
            "       	switch(key) { " +
            "               case dialogKeys.ALERT: " +
            "               	if (alert !== CustomAlert) { " +
            "                   	originalDialogs[key] = window.alert; " +
            "                   	window.alert = CustomAlert; " +
            "               	} " +
            "               	break; " +
            "               case dialogKeys.CONFIRM: " +
            "               	if (confirm !== CustomConfirm) { " +
            "                   	originalDialogs[key] = window.confirm; " +
            "                   	window.confirm = CustomConfirm; " +
            "               	} " +
            "               	break; " +
            "               case dialogKeys.PROMPT: " +
            "               	if (prompt !== CustomPrompt) { " +
            "                   	originalDialogs[key] = window.prompt; " +
            "                   	window.prompt = CustomPrompt; " +
            "               	} " +
            "               	break; " +
            "       	} " +
            "       } " +
            "" +
            "" +
            "       function RestoreDialogIfAllHandled(key) { " +
            "           var states = dialogsState[key]; " +
            "           for (var ii = 0; ii < states.length; ii++) " +
            "               if (!states[ii].handled) " +
            "                   return; " +
            "" +
            "           switch(key) { " +
            "               case dialogKeys.ALERT: " +
            "               	alert = originalDialogs[key]; " +
            "               	break; " +
            "               case dialogKeys.CONFIRM: " +
            "               	confirm = originalDialogs[key]; " +
            "               	break; " +
            "               case dialogKeys.PROMPT: " +
            "               	prompt = originalDialogs[key]; " +
            "               	break; " +
            "               default: " +
            "           } " +
            "       } " +
            "" +
            "       function FindSingleTargetElement(query, root, doc) { " +
            "            if (!query || !root || !doc) " +
            "                return null; " +
            "            var index, matchingElements; " +
            "            var targetElement = null; " +
            "            if (query.tagName !== undefined) { " +
            "                index = (query.index !== undefined) ? parseInt(query.index, 10) : 0; " +
            "                matchingElements = root.getElementsByTagName(query.tagName); " +
            "                if (matchingElements.length > index) " +
            "                    targetElement = matchingElements[index]; " +
            "            } " +
            "            else if (query.id !== undefined) { " +
            "                targetElement = doc.getElementById(query.id); " +
            "            } " +
            "            else if (query.name !== undefined) { " +
            "                index = (query.index !== undefined) ? parseInt(query.index, 10) : 0; " +
            "                matchingElements = doc.getElementsByName(query.name); " +
            "                if (matchingElements.length > index) " +
            "                    targetElement = matchingElements[index]; " +
            "            } " +
            "            else if (query.className !== undefined) { " +
            "                index = (query.index !== undefined) ? parseInt(query.index, 10) : 0; " +
            "                matchingElements = root.getElementsByClassName(query.className); " +
            "                if (matchingElements.length > index) " +
            "                    targetElement = matchingElements[index]; " +
            "            } " +
            "            else if (query.xpath !== undefined) { " +
            "                if (!doc.evaluate) " +
            "                    throw new Error(\"This browser does not support xPath queries.\"); " +
            "" +
            "                index = (query.index !== undefined) ? parseInt(query.index, 10) : 0; " +
            "" +
            "                var iterator = doc.evaluate(query.xpath, root, null, 0, null); " +
            "                var iterationItem = iterator.iterateNext(); " +
            "                var counter = 0; " +
            "                while (iterationItem && index > counter) { " +
            "                    iterationItem = iterator.iterateNext(); " +
            "                    counter++; " +
            "                } " +
            "                if (counter == index) " +
            "                    targetElement = iterationItem; " +
            "            } " +
            "" +
            "            return targetElement; " +
            "        } " +
            "" +
            "        function FindTargetElement(query) { " +
            "            var targetElement = null; " +
            "            if (Array.isArray(query)) { " +
            "                var doc = document; " +
            "                targetElement = document; " +
            "                for (var ii = 0; ii < query.length; ii++) { " +
            "                    if (targetElement && targetElement.tagName && (targetElement.tagName.toLowerCase() == 'iframe' || targetElement.tagName.toLowerCase() == 'frame')) { " +
            "                        doc = targetElement.contentDocument; " +
            "                        targetElement = targetElement.contentDocument; " +
            "                    } " +
            "" +
            "                    targetElement = FindSingleTargetElement(query[ii], targetElement, doc); " +
            "                } " +
            "            } " +
            "            else { " +
            "                targetElement = FindSingleTargetElement(query, document, document); " +
            "            } " +
            "" +
            "            return targetElement; " +
            "        } " +
            "" +
            "        function HasQueryObjects(queries) { " +
            "            if (!Array.isArray(queries)) " +
            "                return false; " +
            "" +
            "            for (var ii = 0; ii < queries.length; ii++) { " +
            "                if (queries[ii]) " +
            "                    return true; " +
            "            } " +
            "" +
            "            return false; " +
            "        } " +
            "" +
            "        function ValidateResult(result) { " +
            "           try { " +
            "            JSON.stringify(result); " +
            "           } " +
            "           catch (error) { " +
            "               throw new Error(\"Result cannot be stringified and transferred through the wire\"); " +
            "           } " +
            "        } " +
            "" +
            "       function processMessage(msg) { " +
            "           if (!msg || typeof(msg) != 'object') " +
            "               return response = createFailResponse(\"unknown command\"); " +
            "            var response; " +
            "           var command = msg.cmd; " +
            "           var params = msg.params; " +
            "" +
            "           response = ((command in commandMap)? commandMap[command](params) " +
            ": createFailResponse(\"unknown command\")); " +
            "" +
            "           return response; " +
            "        } " +
            "" +
            "        function createSuccessResponse(params, replyWith) { " +
            "            return (typeof replyWith == 'function'? (replyWith(constants.responseCodes.SUCCESS, params), " +
            "                undefined) : apiUtils.createSuccessResponse(params)); " +
            "        } " +
            "" +
            "       function createFailResponse(reason, replyWith) { " +
            "            return (typeof replyWith == 'function'? (replyWith(constants.responseCodes.FAILURE, reason), " +
            "                undefined) : apiUtils.createFailResponse(reason)); " +
            "        } " +
            "" +
            "        var commandMap = { " +
            "           \"web.prepareDomain\": web_prepareDomain, " +
            "           \"web.executeScript\": web_executeScript, " +
            "           \"web.dialogs.prepare\": web_dialogs_prepare, " +
            "           \"web.dialogs.getState\": web_dialogs_getState " +
            "       }; " +
            "" +
            "       return { " +
            "           processMessage: processMessage, " +
            "           findTargetElement: FindTargetElement, " +
            "           commandMap: commandMap " +
            "       }; " +
            "    }; " +
            "" +
            //init
            "    var manifest = { " +
            "        common: [\"constantsGlobal\"], " +
            "        api: [\"constants\", \"utils\", \"mainAndroid\", \"executor\"] " +
            "    }, " +
            "    finalBuild = build(manifest); " +
            "" +
            "    window.app_telerik_testing_js_agent = window.app_telerik_testing_js_agent || finalBuild.api.mainAndroid();" +
        "}();";
    }

    /**
     * Runs toRun on the UI thread and returns only after it has run. With no handler, or when the
     * caller is already on the UI thread, it runs inline, because posting and then waiting from
     * the UI thread would block the very thread that must run the task.
     */
    protected void runOnUiThread(Handler uiThreadHandler, Runnable toRun) {
        if (toRun == null) {
            // Checked up front so the failure is thrown on the caller's thread instead of later
            // inside the posted runnable.
            throw new NullPointerException("toRun may not be null");
        }

        ThreadUtils threadUtils = mDependencyProvider.getSingleton(ThreadUtils.class);
        logd("runOnUiThread() on thread " + Thread.currentThread().getId() +
                (threadUtils.executingOnUIThread() ? " (UI)" : ""));
        if ((uiThreadHandler == null) || threadUtils.executingOnUIThread()) {
            logd("runOnUiThread has no handler or is already on main thread, so just executing the runnable");
            toRun.run();
        } else {
            logd("runOnUiThread called from non-main thread; running via handler");
            // If we're on a background thread, we want to use
            // a latch to make this call synchronous.
            final CountDownLatch finished = new CountDownLatch(1);

            // The boolean from post is not checked. countDown follows toRun.run(), so the waiting
            // thread resumes only once toRun has returned normally.
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    toRun.run();
                    finished.countDown();
                }
            }
            );

            try {
                // Waits without a timeout, unlike the latch in evaluateJavascript.
                finished.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the method then returns without
                // waiting further, and the posted task may still run afterwards.
                Thread.currentThread().interrupt();
            }
        }
    }
}
