// Stand-in for the ad SDK's (com.ew.sdk) web page activity for reward tasks, which is not served.
package com.ew.sdk.self;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the extra "url"; when started with the extras "coins" and "duration"
 * (seconds) it runs that task, timed from its creation.
 */
public class WebActivity extends Activity {

    public Task task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("coins")) {
            task = new Task();
            task.coins = getIntent().getIntExtra("coins", 0);
            task.duration = getIntent().getIntExtra("duration", 0);
            task.taskStartTime = System.currentTimeMillis();
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public static class Task {
        public long taskStartTime;
        /** Seconds the page must stay open before the reward is given. */
        public int duration;
        public int coins;
    }
}
