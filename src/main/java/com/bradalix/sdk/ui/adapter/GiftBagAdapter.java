/*
 * Supplies gift-bag rows to a ListView, each showing the gift's image, its title and a button
 * whose label follows the gift's click state. Rows reuse inflated views through a holder kept in
 * the view tag. Pressing a button marks that gift as clicked in the shared list and passes it to
 * the listener given to setGiftClickListener, so a listener must be set before rows can be
 * pressed. The listener is expected to refresh the adapter so the new label appears.
 */
package com.bradalix.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradalix.sdk.bean.GiftBagInfo;
import com.bradalix.sdk.util.MResource;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter {
    private Context context;
    private List<GiftBagInfo> gifts;
    private GiftClickListener giftClickListener;

    public GiftBagAdapter(Context context, List<GiftBagInfo> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        if (gifts != null)
            return gifts.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftViewHolder giftViewHolder;
        // Views are inflated and looked up only for a new row; recycled rows carry their holder in
        // the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, MResource.getLayoutId(context, "ltsdk_item_aift_bag"), null);
            giftViewHolder = new GiftViewHolder();
            giftViewHolder.icon = convertView.findViewById(MResource.getId(context,"iv_ylhd_aift_img"));
            giftViewHolder.title = convertView.findViewById(MResource.getId(context,"tv_ylhd_aift_name"));
            giftViewHolder.actionButton = convertView.findViewById(MResource.getId(context,"btn_ylhd_aift_get"));
            convertView.setTag(giftViewHolder);
        } else {
            giftViewHolder = (GiftViewHolder) convertView.getTag();
        }
        // The placeholder shows while the image loads and the fallback covers a null URL;
        // dontAnimate turns off Glide's transition, so recycled rows swap images directly.
        Glide
                .with(context)
                .load(gifts.get(position).getImage_url())
                .placeholder(MResource.getDrawableId(context, "ltsdk_aift"))
                .fallback(MResource.getDrawableId(context, "ltsdk_aift"))
                .dontAnimate()
                .into(giftViewHolder.icon);
        giftViewHolder.title.setText(gifts.get(position).getGift_title());
        // A clicked gift shows 查看 and an unclicked one shows 领取; every bind sets one or the other,
        // so a recycled row never keeps a stale label.
        if (gifts.get(position).isClickState()) {
            giftViewHolder.actionButton.setText("查看");
        } else {
            giftViewHolder.actionButton.setText("领取");
        }
        // A new listener is set on every bind so it captures this row's position; the state is
        // changed before the callback, so a listener that calls notifyDataSetChanged redraws the
        // new label.
        giftViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gifts.get(position).setClickState(true);
                    giftClickListener.onGiftAction(gifts.get(position));
                }
            });
        return convertView;
    }

    /**
     * Per-row cache of the three child views, stored with setTag and read back with getTag.
     */
    class GiftViewHolder {
        ImageView icon;
        TextView title;
        Button actionButton;
    }

    public void setGiftClickListener(GiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    public interface GiftClickListener {
        void onGiftAction(GiftBagInfo gift);
    }
}
