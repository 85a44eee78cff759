/*
 * Custom dislike dialog for the ad SDK's TTDislikeDialogAbstract. It flattens the ad's filter
 * words into one list, shows them in the layout's TTDislikeListView, and reports the tapped word's
 * name to an OnFilterSelectedListener. The constructor applies the same borderless, centered,
 * non-cancelable window setup as BaseDialog and captures the data. Views are looked up only in
 * onCreate, after super.onCreate. When the DislikeInfo carries a personalization prompt, an extra
 * tappable row calls the inherited startPersonalizePromptActivity.
 */
package com.garvefen.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvefen.sdk.SdkUtils;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.companyname.R;
import com.bradalix.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Holds leaf options only, in display order, and is never null, because flattenFilterWords
     * always returns a list.
     */
    private final List<FilterWord> filterWords;
    /**
     * Optional; when it is null, a tap still dismisses the dialog but reports nothing.
     */
    private OnFilterSelectedListener listener;
    private final PersonalizationPrompt personalizePrompt;

    public DislikeDialog(@NonNull Context context, DislikeInfo dislikeInfo) {
        super(context, MResource.getStyleId(context, "lt_dialog_style"));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            getWindow().setAttributes(lp);
        }
        filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizePrompt = dislikeInfo.getPersonalizationPrompt();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TTDislikeListView lvDislike = findViewById(R.id.lv_dislike_custom);
        lvDislike.setAdapter(new DislikeAdapter());
        lvDislike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before reporting, so the dialog closes whether or not a listener is
                // set.
                dismiss();
                if (listener != null) {
                    FilterWord selected = null;
                    // A failed lookup or cast is swallowed and reported as an empty name instead
                    // of aborting the tap.
                    try {
                        selected = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {
                    }
                    if (selected != null) {
                        listener.onFilterSelected(selected.getName());
                    } else {
                        listener.onFilterSelected("");
                    }
                }
            }
        });

        // The prompt text and its divider line stay hidden unless the ad supplied a prompt.
        if (personalizePrompt != null) {
            TextView tvPersonalizePrompt = findViewById(R.id.tv_personalize_prompt);
            tvPersonalizePrompt.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_personalize_prompt_line).setVisibility(View.VISIBLE);
            tvPersonalizePrompt.setText(personalizePrompt.getName());
            tvPersonalizePrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPersonalizePromptActivity();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }


    public interface OnFilterSelectedListener {
        void onFilterSelected(String name);
    }

    /**
     * Flattens depth-first: an entry with second-level options is replaced by its options,
     * recursively, and any other entry is kept, with order preserved. For example, [A{B, C}, D]
     * becomes [B, C, D]. A null input yields an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWordList) {
        List<FilterWord> result = new ArrayList<>();
        if (filterWordList != null) {
            for (FilterWord filterWord : filterWordList) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenFilterWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }

    /**
     * Adapter over filterWords in which the position doubles as the item id. Each row is a black,
     * centered TextView showing the word's name, with a height of 50 dp converted by
     * SdkUtils.dpToPx.
     */
    class DislikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            TextView textView = new TextView(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(50));
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Gives the base class the id of the list view it works with; this must match the id
        // looked up in onCreate.
        return new int[]{R.id.lv_dislike_custom};
    }
}
