/*
 * Report and feedback window listing UserInfo.ReportRequiteBean entries. The entries live in a
 * static field set by updateReportRequite, so show displays whatever was last supplied, or nothing
 * before the first update. show replaces any open window, and release dismisses and clears it.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.UserInfo;
import com.bradalix.sdk.ui.adapter.ReportRequiteAdapter;
import com.bradalix.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * desc   : 举报反馈窗口
 * </pre>
 */
public class ReportModule {
    /**
     * Starts empty so show works before any update.
     */
    private static List<UserInfo.ReportRequiteBean> reportRequite = new ArrayList<>();
    private static Dialog dialog;

    public static void updateReportRequite(List<UserInfo.ReportRequiteBean> list) {
        // Null becomes an empty list so show can call isEmpty without a null check; a non-null
        // list is stored as given.
        reportRequite = list != null ? list : new ArrayList<UserInfo.ReportRequiteBean>();
    }

    public static void show() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        release();
        dialog = new Dialog(activity, MResource.getStyleId(activity, "ltsdk_page_dialog_style"));
        View view = View.inflate(activity, MResource.getLayoutId(activity, "ltsdk_dialog_report"), null);
        dialog.setContentView(view);
        ListView listView = view.findViewById(MResource.getId(activity, "ltsdk_report_list"));
        listView.setAdapter(new ReportRequiteAdapter(activity, reportRequite));
        // The list and the empty hint exclude each other: an empty list shows only the hint, and
        // any entries show only the list.
        listView.setVisibility(reportRequite.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(MResource.getId(activity, "ltsdk_report_empty"))
                .setVisibility(reportRequite.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(MResource.getId(activity, "ltsdk_report_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        dialog.show();
    }

    public static void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
