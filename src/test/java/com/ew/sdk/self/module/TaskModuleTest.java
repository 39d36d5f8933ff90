/*
 * Opens WebActivity on a task worth 7 coins over 2 seconds, at coin rate 1.5, and reports results
 * before and after the time is up. A success reported after 1 second pays nothing. After 2 seconds
 * only the result 1 pays, and only once; failed, odd, empty and unparsable reports are ignored.
 * The expected reward is 10, from 7 * 1.5 = 10.5 with the fraction dropped. Idling the main looper
 * runs whatever sendTaskResult posts and moves the clock.
 */
package com.ew.sdk.self.module;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ew.sdk.SDKAgent;
import com.ew.sdk.TaskActiveListener;
import com.ew.sdk.self.WebActivity;

import e.w.SdkConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ew.sdk") // its clock is then the host's, which idling advances
public class TaskModuleTest {

    /**
     * coinRate is static, so it is put back to 1 after each test and 1.5 does not carry into
     * others.
     */
    @After
    public void restoreRate() {
        SdkConfig.coinRate = 1f;
    }

    @Test
    public void aFinishedTaskRewardsCoinsTimesRateOnceItsDurationHasPassed() throws Exception {
        final List<String> rewards = new ArrayList<>();
        SDKAgent.setTaskActivedListener(new TaskActiveListener() {
            @Override
            public void onReward(Context context, int amount) {
                // Records the receiving context's class and the amount, so the final check covers
                // both.
                rewards.add(context.getClass().getSimpleName() + " " + amount);
            }
        });
        SdkConfig.coinRate = 1.5f;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "file:///android_asset/task.html").putExtra("coins", 7).putExtra("duration", 2);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        // Half of the 2-second duration has passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TaskModule.sendTaskResult(page, "{\"result\":1}");
        shadowOf(getMainLooper()).idle();
        assertEquals(0, rewards.size());
        // The clock now reaches the full 2 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (String params : new String[]{"{\"result\":0}", "{\"result\":2}", "{}", "not json", "{\"result\":1}"}) {
            TaskModule.sendTaskResult(page, params);
        }
        shadowOf(getMainLooper()).idle();
        // One entry only: the earlier reports before it added nothing, and the rate is applied.
        assertEquals(Arrays.asList("WebActivity 10"), rewards);
    }
}
