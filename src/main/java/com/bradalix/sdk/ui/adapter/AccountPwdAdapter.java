/*
 * Lists saved accounts, each row showing the account text with a clean button, and the whole row
 * can be tapped. Row taps and clean taps go to an optional AccountListener. A clean also removes
 * the entry from the base adapter's item list and redraws, whether or not a listener is set.
 */
package com.bradalix.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradalix.sdk.bean.AccountPwdInfo;

import java.util.List;

public class AccountPwdAdapter extends BaseListAdapter<AccountPwdInfo, AccountPwdAdapter.AccountViewHolder> {

    /**
     * Optional. When null, a clean still removes the row, but nothing is notified and tapping a
     * row does nothing.
     */
    private AccountListener listener;

    public AccountPwdAdapter(Context context, List<AccountPwdInfo> list) {
        super(context, list);
    }

    @Override
    public AccountViewHolder createViewHolder(View v) {
        return new AccountViewHolder(v);
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }
    /**
     * Holds the three views of one row, found by resource name through the base adapter's id
     * lookup.
     */
    class AccountViewHolder extends BaseViewHolder {
        private View layout;
        private TextView accountText;
        private View cleanButton;

        public AccountViewHolder(View view) {
            layout = view.findViewById(getIdResId("account_item_layout"));
            accountText = view.findViewById(getIdResId("account_item_account"));
            cleanButton = view.findViewById(getIdResId("account_item_clean"));
        }
    }

    @Override
    public int getItemLayoutId() {
        return getLayoutResId("ltsdk_window_account_list_item");
    }

    @Override
    public void bindViewHolder(final AccountPwdInfo info, AccountViewHolder vh) {
        vh.accountText.setText(info.getAccount());
        vh.cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccountCleaned(info);
                    // The size is read before the removal below, so the count includes the entry
                    // being cleaned. With 2 items the low-list callback fires and 1 item is left;
                    // with 3 items it does not fire and 2 are left.
                    if (getItems().size() < 3) {
                        listener.onListRunningLow();
                    }
                }
                // Removes the entry from the live list that getCount and getView read, so the row
                // disappears on the redraw.
                getItems().remove(info);
                notifyDataSetChanged();
            }
        });
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccountSelected(info);
                }
            }
        });
    }

    public interface AccountListener {
        void onListRunningLow();
        void onAccountCleaned(AccountPwdInfo info);
        void onAccountSelected(AccountPwdInfo info);
    }
}
