/*
 * Creates third-party plugins by reflection from an assets properties file. init stores the
 * activity and replaces the map with what SDKTools reads. initComponent looks up a class name by
 * the type key, loads that class and calls its public constructor taking an Activity, passing the
 * stored activity. Call init first: before that the map is empty, so every lookup returns null.
 */
package com.bradalix.pay.virtual;

import android.app.Activity;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.pay.virtual.utils.SDKTools;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 按 assets 配置用反射创建第三方插件
 * 配置文件 bc_plugin_config.properties：键为插件类型（1 账号，2 支付），值为插件类名，
 * 插件类需有一个参数为 Activity 的公开构造方法。
 */
public class ComponentFactory {

    private static final String CONFIG_FILE = "bc_plugin_config.properties";

    private static ComponentFactory instance;

    private Activity activity;
    /**
     * Keys are the plugin types as strings, such as "1" or "2". It starts empty, so a lookup
     * before init returns null rather than throwing.
     */
    private Map<String, String> pluginConfig = new HashMap<String, String>();

    private ComponentFactory() {

    }

    public static ComponentFactory getInstance() {
        if (null == instance) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    /**
     * 读取插件配置；没有配置文件时不加载任何插件
     */
    public void init(Activity activity) {
        this.activity = activity;
        pluginConfig = SDKTools.getAssetPropConfig(activity, CONFIG_FILE);
    }

    /**
     * 创建插件实例
     *
     * @param type 1 账号，2 支付
     * @return 插件实例，未配置或创建失败时为 null
     */
    public Object initComponent(int type) {
        // String.valueOf turns type 2 into the key "2".
        String className = pluginConfig.get(String.valueOf(type));
        if (className == null) {
            LOG.d("PAY", " ComponentFactory no component for type " + type);
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            LOG.i("PAY", " ComponentFactory initComponent " + className);
            // A missing class, a missing public (Activity) constructor or an exception from that
            // constructor is caught below and becomes null, so callers must handle null.
            return clazz.getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            LOG.e("PAY", " ComponentFactory initComponent failed: " + className + " " + e);
            return null;
        }
    }
}
