/*
 * Static helpers that read SDK configuration from two places: files in the app's assets, as plain
 * text or as a Properties file, and the meta-data declared for the app's own package. Each reader
 * catches its I/O or lookup failure, logs a warning and returns an empty result instead of
 * throwing. Callers must therefore treat "" or an empty map as missing configuration.
 */
package com.bradalix.pay.virtual.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public class SDKTools {
	
	/**
	 * 获取 Bundle
	 * @param packageManager
	 * @param packageName
	 * @return 应用的 meta-data，获取失败时为 null
	 */
	private static Bundle getAppMetaDataBundle(PackageManager packageManager,
			String packageName) {
		Bundle bundle = null;
		try {
			// GET_META_DATA is needed here; without it, info.metaData is not filled in.
			ApplicationInfo info = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			// metaData can itself be null when the manifest declares none, and getMetaData checks
			// for that.
			bundle = info.metaData;
		} catch (NameNotFoundException e) {
			LOG.w("PAY", "SDKTools getAppMetaDataBundle:" + e.getMessage());
		}
		return bundle;
	}
	
	
	/**
	 * 从 asset 获取文本格式配置
	 * @param context
	 * @param file
	 * @return 文件内容，读取失败时为空字符串
	 */
	public static String getAssetConfigs(Context context,String file){
		
		AssetManager am = context.getAssets();
		String text = "";
		try {
			InputStream is = am.open(file);
			text = getStringFromInputStream(is);
		
		} catch (IOException e) {
			LOG.w("PAY", "SDKTools getAssetConfigs:" + e.getMessage());
		}
		return text;
	}
	
	/**
	 * 从 Asset 里获取 Properties 格式的 配置文件
	 * 
	 * @param context
	 * @param file
	 * @return 配置项
	 */
	public static Map<String, String> getAssetPropConfig(Context context,
			String file) {

		LOG.i("PAY", "SDKTools getAssetPropConfig file:" + file);
		Map<String, String> config = new HashMap<String, String>();
		AssetManager am = context.getAssets();
		// try-with-resources closes the stream even when load() fails.
		try (InputStream is = am.open(file)) {
			Properties properties = new Properties();
			properties.load(is);
			for (Entry<Object, Object> entry : properties.entrySet()) {
				// Properties.load() stores only string keys and values, so these casts hold; a key
				// repeated in the file keeps its last value.
				config.put((String) entry.getKey(), (String) entry.getValue());
			}

			LOG.i("PAY", "SDKTools getAssetPropConfig:" + config.toString());
		} catch (IOException e) {
			LOG.w("PAY", "SDKTools getAssetPropConfig:" + e.getMessage());
		}

		return config;
	}

	/**
	 * 从 Application 里获取 meta-data 的 "value"
	 * 
	 * @param app
	 * @param key
	 *            metadata key
	 * @return metadata value
	 */
	public static String getMetaData(Application app, String key) {

		PackageManager pm = app.getPackageManager();
		String appPackageName = app.getPackageName();
		Bundle bundle = getAppMetaDataBundle(pm, appPackageName);
		// A missing bundle and a missing key both give "". A key whose value is not a string, such
		// as a number, gives null from getString.
		if (bundle != null && bundle.containsKey(key)) {
			return bundle.getString(key);
		} else {
			return "";
		}
	}


	/**
	 * 从 InputStream 输入流中 读取String
	 * @param inputStream
	 * @return 读取到的文本（不含换行符）
	 */
	private static String getStringFromInputStream(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			// The reader decodes with the default charset.
			br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null) {
				// readLine() strips line terminators and none are added back, so "a\nb" comes back
				// as "ab".
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

}
