/*
 * Accepts a JSON task result from the web page and, when its "result" field is 1, grants a coin
 * reward through the registered reward listener. The reward is granted only once the activity's
 * task has run at least its required duration. sendTaskResult parses the result and dispatches to
 * success. success checks the elapsed time and posts the reward call to HandlerHolder's handler.
 */
package com.ew.sdk.self.module;

import com.ew.sdk.self.WebActivity;
import com.ew.sdk.utils.jsbridge.JsModule;

import e.w.HandlerHolder;
import e.w.LogHelper;
import e.w.RewardListenerHolder;
import e.w.SdkConfig;

import org.json.JSONObject;

public class TaskModule implements JsModule {

    public final static String MODULE_NAME = "task";

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    public static void sendTaskResult(final WebActivity activity, String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt returns 0 when "result" is missing or not numeric, so such input falls to the
            // default branch and does nothing.
            int result = jsonObject.optInt("result");
            switch (result){
                case 1:
                    success(activity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogHelper.logException(e);
        }
    }

    public static void success(final WebActivity activity){
        if (activity == null || activity.task == null) {
            return;
        }

        // Elapsed whole seconds since taskStartTime; for example, 90500 ms gives 90, which is
        // compared directly against task.duration.
        long duration =  (System.currentTimeMillis() - activity.task.taskStartTime) / 1000;
        if (duration >= activity.task.duration) {
            HandlerHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (RewardListenerHolder.listener != null) {
                        // The scaled coin amount is cast to int, so any fraction is dropped.
                        RewardListenerHolder.listener.onReward(activity, (int)(activity.task.coins * SdkConfig.coinRate));
                    }
                }
            });
        }
    }
}
