/*
 * Checks the splash for a user who agreed earlier: the test server's ad_config.json decides
 * whether a splash ad shows before the main page. Setup resets preferences and records the
 * agreement before each start. Teardown reloads the stub data file so a changed config does not
 * reach other tests.
 */
package com;

import android.app.Application;
import android.view.ViewGroup;

import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;
import com.companyname.TestServer;
import com.garvefen.sdk.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash of a returning user: the signed ad config request, the splash ad, the main page. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void returningUser() {
        // Only a user who agreed before gets the ad config request (in this test's preferences).
        PreferenceUtil.getInstance(app).destroy();
        PreferenceUtil.getInstance(app);
        SdkUtils.setFirstOpenAgreed(app);
    }

    @After
    public void restore() throws Exception {
        // The stub.server.data property locates the data directory when it is set; otherwise a
        // path relative to the working directory is used.
        File original = new File(System.getProperty("stub.server.data", "stubs/server/data"), "ad_config.json");
        TestServer.get().setData("ad_config.json", new String(Files.readAllBytes(original.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void configuredSplashAdIsShownThenTheMainPage() throws Exception {
        // A bad sign is answered with an error envelope, not this list: the ad shows only for a valid sign.
        TestServer.get().setData("ad_config.json", "[{\"type\":1,\"isp_name\":\"穿山甲\",\"ad_code_id\":\"banner-01\"},"
                + "{\"type\":5,\"isp_name\":\"优量汇\",\"ad_code_id\":\"splash-01\"}]");
        Screen.startApp();
        assertTrue(Screen.waitUntil(() -> showsAd(), 5000));
        assertEquals(1, ((ViewGroup) Screen.find("splash_container")).getChildCount());
        // loadTips belongs to the main page, so its absence shows the ad is still on screen.
        assertFalse(has("loadTips"));

        Screen.find("skip_view").performClick();
        assertTrue(Screen.waitUntil(() -> has("loadTips"), 5000));
        assertFalse(showsAd());
    }

    @Test
    public void withoutASplashAdConfiguredTheMainPageOpens() throws Exception {
        // The data file configures only a banner (type 1).
        Screen.startApp();
        assertTrue(Screen.waitUntil(() -> has("loadTips"), 5000));
        assertFalse(showsAd());
    }

    /** The ad panel's word, as the main page's "广告测试" button also says 广告. */
    private static boolean showsAd() {
        return Screen.texts().contains("[] 广告");
    }

    private static boolean has(String idName) {
        try {
            // Screen.find signals a missing view with IllegalStateException, which counts here as
            // absent.
            return Screen.find(idName) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
