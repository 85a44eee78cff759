/*
 * Checks that a fresh start opens on the privacy dialog; find throws unless both the agree button
 * and the content view are shown.
 */
package com.companyname;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsThePrivacyDialog() throws Exception {
        Screen.startApp();
        assertNotNull(Screen.find("agree_btn"));
        assertNotNull(Screen.find("first_content"));
    }
}
