/*
 * Floating menu dialog with entries for the account page, gift bags, messages, a subscription
 * panel, real-name verification, reporting, hiding the floating ball and closing. At most one menu
 * lives in the static current field: show replaces it, and release dismisses and clears it. The
 * body is a single area that showContent switches between a tip text, a list and the subscription
 * layout. Each async load first shows a loading tip, and its callback swaps in the result or the
 * error. Entries that open another window release this menu first.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.GiftBagInfo;
import com.bradalix.sdk.bean.GiftMessageInfo;
import com.bradalix.sdk.contract.MessageService;
import com.bradalix.sdk.contract.SubscriptionService;
import com.bradalix.sdk.contract.impl.AccountServiceImpl;
import com.bradalix.sdk.contract.impl.MessageServiceImpl;
import com.bradalix.sdk.contract.impl.SubscriptionServiceImpl;
import com.bradalix.sdk.contract.ActionCallback;
import com.bradalix.sdk.ui.adapter.GiftBagAdapter;
import com.bradalix.sdk.util.MResource;
import com.bradalix.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * desc   : 悬浮菜单（个人中心、礼包、消息、公众号、实名认证、举报反馈、隐藏悬浮球）
 * </pre>
 */
public class FloatWindowModule implements View.OnClickListener {
    /**
     * The one live menu; null when none is shown.
     */
    private static FloatWindowModule current;

    private final Activity activity;
    private final Dialog dialog;
    private final MessageService messageService = new MessageServiceImpl();
    private final SubscriptionService subscriptionService = new SubscriptionServiceImpl();

    private TextView tipsText;
    private ListView listView;
    private View subscriptionLayout;
    private ImageView subscriptionBackground;
    private ImageView subscriptionQr;

