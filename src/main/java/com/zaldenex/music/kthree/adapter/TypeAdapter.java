/*
 * Binds the title, title2 and time of each AudioModel to text views, and picks the background and
 * user icon from state.
 */
package com.zaldenex.music.kthree.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.entity.AudioModel;

import java.util.List;

public class TypeAdapter extends BaseQuickAdapter<AudioModel, BaseViewHolder> {

    public TypeAdapter(List<AudioModel> list) {
        super(R.layout.item_type, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AudioModel audioModel) {
        baseViewHolder.setText(R.id.title, audioModel.title);
        baseViewHolder.setText(R.id.title2, audioModel.title2);
        baseViewHolder.setText(R.id.time, audioModel.time);
        // Only state 1 gets bg_c1 and icon_user_t; any other value gets bg_c2 and icon_user. Both
        // branches set both images, so recycled rows never keep an earlier row's look.
        if (audioModel.state == 1) {
            baseViewHolder.setImageResource(R.id.bgv, R.mipmap.bg_c1);
            baseViewHolder.setImageResource(R.id.user, R.mipmap.icon_user_t);
        } else {
            baseViewHolder.setImageResource(R.id.bgv, R.mipmap.bg_c2);
            baseViewHolder.setImageResource(R.id.user, R.mipmap.icon_user);
        }
    }
}
