/*
 * Drives the app's ad handling from the game's side. After start and registration, each test sends
 * callNative requests and waits for the app's ad_show or ad_error replies among the game's sent
 * messages. The first test crosses every network name with every ad kind, checking that the user
 * data comes back and that a banner is attached to the activity's content. The second goes through
 * the chooser with a stored preferred network, then sends empty code ids. The last builds the
 * dislike dialog on a bare activity and counts adapter change notifications while the looper runs.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MainActivity;
import com.bradalix.sdk.util.PreferenceUtil;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.companyname.R;
import com.companyname.Screen;
import com.garvefen.sdk.dialog.DislikeDialog;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads the game asks for through callNative, with each configured network's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {

    /**
     * The names are sent in the request's name field; the chooser test checks them in replies too.
     */
    private static final String[] NETWORKS = {"穿山甲", "优量汇", "topOn"};
    private static final String[] KINDS = {"ad_banner", "ad_module", "ad_new_module", "ad_reward", "ad_video"};

    @Test
    public void everyAdKindOfEveryNetworkShowsWithTheAdInfo() throws Exception {
        ActivityController<MainActivity> controller = Screen.startApp();
        Screen.agreeAndRegister("brgads01");
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (String network : NETWORKS) {
            for (String kind : KINDS) {
                // Each request gets its own code id, for example topOn-ad_reward, so that
                // waitForSent matches only this reply while earlier replies stay in sentMessages.
                String codeId = network + "-" + kind;
                game("{\"state\":\"" + kind + "\",\"data\":{\"name\":\"" + network + "\",\"codeId\":\"" + codeId
                        + "\",\"userId\":\"u7\",\"mediaExtra\":\"m7\",\"width\":600,\"height\":100}}");
                // Null means no matching reply came within 5 s.
                String show = waitForSent("ad_show", codeId);
                assertNotNull(network + " " + kind + " sent no ad_show", show);
                assertTrue(show, show.contains("\"userId\":\"u7\"") && show.contains("\"mediaExtra\":\"m7\""));
                if (kind.equals("ad_banner")) {
                    // The banner is taken to be the last child of the activity's content view, and
                    // must be visible and hold content.
                    ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
                    assertTrue(network + " banner not shown", banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0);
                }
            }
        }
    }

    @Test
    public void theChooserUsesThePreferredNetworkAndAnEmptyCodeIdIsAnError() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("brgads02");
        // Each pair is a preferred network and the code id its ad_show must carry after the first
        // chooser item is clicked.
        String[][] chosen = {{"穿山甲", "YOUR_PANGLE_CODE_ID_1"}, {"topOn", "YOUR_TOPON_PLACEMENT_ID_1"}};
        for (String[] network : chosen) {
            // Stored before the ad_test request; the ad_show that follows must name this network.
            PreferenceUtil.getInstance().saveString("AD_NAME", network[0]);
            game("{\"state\":\"ad_test\",\"userId\":\"u8\",\"mediaExtra\":\"m8\"}");
            // The chooser is the latest AlertDialog, and clicking its first item starts the ad.
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(chooser).clickOnItem(0);
            String show = waitForSent("ad_show", network[1]);
            assertNotNull(network[0] + " chooser sent no ad_show", show);
            assertTrue(show, show.contains("\"userId\":\"u8\"") && show.contains("\"mediaExtra\":\"m8\"")
                    && show.contains(network[0]));
        }
        for (String network : NETWORKS) {
            // An empty codeId must produce an ad_error that still carries the userId.
            game("{\"state\":\"ad_reward\",\"data\":{\"name\":\"" + network + "\",\"codeId\":\"\",\"userId\":\"u9\"}}");
            // Matching on the name field tells the three networks' errors apart, since they all
            // share the ad_error state.
            String error = waitForSent("ad_error", "\"name\":\"" + network + "\"");
            assertNotNull(network + " sent no ad_error for an empty code id", error);
            assertTrue(error, error.contains("\"userId\":\"u9\""));
        }
    }

    private static void game(String json) {
        EgretNativeAndroid.getLastInstance().callFromGame("callNative", json);
    }

    /** Waits for a message to the game with this state that contains part. */
    private static String waitForSent(String state, String part) throws InterruptedException {
        // A one-element array lets the lambda hand back the matched message.
        String[] found = new String[1];
        Screen.waitUntil(() -> {
            // Scans from the oldest message, so the first match sent is returned; the unique parts
            // passed in keep this unambiguous.
            for (Map.Entry<String, String> sent : EgretNativeAndroid.getLastInstance().sentMessages) {
                if (sent.getValue().contains("\"state\":\"" + state + "\"") && sent.getValue().contains(part)) {
                    found[0] = sent.getValue();
                    return true;
                }
            }
            return false;
        }, 5000);
        // Null when nothing matched within 5 s; waitUntil's result is not needed, because found
        // carries the same information.
        return found[0];
    }

    /** The custom dislike window lists the reasons once; drawing a row does not change the list again and again. */
    @Test
    public void dislikeWindowListsItsReasonsWithoutRedrawingForever() {
        // A plain activity is enough here; the dialog needs no app start or login.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A single reason with no second-level options.
        FilterWord word = new FilterWord() {
            public String getName() {
                return "不感兴趣";
            }

            public boolean hasSecondOptions() {
                return false;
            }

            public List<FilterWord> getOptions() {
                return null;
            }
        };
        // With no personalization prompt, only the filter words fill the list.
        DislikeDialog dialog = new DislikeDialog(activity, new DislikeInfo() {
            public List<FilterWord> getFilterWords() {
                return Collections.singletonList(word);
            }

            public PersonalizationPrompt getPersonalizationPrompt() {
                return null;
            }
        });
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        // The counter sits in an array so the observer can increment it.
        int[] changes = {0};
        // Registered after show, so only the changes made while the looper runs are counted.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // A full second of looper time gives any repeated refresh plenty of chances to notify.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one row for the single reason, and no change notifications after the dialog was
        // shown.
        assertEquals(1, list.getChildCount());
        assertEquals(0, changes[0]);
    }
}
