/*
 * First-launch consent dialog. showAgreement appends a sentence with a clickable agreement title
 * to the layout's text and shows the dialog. Tapping the agree button records consent and notifies
 * the caller. Because BaseDialog makes the dialog non-cancelable, the back key cannot close it;
 * the agree button does.
 */
package com.garvefen.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bridge.AnalyticsTracker;
import com.companyname.R;
import com.bradalix.sdk.android.activity.WebViewActivity;
import com.bradalix.sdk.common.Constants;

public class PrivacyDialog extends BaseDialog {

    private static final String TAG = "FirstDialog";
    private View agreeButton;
    private TextView contentView;
    private OnAgreeListener listener;

    public PrivacyDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initViews(View view) {
        contentView = view.findViewById(R.id.first_content);
        agreeButton = view.findViewById(R.id.agree_btn);
        agreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // On agree the order is: dismiss, persist the first-open agreement through SdkUtils,
        // report it to AnalyticsTracker, then call the listener if one was given.
        if (v.getId() == agreeButton.getId()) {
            dismiss();
            SdkUtils.setFirstOpenAgreed(activity);
            AnalyticsTracker.getInstance().reportPrivacyAgreed(activity);
            if (listener != null) {
                listener.onAgree();
            }
        }
    }

    public void showAgreement(OnAgreeListener listener) {
        this.listener = listener;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("点击接受并继续，即表示您确认您已经查看并接受我们的");
        SpannableString span = new SpannableString("《服务协议和隐私政策》");
        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title","《服务协议和隐私政策》");
                intent.putExtra("url", Constants.SDK_HOST + "wap/agreement");
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置颜色
                ds.setColor(Color.parseColor("#288dfe"));
                //设置是否有下划线
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole bracketed title, so every character of it acts as the link.
        span.setSpan(clickableSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //附加点击字符
        spannableStringBuilder.append(span);
        // The text is appended rather than set, so it follows any text already in the layout's
        // content view.
        contentView.append(spannableStringBuilder);
        // Without LinkMovementMethod, the ClickableSpan would be drawn but would not receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        show();
    }

    @Override
    public int getContentLayout() {
        return R.layout.dialog_first;
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
