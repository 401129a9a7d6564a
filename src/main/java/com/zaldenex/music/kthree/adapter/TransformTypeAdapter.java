/*
 * Shows transform type entries with one highlighted through baseCheckPosition. The constructor
 * sets it to 0, so the first entry starts checked. The no-argument constructor takes its list from
 * ThisUtils.getTransformType().
 */
package com.zaldenex.music.kthree.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.entity.TransformTypeModel;
import com.zaldenex.music.kthree.util.ThisUtils;

import java.util.List;

public class TransformTypeAdapter extends BaseCheckPositionAdapter<TransformTypeModel, BaseViewHolder> {

    public TransformTypeAdapter() {
        this(ThisUtils.getTransformType());
    }

    public TransformTypeAdapter(List<TransformTypeModel> list) {
        super(R.layout.item_transform_type, list);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, TransformTypeModel item) {
        TextView tv_item = helper.getView(R.id.tv_item);
        tv_item.setText(item.getType());
        // Both branches set a background, so a recycled row never keeps the previous row's
        // highlight.
        if (getItemPosition(item) == baseCheckPosition) {
            tv_item.setBackgroundResource(R.drawable.bg_default_t);
        } else {
            tv_item.setBackgroundResource(R.drawable.bg_default_f);
        }
    }
}