    public static void show() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Releasing before creating means a second tap on the ball never stacks two menus.
        release();
        current = new FloatWindowModule(activity);
        current.dialog.show();
    }

    public static void release() {
        if (current != null && current.dialog.isShowing()) {
            current.dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a menu dismissed some other way is
        // never reused.
        current = null;
    }

    private FloatWindowModule(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, MResource.getStyleId(activity, "ltsdk_page_dialog_style"));
        View view = View.inflate(activity, MResource.getLayoutId(activity, "ltsdk_dialog_float_menu"), null);
        dialog.setContentView(view);
        tipsText = view.findViewById(getId("ltsdk_float_tips"));
        listView = view.findViewById(getId("ltsdk_float_list"));
        subscriptionLayout = view.findViewById(getId("ltsdk_float_sub_layout"));
        subscriptionBackground = view.findViewById(getId("ltsdk_float_sub_bg"));
        subscriptionQr = view.findViewById(getId("ltsdk_float_sub_qr"));
        // All these views share this object as their click listener, and onClick tells them apart
        // by resource id.
        String[] clickIds = {"ltsdk_float_user", "ltsdk_float_gift", "ltsdk_float_message", "ltsdk_float_subscription",
                "ltsdk_float_real_name", "ltsdk_float_report", "ltsdk_float_hide", "ltsdk_float_close",
                "ltsdk_float_sub_copy"};
        for (String name : clickIds) {
            view.findViewById(getId(name)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from a runtime lookup by name, so they are not compile-time constants and a
        // switch cannot be used; each branch compares against a fresh lookup.
        int id = v.getId();
        if (id == getId("ltsdk_float_user")) {
            // Only success closes the menu; a failure keeps it open and shows a toast.
            new AccountServiceImpl().openPage(new ActionCallback() {
                @Override
                public void onSuccess() {
                    release();
                }

                @Override
                public void onFailure(String msg) {
                    showMessage(msg);
                }
            });
        } else if (id == getId("ltsdk_float_gift")) {
            showTips("加载中…");
            // Whichever load callback arrives last decides what the area shows, so tapping another
            // entry before this returns can be overwritten by this result.
            messageService.queryBags(new MessageService.BagCallback() {
                @Override
                public void onBags(List<GiftBagInfo> bags) {
                    showBags(bags);
                }

                @Override
                public void onFailure(String error) {
                    showTips(error);
                }
            });
        } else if (id == getId("ltsdk_float_message")) {
            showTips("加载中…");
            messageService.queryMessage(1, new MessageService.MessageCallback() {
                @Override
                public void onMessage(GiftMessageInfo message) {
                    showMessages(message);
                }

                @Override
                public void onFailure(String error) {
                    showTips(error);
                }
            });
        } else if (id == getId("ltsdk_float_subscription")) {
            showTips("加载中…");
            // The service fills the background and QR image views directly; the subscription
            // layout is revealed only on success, so a failure never shows half-filled images.
            subscriptionService.showSubscription(subscriptionBackground, subscriptionQr, new ActionCallback() {
                @Override
                public void onSuccess() {
                    showContent(subscriptionLayout);
                }

                @Override
                public void onFailure(String msg) {
                    showTips(msg);
                }
            });
        } else if (id == getId("ltsdk_float_sub_copy")) {
            subscriptionService.copyName(new ActionCallback() {
                @Override
                public void onSuccess() {
                    showMessage("复制成功");
                }

                @Override
                public void onFailure(String msg) {
                    showMessage(msg);
                }
            });
        } else if (id == getId("ltsdk_float_real_name")) {
            // The menu is dismissed before the next window opens, so only one page dialog is up at
            // a time.
            release();
            RealNameModule.show();
        } else if (id == getId("ltsdk_float_report")) {
            release();
            ReportModule.show();
        } else if (id == getId("ltsdk_float_hide")) {
            release();
            // Hiding the ball also closes the menu; AssistiveTouchModule.setVisible(true) brings
            // the ball back.
            AssistiveTouchModule.setVisible(false);
        } else if (id == getId("ltsdk_float_close")) {
            release();
        }
    }

    private void showBags(List<GiftBagInfo> bags) {
        // A null list and an empty list both end in the empty tip rather than a blank list.
        if (bags == null || bags.isEmpty()) {
            showTips("暂无礼包");
            return;
        }
        final GiftBagAdapter adapter = new GiftBagAdapter(activity, bags);
        // The adapter has already set the gift's click state when this runs, so
        // notifyDataSetChanged redraws that button with its new label; a toast then shows the gift
        // title.
        adapter.setGiftClickListener(new GiftBagAdapter.GiftClickListener() {
            @Override
            public void onGiftAction(GiftBagInfo gift) {
                adapter.notifyDataSetChanged();
                showMessage(gift.getGift_title());
            }
        });
        listView.setAdapter(adapter);
        showContent(listView);
    }

    private void showMessages(GiftMessageInfo message) {
        // Each message becomes one string: title, two spaces and time, then the content on the
        // next line. For example, title "A", time "10:00" and content "hi" give "A  10:00\nhi".
        List<String> texts = new ArrayList<>();
        if (message != null && message.getList() != null) {
            for (GiftMessageInfo.MessageBean bean : message.getList()) {
                texts.add(bean.getTitle() + "  " + bean.getTime() + "\n" + bean.getContent());
            }
        }
        // A null message, a null inner list and an empty list all end here.
        if (texts.isEmpty()) {
            showTips("暂无消息");
            return;
        }
        // Uses the same ListView as the gift list, replacing its adapter and any gift listener
        // with it.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, texts));
        showContent(listView);
    }

    private void showTips(String tips) {
        tipsText.setText(tips);
        showContent(tipsText);
    }

    /**
     * At most one of the three areas is visible; passing any other view hides all three.
     */
    private void showContent(View content) {
        tipsText.setVisibility(content == tipsText ? View.VISIBLE : View.GONE);
        listView.setVisibility(content == listView ? View.VISIBLE : View.GONE);
        subscriptionLayout.setVisibility(content == subscriptionLayout ? View.VISIBLE : View.GONE);
    }

    private void showMessage(String msg) {
        ToastUtil.show(activity, msg);
    }

    /**
     * Resolved by name on every call against the activity's resources.
     */
    private int getId(String name) {
        return MResource.getId(activity, name);
    }
}
