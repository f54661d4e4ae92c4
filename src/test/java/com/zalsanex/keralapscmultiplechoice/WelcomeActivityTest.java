/*
 * Checks WelcomeActivity as the launch screen. It must be the package's launcher and show the
 * policy text carrying a link. It must start SelectorActivity once four seconds have passed on the
 * looper clock, but only when a network is available. After back, no menu may follow.
 */
package com.zalsanex.keralapscmultiplechoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void showsLinkedPolicyThenOpensMenuAfterFourSeconds() {
        // Building from the package's launch intent also checks which activity the manifest marks
        // as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalsanex.keralapscmultiplechoice");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        TextView policy = activity.findViewById(R.id.txtUniqId);
        assertEquals(activity.getString(R.string.policy), policy.getText().toString());
        // The policy text must be a Spanned with at least one URLSpan, or links[0] fails.
        URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        assertEquals("http://www.quizserver.example/privacy-policy.html", links[0].getURL());

        // Idling 3900 ms and then 100 ms more brackets the delay: no menu at 3.9 s, the menu at
        // 4.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectorActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkShowsToastAndStays() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // A null active network is how the activity is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Network connection is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheApp() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = welcome.get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity after back, then running the clock past four seconds, shows that
        // no menu start is still pending.
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
