/*
 * Builds the JSON envelope returned to the page. It sets either an "onSuccess" or an "onFailure"
 * key to 1 and adds the data string. toString does the work, and the two static helpers wrap it
 * for the success and failure cases.
 */
package com.ew.sdk.utils.jsbridge;

import e.w.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsReturn {
    private boolean success;
    private String data;

    public JsReturn(boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    @Override
    public String toString() {
        JSONObject sendBack = new JSONObject();
        try {
            if (success) {
                sendBack.put("onSuccess", 1);
            } else {
                sendBack.put("onFailure", 1);
            }
            // org.json drops the key when the value is null, so null data yields an envelope
            // without "data".
            sendBack.put("data", data);
        } catch (JSONException e) {
            LogHelper.logException(e);
        }
        return sendBack.toString();
    }

    public static String appleSuccess(String data){
        return new JsReturn(true, data).toString();
    }

    public static String appleFailure(String data){
        return new JsReturn(false, data).toString();
    }
}
