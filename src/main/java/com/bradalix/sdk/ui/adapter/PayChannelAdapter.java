/*
 * Shows payment channels as rows with an icon, a name and an optional remaining-balance note.
 * Tapping a row passes its bean to the item click listener inherited from the base adapter.
 */
package com.bradalix.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradalix.sdk.bean.PayConfig;

import java.util.List;

public class PayChannelAdapter extends BaseListAdapter<PayConfig.ListBean, PayChannelAdapter.PayViewHolder> {

    public PayChannelAdapter(Context context, List<PayConfig.ListBean> list) {
        super(context, list);
    }

    @Override
    public PayViewHolder createViewHolder(View v) {
        return new PayViewHolder(v);
    }

    @Override
    public int getItemLayoutId() {
        return getLayoutResId("ltsdk_item_select_pay");
    }

    @Override
    public void bindViewHolder(final PayConfig.ListBean item, PayViewHolder vh) {
        // Glide loads the icon from the item's image value into the recycled ImageView, and
        // dontAnimate turns off Glide's transition animation.
        Glide.with(context).load(item.getImage()).dontAnimate().into(vh.icon);
        vh.nameText.setText(item.getName());
        // The balance note shows only when is_default is null and count is positive. For example,
        // is_default null and count 5 gives "(剩余:¥5)". Any is_default value, or a count that is
        // null or 0, hides it. The else branch also resets a recycled row that showed the note
        // before.
        if (item.getIs_default() == null && item.getCount() != null && item.getCount() > 0) {
            vh.currencyText.setVisibility(View.VISIBLE);
            vh.currencyText.setText("(剩余:¥" + item.getCount() + ")");
        } else {
            vh.currencyText.setVisibility(View.GONE);
        }
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Holds the row layout, icon, name and balance views, found by resource name.
     */
    class PayViewHolder extends BaseViewHolder {
        private View layout;
        private ImageView icon;
        private TextView nameText;
        private TextView currencyText;

        public PayViewHolder(View view) {
            layout = view.findViewById(getIdResId("ylhd_select_pay_item_layout"));
            icon = view.findViewById(getIdResId("ylhd_select_pay_item_image"));
            nameText = view.findViewById(getIdResId("ylhd_select_pay_item_name"));
            currencyText = view.findViewById(getIdResId("ylhd_select_pay_item_currency"));
        }
    }
}
