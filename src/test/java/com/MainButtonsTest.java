/*
 * Drives the main page's test buttons in one session under Robolectric. The app starts, the
 * agreement is accepted and the login window is awaited. Each button is then clicked, and its
 * effect is read back from messages sent to the game, started intents, views or files. All steps
 * share one MainActivity and run in order, because later checks depend on state that earlier steps
 * leave behind. For example, the volume recorder is installed before its buttons, and the banner
 * is requested before it is closed.
 */
package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.companyname.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's seven test buttons, pressed on the main page under the login window. */
@RunWith(RobolectricTestRunner.class)
public class MainButtonsTest {

    @Test
    public void theSevenButtonsDoTheirJobs() throws Exception {
        ActivityController<MainActivity> controller = Screen.startApp();
        Screen.find("agree_btn").performClick();
        // Waiting for the login window text confirms that startup has finished before any button
        // is pressed; the buttons stay on the page underneath it.
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
        MainActivity activity = controller.get();

        // 广告测试: the chooser's reward video from the default network, with the typed user id.
        Screen.type("userId", "u42");
        Screen.type("mediaExtra", "gold");
        Screen.find("button").performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        // Item 0 is taken as the default network. The ad_show message must carry that network's
        // code id and both typed fields.
        shadowOf(chooser).clickOnItem(0);
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("ad_show") != null, 5000));
        String show = Screen.sentToGame("ad_show");
        assertTrue(show, show.contains("\"userId\":\"u42\"") && show.contains("\"mediaExtra\":\"gold\"")
                && show.contains("\"codeId\":\"YOUR_GDT_CODE_ID_1\"") && show.contains("优量汇"));

        // QQ分享: answered as not installed, then shared through QQ once it is.
        Screen.find("button2").performClick();
        // No package has been installed yet, so the first press reports code 1 and starts nothing.
        // Installing the package then makes the same button report code 0 and start a targeted
        // ACTION_SEND.
        assertTrue(Screen.sentToGame("qq_share_back").contains("\"code\":1"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        Screen.find("button2").performClick();
        assertTrue(Screen.sentToGame("qq_share_back").contains("\"code\":0"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getPackage());

        // 签名: the MD5 of the sorted fields and the secret, under the message's key.
        Screen.find("button3").performClick();
        String sign = Screen.sentToGame("make_sign_back");
        // Keys are in TreeMap order: ad_tt_app_id, then packageName, then rangers_app_id, since
        // 'a' < 'p' < 'r'. Empty fields would be absent. The string is hashed with the same
        // formatting Md5Signer uses.
        String expected = md5("ad_tt_app_id=YOUR_TT_APP_ID&packageName=com.bc.naoddrvip"
                + "&rangers_app_id=YOUR_RANGERS_APP_ID&key=YOUR_SIGN_KEY");
        assertTrue(sign, sign.contains("\"key\":\"Constants.MAKE_SIGN\"") && sign.contains("\"sign\":\"" + expected + "\""));

        // 音量+ / 音量-: the system's volume service is asked to raise, then lower, the volume.
        List<Integer> adjustments = recordVolumeAdjustments(activity);
        Screen.find("button4").performClick();
        Screen.find("button5").performClick();
        assertEquals(Arrays.asList(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), adjustments);

        // 关闭横幅: a banner is removed. The game's callNative exists only after login, when this page
        // is gone, so the banner is asked for through the entry the buttons use.
        com.garvefen.sdk.GameHelper.getInstance().sendToNative(
                "{\"state\":\"ad_banner\",\"data\":{\"name\":\"穿山甲\",\"codeId\":\"tt-banner\",\"userId\":\"u42\"}}");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner container is taken to be the last child added to the content view.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // The banner is filled later, so the test waits until it has a child and is visible before
        // closing it.
        assertTrue(Screen.waitUntil(() -> banner.getChildCount() > 0 && banner.getVisibility() == View.VISIBLE, 5000));
        Screen.find("button6").performClick();
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());

        // 系统分享: the asset image saved under send/ and offered in the share chooser; cleared on return.
        Screen.find("button7").performClick();
        ShadowActivity.IntentForResult chooserIntent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooserIntent.intent.getAction());
        Intent send = chooserIntent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".FileProvider", uri.getAuthority());
        File sendDir = activity.getExternalFilesDir("send");
        File[] saved = sendDir.listFiles();
        assertEquals(1, saved.length);
        // One file only: the press writes the image once, as a non-empty .jpg.
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // Delivering RESULT_OK for the chooser request is what makes the app delete the saved
        // image.
        shadowOf(activity).receiveResult(chooserIntent.intent, android.app.Activity.RESULT_OK, null);
        assertFalse(saved[0].exists());
    }

    /**
     * Robolectric has no volume service behind AudioManager.adjustVolume: record the directions
     * the app hands to the media session service instead.
     */
    private static List<Integer> recordVolumeAdjustments(Context context) throws Exception {
        List<Integer> directions = new ArrayList<>();
        // Reaches the helper's session manager by reflection and replaces its service with a
        // dynamic proxy. Every call on the proxy returns null, and only dispatchAdjustVolume is
        // recorded.
        Object helper = ReflectionHelpers.callStaticMethod(Class.forName("android.media.session.MediaSessionLegacyHelper"),
                "getHelper", ReflectionHelpers.ClassParameter.from(Context.class, context));
        Object manager = ReflectionHelpers.getField(helper, "mSessionManager");
        Class<?> service = Class.forName("android.media.session.ISessionManager");
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchAdjustVolume")) {
                        // The direction is read from the second-to-last argument of
                        // dispatchAdjustVolume.
                        directions.add((Integer) args[args.length - 2]);
                    }
                    return null;
                }));
        return directions;
    }

    /**
     * Uses the same digest and %032x formatting as Md5Signer, so the expected and actual signs
     * compare as equal strings.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
