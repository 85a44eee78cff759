/*
 * Keeps SDK state in one private SharedPreferences file through a lazily created singleton: init
 * info, home page data, game account, logged-in user, token, uid, login type, phone and a saved
 * account/password list. Objects are stored as Gson JSON strings, and the getters return null when
 * parsing throws. The account/password list is encrypted with DeviceUtil and written both to
 * preferences and to a text file through FileUtil, and the file is read first. Every accessor
 * checks sp, so on a destroyed instance reads return their defaults and writes do nothing.
 */
package com.bradalix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.AccountPwdInfo;
import com.bradalix.sdk.bean.HomePager;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKInitInfo;
import com.bradalix.sdk.bean.SDKLoginUser;
import com.bradalix.sdk.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "PREFERENCE_bradalix";

    private static final String INIT = "INIT";
    private static final String UID = "UID";
    private static final String ACCOUNT_PASSWORD = "ACCOUNT_PASSWORD";
    private static final String GAME_ACCOUNT = "GAME_ACCOUNT";
    private static final String TOKEN = "TOKEN";
    private static final String HOME = "HOME";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String LOGIN_TYPE = "LOGIN_TYPE";
    private static final String PHONE = "PHONE";
    /**
     * Package-private, so other classes in this package can share the key.
     */
    static final String DEVICE_ID = "DEVICE_ID";
    public static final String TAG = "PreferenceUtil";

    /**
     * Called from saveUserInfo only when a non-null user is saved after an earlier non-null save.
     */
    private UserInfoListener mUserInfoListener;

    private SharedPreferences sp;
    private static PreferenceUtil preferenceUtil;

    /**
     * True until the first non-null saveUserInfo and again after a null one; while true, the
     * listener is skipped.
     */
    private boolean flagUserInfo = true;

    private static String SAFE_KEY = "YOUR_SAFE_KEY";

    private PreferenceUtil(Context context) {
        sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the cached instance, or builds one from the SDKManager activity; with neither
     * available it returns null, so callers must check.
     */
    public static PreferenceUtil getInstance() {
        if (preferenceUtil != null) {
            return preferenceUtil;
        }
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null) {
            preferenceUtil = new PreferenceUtil(activity);
        }

        return preferenceUtil;
    }

    /**
     * The context is used only on first creation; later calls return the existing instance
     * whatever context is passed.
     */
    public static PreferenceUtil getInstance(Context context) {
        if (preferenceUtil == null) {
            preferenceUtil = new PreferenceUtil(context);
        }
        return preferenceUtil;
    }

    public interface UserInfoListener {
        void update();
    }

    /**
     * Clears both the static instance and this object's preferences handle, so the next
     * getInstance call builds a fresh one.
     */
    public void destroy() {
        sp = null;
        preferenceUtil = null;
    }

    /**
     * Never returns null: an empty list comes back when nothing is stored, when the JSON yields
     * null, or when decryption or parsing throws.
     */
    public List<AccountPwdInfo> getAccountPwdInfoList() {

        List<AccountPwdInfo> list = new ArrayList<AccountPwdInfo>();

        try {
            String encryptString = FileUtil.readTextFile("userMessage.txt");
            // The file copy wins; the preference copy is used only when the file is missing or
            // empty.
            if (TextUtils.isEmpty(encryptString)) {
                encryptString = getString(ACCOUNT_PASSWORD, "");
            }
            if (!TextUtils.isEmpty(encryptString)) {

                String json = DeviceUtil.decrypt(encryptString, SAFE_KEY);

                list = GsonUtil.json2List(json, new TypeToken<List<AccountPwdInfo>>() {
                });
            }
            if (list == null) {
                list = new ArrayList<AccountPwdInfo>();
            }
        } catch (Exception e) {
            // A failure blanks the file but leaves the preference copy, so the next call reads
            // from preferences instead.
            FileUtil.writeTextFile("", "userMessage.txt");
        }

        return list;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp != null ? sp.getBoolean(key, defValue) : defValue;
    }

    public SDKGameAccountParam getGameAccount() {
        try
        {
            return GsonUtil.json2Bean(getString(GAME_ACCOUNT, ""), SDKGameAccountParam.class);
        } catch (Exception e) {
            return null;
        }
    }

    public HomePager getHomePager() {
        try
        {
            return GsonUtil.json2Bean(getString(HOME, ""), HomePager.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getInt(String key, int defValue) {
        return sp != null ? sp.getInt(key, defValue) : defValue;
    }

    public int getLoginType() {
        // Defaults to 1 when no login type has been saved.
        return getInt(LOGIN_TYPE, 1);
    }

    public long getLong(String key, long defValue) {
        return sp != null ? sp.getLong(key, defValue) : defValue;
    }

    public String getPhone() {
        return getString(PHONE, "");
    }

    public SDKInitInfo getSDKInitInfo() {
        try {
            return GsonUtil.json2Bean(getString(INIT, ""), SDKInitInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the passed object, or a new one, from the stored UserInfo; login_time is taken from
     * create_time, and when no user is stored the object comes back unchanged.
     */
    public SDKLoginUser getSDKLoginUser(SDKLoginUser user) {
        if (user == null) {
            user = new SDKLoginUser();
        }
        UserInfo userInfo = getInstance().getUserInfo();
        if (userInfo != null) {
            user.setUid(userInfo.getUid());
            user.setToken(userInfo.getToken());
            user.setLogin_time(userInfo.getCreate_time());
            user.setIdentity(userInfo.getIdentity());
            user.setReal_name(userInfo.getReal_name());
            user.setAge(userInfo.getAge());
        }
        return user;
    }

    public String getString(String key, String defValue) {
        return sp != null ? sp.getString(key, defValue) : defValue;
    }

    public String getToken() {
        return getString(TOKEN, "");
    }

    public String getUid() {
        return getString(UID, "");
    }

    public UserInfo getUserInfo() {
        try {
            return GsonUtil.json2Bean(getString(ACCOUNT, ""), UserInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void remove(String key) {
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    /**
     * Keeps the list most-recent-first: the new entry goes at index 0 and any older entry for the
     * same account is dropped, so saving "b" over [a, b, c] gives [b, a, c].
     */
    public void saveAccountAndPassword(String account, String password) {

        List<AccountPwdInfo> list = new ArrayList<AccountPwdInfo>();
        AccountPwdInfo info = new AccountPwdInfo(account, password);
        list.add(info);
        List<AccountPwdInfo> infoList = getAccountPwdInfoList();
        for (AccountPwdInfo item : infoList) {
            // Entries whose account is null are dropped as well.
            if (item.getAccount() != null && !item.getAccount().equals(account)) {
                list.add(item);
            }
        }
        // Encrypted once and written to both stores, so getAccountPwdInfoList can recover it from
        // either.
        String encrypted = DeviceUtil.encrypt(GsonUtil.bean2Json(list), SAFE_KEY);
        saveString(ACCOUNT_PASSWORD, encrypted);
        FileUtil.writeTextFile(encrypted, "userMessage.txt");
    }

    public void saveBoolean(String key, boolean value) {
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public void saveGameAccount(SDKGameAccountParam gameAccount) {
        saveJson(GAME_ACCOUNT, gameAccount);
    }

    public void saveHomePager(HomePager pager) {
        saveJson(HOME, pager);
    }

    public void saveInt(String key, int value) {
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public void saveLoginType(int loginType) {
        saveInt(LOGIN_TYPE, loginType);
    }

    public void saveLong(String key, long value) {
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public void savePhone(String phone) {
        saveString(PHONE, phone);
    }

    public void saveSDKInitInfo(SDKInitInfo info) {
        saveJson(INIT, info);

    }

    public void saveString(String key, String value) {
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Also writes the separate TOKEN and UID keys that getToken and getUid read; a null user sets
     * all three to empty strings.
     */
    public void saveUserInfo(UserInfo user) {

        saveJson(ACCOUNT, user);
        saveString(TOKEN, user == null ? "" : user.getToken());
        saveString(UID, user != null ? user.getUid() : "");
        if (user != null) {
            // Example: the first login save is silent and clears the flag, a later save of an
            // updated user calls update(), and saving null re-arms the flag so the next login is
            // silent again.
            if (!flagUserInfo && mUserInfoListener != null) {
                mUserInfoListener.update();
            }
            flagUserInfo = false;
        } else {
            flagUserInfo = true;
        }
    }

    public void setUserInfoListener(UserInfoListener listener) {
        this.mUserInfoListener = listener;
    }

    /**
     * Removes the entry whose account equals info's account and rewrites both stores; the other
     * entries keep their order, and info must not be null.
     */
    public void updateAccountPwd(AccountPwdInfo info) {
        List<AccountPwdInfo> list = new ArrayList<AccountPwdInfo>();

        List<AccountPwdInfo> infoList = getAccountPwdInfoList();
        for (AccountPwdInfo item : infoList) {
            if (item.getAccount() != null && !item.getAccount().equals(info.getAccount())) {
                list.add(item);
            }
        }
        String encrypted = DeviceUtil.encrypt(GsonUtil.bean2Json(list), SAFE_KEY);
        saveString(ACCOUNT_PASSWORD, encrypted);
        FileUtil.writeTextFile(encrypted, "userMessage.txt");
    }

    /**
     * A null object is stored as an empty string rather than having its key removed.
     */
    private void saveJson(String key, Object obj) {
        String json = "";
        if (obj == null) {
            saveString(key, json);
        } else {
            json = GsonUtil.bean2Json(obj);
            saveString(key, json);
        }
    }
}
