package com.companyname;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsThePrivacyDialog() throws Exception {
        Screen.startApp();
        assertNotNull(Screen.find("agree_btn"));
        assertNotNull(Screen.find("first_content"));
    }

    @Test
    public void agreeingAndRegisteringStartsTheGame() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("starter01");
        assertNotNull(EgretNativeAndroid.getLastInstance().getRootFrameLayout());
        assertTrue(Screen.shows("游戏运行中"));
    }
}
