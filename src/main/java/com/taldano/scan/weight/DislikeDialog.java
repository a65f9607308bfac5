/*
 * Shows an ad's dislike reasons as a list. Row positions line up with the FilterWord list, so a
 * tapped row maps straight back to its FilterWord, which goes to the listener before the dialog
 * closes.
 */
package com.taldano.scan.weight;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.taldano.scan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义"不感兴趣"弹窗：列出广告的过滤原因，点一项回调并关闭。
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Optional; a tap with no listener still closes the dialog.
     */
    private OnDislikeItemClick mOnDislikeItemClick;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        final List<FilterWord> words = dislikeInfo.getFilterWords();
        // Names are copied in order, so a row's position is the same index in words; an empty list
        // shows an empty list view.
        List<String> names = new ArrayList<>();
        for (FilterWord word : words) {
            names.add(word.getName());
        }
        ListView listView = findViewById(R.id.lv_dislike);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnDislikeItemClick != null) {
                // words is captured by the click handler, so the position indexes it directly.
                mOnDislikeItemClick.onItemClick(words.get(position));
            }
            dismiss();
        });
    }

    @Override
    public int getLayoutId() {
        // The base class uses this layout, which must contain lv_dislike for the lookup in the
        // constructor.
        return R.layout.dialog_dislike;
    }

    /**
     * Can be set after construction, because the click handler reads the field only when a row is
     * tapped.
     */
    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
