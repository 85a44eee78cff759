/*
 * Fetches subscription info, loads its QR code and background image into two views, and reports
 * success once both are shown. copyName later copies the fetched name to the clipboard. The
 * background is downloaded into the external cache dir and reused when the stored file name
 * matches the one derived from the URL. subscriptionInfo and the two ready flags are instance
 * state set by callbacks and never reset, so on a repeat call checkReady can pass as soon as
 * either image loads.
 */
package com.bradalix.sdk.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import okhttp3.Call;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.SubscriptionInfo;
import com.bradalix.sdk.contract.ActionCallback;
import com.bradalix.sdk.common.AccountApi;
import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.callback.FileCallBack;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.contract.SubscriptionService;
import com.bradalix.sdk.util.PreferenceUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionServiceImpl implements SubscriptionService {
    /**
     * Set only by a successful fetch, so copyName fails until then.
     */
    private SubscriptionInfo subscriptionInfo;
    /**
     * Set to true by the Glide targets, and checkReady needs both before calling onSuccess.
     */
    private boolean backgroundReady = false;
    private boolean qrReady = false;

    @Override
    public void showSubscription(final ImageView backgroundView, final ImageView qrView, final ActionCallback callback) {
        AccountApi.getSubscription(new JsonCallback<SubscriptionInfo>() {
            @Override
            public void onResponse(SubscriptionInfo response) {
                subscriptionInfo = response;
                // The QR and background loads run concurrently and can finish in either order.
                Glide.with(backgroundView.getContext()).load(response.getQR_code())
                        .dontAnimate()
                        .into(qrTarget);
                loadBackground(response.getBackground());

            }

            // Background image is cached in the external cache dir; falls back to a direct load without one
            private void loadBackground(String url) {
                final Context context = backgroundView.getContext();
                final String fileName = fileName(url);
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null && cacheDir.exists()) {
                    // The stored key holds the last downloaded file name. A cached file is reused
                    // only if this URL yields the same name and the file still exists; otherwise
                    // the image is downloaded again and the key is overwritten.
                    String currentFileName = PreferenceUtil.getInstance().getString("Subscription", "");
                    if (!TextUtils.isEmpty(currentFileName) && currentFileName.equals(fileName)) {
                        File destFile = new File(cacheDir, currentFileName);
                        if (destFile.exists()) {
                            loadFile(context,destFile);
                            return;
                        }
                    }
                    OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute(new FileCallBack(cacheDir.getPath(), fileName) {
                                @Override
                                public void onResponse(File response, int id) {
                                    PreferenceUtil.getInstance().saveString("Subscription", fileName);
                                    loadFile(context,response);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // There is no fallback direct load here, so the background
                                    // flag stays as it was.
                                    callback.onFailure("背景图片下载失败");
                                }
                            });
                } else {
                    // With no external cache dir, Glide loads the URL itself and nothing is saved.
                    Glide.with(context).load(url)
                            .dontAnimate()
                            .into(backgroundTarget);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed fetch leaves subscriptionInfo as it was and loads no images.
                callback.onFailure(message);
            }

            // Last file name with a known extension in the url, else a timestamped .png name
            private String fileName(String url) {
                String regex = "[\\w]+[\\.](" +
                        "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc" + ")";
                Matcher matcher = Pattern.compile(regex).matcher(url);
                // A timestamp name differs on every call, so URLs without a known extension never
                // match the stored name and are downloaded each time.
                String fileName = System.currentTimeMillis() + ".png";
                // Each find overwrites the name, so the last match wins. For example, a URL ending
                // in a.jpg?s=b.png gives b.png.
                while (matcher.find()) {
                    fileName = matcher.group();
                }
                return fileName;
            }

            private void loadFile(Context context,File file) {
                Glide.with(context).load(file)
                        .dontAnimate()
                        .into(backgroundTarget);
            }

            // Field initializers of the anonymous callback run when it is constructed, so both
            // targets exist before onResponse uses them.
            private SimpleTarget<GlideDrawable> qrTarget = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    qrView.setImageDrawable(resource);
                    qrReady = true;
                    checkReady();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // Reports the failure but leaves qrReady unchanged.
                    callback.onFailure("二维码加载失败");
                }
            };

            private SimpleTarget<GlideDrawable> backgroundTarget = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    backgroundView.setImageDrawable(resource);
                    backgroundReady = true;
                    // Makes the view's background color fully transparent once the image is in
                    // place.
                    backgroundView.setBackgroundColor(Color.parseColor("#00ffffff"));
                    checkReady();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    callback.onFailure("背景图片加载失败");
                }
            };

            private void checkReady() {
                // Called from both targets, and only the second to finish passes. For example, if
                // the QR loads first it sets qrReady and returns, and the background's later call
                // then sees both flags true.
                if (backgroundReady && qrReady) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void copyName(ActionCallback callback) {
        // Needs a prior successful showSubscription and a live activity. Both failure cases report
        // the same message.
        if (subscriptionInfo != null) {
            Activity activity = SDKManager.getInstance().getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Uses android.text.ClipboardManager and setText to place the name as plain text.
                ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText(subscriptionInfo.getName());
                callback.onSuccess();
            } else {
                callback.onFailure("复制出错");
            }
        } else {
            callback.onFailure("复制出错");
        }
    }

}
