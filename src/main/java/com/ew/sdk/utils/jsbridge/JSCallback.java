/*
 * Calls back into a WebView page by running a script that invokes the entry at callbackId in the
 * callback table named by the JsMethod, optionally passing one string argument. The WebView is
 * held weakly, so a pending callback never keeps it alive. The script runs on HandlerHolder's
 * handler, and a view that has been collected by then is skipped.
 */
package com.ew.sdk.utils.jsbridge;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import e.w.HandlerHolder;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class JSCallback {

    String script;

    private String callbackId;
    WeakReference<WebView> webView;
    private JsMethod method;

    public JSCallback(WebView webView, JsMethod method, String callbackId) {
        this.callbackId = callbackId;
        this.webView = new WeakReference<>(webView);
        this.method = method;
        // With callback function "cb" and id 3, this builds "javascript:cb[3]();", the no-argument
        // form reused whenever apply gets null or empty data.
        this.script = String.format("javascript:%s[%s]();",
                method.getCallbackFunction(),
                callbackId);
    }

    public void apply(final String data) {
        // Each call posts its own script; the field keeps the one without data.
        final String script = TextUtils.isEmpty(data) ? this.script
                : String.format("javascript:%s[%s](%s);",
                    method.getCallbackFunction(),
                    callbackId,
                    JSONObject.quote(data));
        // The early check avoids posting work for a view already gone; run checks again because
        // the view can be collected before the post runs.
        if (webView == null || webView.get() == null) {
            return;
        }

        HandlerHolder.handler.post(new Runnable() {
            @Override
            public void run() {
                final WebView view = webView.get();
                if (view == null) {
                    return;
                }
                // evaluateJavascript exists from KITKAT on; older versions run the same
                // javascript: URL through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(script, null);
                } else {
                    view.loadUrl(script);
                }
            }
        });
    }

    public void apply() {
        this.apply(null);
    }
}
