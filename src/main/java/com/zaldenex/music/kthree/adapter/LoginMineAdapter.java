/*
 * Shows a list of drawable resource ids, using each one as the image of one login_item_mine row.
 */
package com.zaldenex.music.kthree.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zaldenex.music.kthree.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public LoginMineAdapter(List<Integer> list) {
        super(R.layout.login_item_mine, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // Each Integer is passed straight to setImageResource, so the list must hold valid
        // drawable resource ids.
        helper.setImageResource(R.id.iv_item, item);
    }
}
