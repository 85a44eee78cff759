/*
 * Base for simple list adapters that keep a list of beans and build each row with a view holder.
 * Subclasses supply the row layout, create a holder from a newly inflated row, and bind one item
 * into a holder. getView inflates a row only when no recycled view is passed in. It stores the
 * holder as the row's tag and takes it back from the tag on reuse.
 */
package com.bradalix.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradalix.sdk.util.MResource;

import java.util.List;

public abstract class BaseListAdapter<T, V extends BaseListAdapter.BaseViewHolder> extends BaseAdapter {
    private List<T> items;
    protected Context context;
    protected ItemClickListener<T> itemClickListener;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public abstract int getItemLayoutId();

    public abstract V createViewHolder(View v);

    public abstract void bindViewHolder(T item, V vh);

    /**
     * Returns the field itself, not a copy, so changes made through it change what the adapter
     * shows after notifyDataSetChanged.
     */
    protected List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView index the list directly, so
        // they must not be reached with a null list.
        if (this.items != null)
            return this.items.size();
        return 0;
    }


    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        V viewHolder;

        if (convertView == null) {

            convertView = View.inflate(context, getItemLayoutId(), null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {

            // The tag is always the holder set in the branch above, so the unchecked cast holds as
            // long as rows come only from this method.
            viewHolder = (V) convertView.getTag();
        }

        bindViewHolder(this.items.get(position), viewHolder);

        return convertView;
    }

    protected int getIdResId(String name) {
        return MResource.getId(context, name);
    }

    public int getLayoutResId(String name) {
        return MResource.getLayoutId(context, name);
    }

    public static class BaseViewHolder {
        public BaseViewHolder() {
        }
    }
}
