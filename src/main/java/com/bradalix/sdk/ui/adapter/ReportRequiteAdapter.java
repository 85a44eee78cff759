/*
 * Renders each report result as one sentence in which the update time, the reported role and the
 * report type are drawn in a highlight colour. Two separate text views repeat the type and the
 * role.
 */
package com.bradalix.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bradalix.sdk.bean.UserInfo;

import java.util.List;

/**
 * <pre>
 *     desc   : 举报给的反馈适配器
 * </pre>
 */
public class ReportRequiteAdapter extends BaseListAdapter<UserInfo.ReportRequiteBean, ReportRequiteAdapter.ReportViewHolder> {

    public ReportRequiteAdapter(Context context, List<UserInfo.ReportRequiteBean> list) {
        super(context, list);
    }

    @Override
    public ReportViewHolder createViewHolder(View v) {
        return new ReportViewHolder(v);
    }

    @Override
    public int getItemLayoutId() {
        return getLayoutResId("ltsdk_item_report_requite");
    }

    @Override
    public void bindViewHolder(UserInfo.ReportRequiteBean item, ReportViewHolder vh) {
        // Each highlighted value is appended, then spanned from the new length minus that value's
        // length up to the new end, which covers exactly the text just appended. The prefix "您于 "
        // is 3 chars, so a 10-char update time is spanned over 3 to 13.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("您于 ");

        stringBuilder.append(item.getUpdate_at());
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto the plain text appended
        // next. All three fields must be non-null, since length() is called on each.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4b7eff")), stringBuilder.length() - item.getUpdate_at().length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" 提交了对玩家 ");
        stringBuilder.append(item.getRepot_role());
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4b7eff")), stringBuilder.length() - item.getRepot_role().length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" 的 ");
        stringBuilder.append(item.getType());
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4b7eff")), stringBuilder.length() - item.getType().length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" 行为举报，经过系统审核，该玩家已被");
        stringBuilder.append("处罚");

        vh.contentText.setText(stringBuilder);
        vh.typeText.setText(item.getType());
        vh.reporterText.setText(item.getRepot_role());
    }

    /**
     * Holds the sentence, type and role views of one row.
     */
    class ReportViewHolder extends BaseViewHolder {
        private TextView contentText;
        private TextView typeText;
        private TextView reporterText;

        public ReportViewHolder(View view) {
            contentText = view.findViewById(getIdResId("report_requite_text"));
            typeText = view.findViewById(getIdResId("report_requite_type"));
            reporterText = view.findViewById(getIdResId("report_requite_repot_role"));
        }
    }
}
