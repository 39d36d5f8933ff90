/*
 * Checks how JSCallback calls a page function in its WebView. apply() with no argument calls the
 * indexed callback with empty parentheses. apply with an answer passes it as one quoted JavaScript
 * string. The second half checks the shape of JsReturn's success and failure JSON.
 */
package com.ew.sdk.utils.jsbridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSCallbackTest {

    @Test
    public void callbacksRunInTheirWebViewWithTheQuotedAnswer() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsMethod method = new JsMethod("bridge.callbacks");

        new JSCallback(webView, method, "3").apply();
        // The call reaches the WebView through the main looper, so the looper is idled before
        // reading what was evaluated.
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:bridge.callbacks[3]();", shadowOf(webView).getLastEvaluatedJavascript());

        String success = JsReturn.appleSuccess("done \"now\"");
        new JSCallback(webView, method, "4").apply(success);
        shadowOf(getMainLooper()).idle();
        // JSONObject.quote escapes the inner quotes, so the whole answer arrives as a single
        // string literal.
        assertEquals("javascript:bridge.callbacks[4](" + JSONObject.quote(success) + ");",
                shadowOf(webView).getLastEvaluatedJavascript());

        JSONObject answer = new JSONObject(success);
        // Success JSON has onSuccess 1, the data text with its quotes intact, and no onFailure
        // key.
        assertEquals("1|done \"now\"|false", answer.getInt("onSuccess") + "|" + answer.getString("data") + "|" + answer.has("onFailure"));
        answer = new JSONObject(JsReturn.appleFailure("no"));
        // Failure JSON mirrors it, with onFailure 1 and no onSuccess key.
        assertEquals("1|no|false", answer.getInt("onFailure") + "|" + answer.getString("data") + "|" + answer.has("onSuccess"));
    }
}
