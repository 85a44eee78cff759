/*
 * Follows denied permissions to the settings prompt. The application's shadow denies the
 * permissions, and the permission activity that the app starts is built and answered by hand. The
 * prompt's confirm must then start the app details settings for this package. The helpers keep one
 * order: peek at the started intent, consume it into a PermissionActivity, answer it, then wait
 * briefly for the callback.
 */
package com.bradalix.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.bradalix.permission.runtime.PermissionActivity;
import com.companyname.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permissions the user denies lead to the prompt whose confirm opens the app's settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDenialTest {

    @Test
    public void deniedAtTheStartThePromptLeadsToSettings() throws Exception {
        Activity main = Screen.startApp().get();
        // Denied before the agreement click, so the first request at start is already refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Screen.PERMISSIONS);
        Screen.find("agree_btn").performClick();
        denyInThePermissionActivity(main);

        assertTrue(Screen.shows("我们需要手机信息和手机存储权限"));
        Screen.find("ylhd_alert_confirm").performClick();
        assertOpensSettings(main);
    }

    /** Below Android 10 the SDK asks before login: the first denial prompts, the next one logs in without asking. */
    @Test
    public void deniedBeforeLoginTheSdkPromptsOnceThenLogsIn() throws Exception {
        Activity main = Screen.startApp().get();
        // SDK_INT is a static field, forced to 28 for the below-Android-10 path. The finally block
        // restores the Robolectric level so later tests in the same JVM see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            Screen.find("agree_btn").performClick();
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Screen.PERMISSIONS);
            // Here the permissions are denied after the agreement, and the request is awaited for
            // up to 15 s.
            assertTrue(Screen.waitUntil(() -> asksForPermissions(main), 15000));
            denyInThePermissionActivity(main);
            assertTrue(Screen.shows("我们需要一些权限，来实现更好的体验，是否去设置？"));
            Screen.find("ylhd_alert_confirm").performClick();
            assertOpensSettings(main);
            assertFalse(Screen.shows("是否去设置"));

            // A second login meets the same denial. This time no prompt is expected, and the login
            // window follows.
            com.bradalix.sdk.SDKHelper.login();
            denyInThePermissionActivity(main);
            assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    private static boolean asksForPermissions(Activity main) {
        // Peeking leaves the intent queued, so denyInThePermissionActivity can still consume it
        // with getNextStartedActivity.
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(PermissionActivity.class.getName());
    }

    /** Lets the permission activity ask and answers "denied" for everything it asked. */
    private static void denyInThePermissionActivity(Activity main) throws Exception {
        assertTrue(asksForPermissions(main));
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(asking).getLastRequestedPermission() != null);
        Screen.answerPermissions(asking, false);
        assertTrue(asking.isFinishing());
        // Short wait for the result to reach the app before the next assertion.
        Screen.waitFor(100);
    }

    private static void assertOpensSettings(Activity main) {
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The settings intent must target this package through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
