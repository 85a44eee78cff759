// Stand-in for the Egret runtime (org.egret.egretnativeandroid.EgretNativeAndroid): only the members
// this app calls. The engine is not rebuilt: the game view is a plain coloured FrameLayout, messages the
// app sends to JS are kept in sentMessages, and callFromGame lets the start or a test call a registered
// interface as the game would.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";
    private static final String RUNTIME_VERSION = "stand-in-1.0";

    private static EgretNativeAndroid lastInstance;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public String preloadPath;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();

    /** Every (interface name, message) the app sent to the game, in order. */
    public final List<Map.Entry<String, String>> sentMessages = new ArrayList<>();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        lastInstance = this;
    }

    public static EgretNativeAndroid getLastInstance() {
        return lastInstance;
    }

    /**
     * Always true here; the Egret runtime checks that the device supports the OpenGL ES version it
     * needs.
     */
    public boolean checkGlEsVersion() {
        // The stand-in draws no GL.
        return true;
    }

    /**
     * Ignores url and shows a plain view; the Egret runtime loads and runs the game found at url.
     */
    public boolean initialize(String url) {
        Log.d(TAG, "Egret start: " + url);
        rootFrameLayout = new FrameLayout(activity);
        rootFrameLayout.setBackgroundColor(Color.parseColor("#1E2A3A"));
        TextView textView = new TextView(activity);
        textView.setText("游戏运行中");
        textView.setTextColor(Color.WHITE);
        rootFrameLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        Log.d(TAG, "setExternalInterface: " + name);
        interfaces.put(name, nativeInterface);
    }

    /**
     * Only records the message; the Egret runtime delivers it to the game's JavaScript.
     */
    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "callExternalInterface: " + name + " " + message);
        sentMessages.add(new AbstractMap.SimpleImmutableEntry<>(name, message));
    }

    /** Calls the interface the app registered under name, as the game's JS would. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            Log.d(TAG, "callFromGame: no interface " + name);
            return;
        }
        Log.d(TAG, "callFromGame: " + name + " " + message);
        nativeInterface.callback(message);
    }

    /**
     * Only logs; the Egret runtime pauses the game engine.
     */
    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void exitGame() {
        Log.d(TAG, "exitGame");
    }

    public String getRuntimeVersion() {
        return RUNTIME_VERSION;
    }
}
