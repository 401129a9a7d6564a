/*
 * Shows a list of strings and paints the row at the inherited baseCheckPosition light grey. The
 * highlight moves through updateCheckPosition. This class never sets the position, so the first
 * row is highlighted until a caller changes it.
 */
package com.zaldenex.music.kthree.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zaldenex.music.kthree.R;

import java.util.List;

public class AdjustAdapter extends BaseCheckPositionAdapter<String, BaseViewHolder> {

    public AdjustAdapter(List<String> list) {
        super(R.layout.item_adjust, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tv_item = helper.getView(R.id.tv_item);
        tv_item.setText(item);
        // The position comes from looking the item up in the adapter's data, not from the view
        // holder.
        if (getItemPosition(item) == baseCheckPosition) {
            tv_item.setBackgroundColor(Color.parseColor("#EFEFEF"));
        } else {
            // Clears the highlight on recycled views.
            tv_item.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
