/*
 * Shows media for picking, and the adapter is its own item click listener. Picks are kept in
 * checkModels and matched with contains and remove, so they follow MediaModel equality; each row's
 * checkbox shows whether its item is picked. With maxCheckSize 1, a click replaces the current
 * pick. Larger limits refuse extra picks and call Listener.maxPickerPrompt. The second constructor
 * preloads earlier picks.
 */
package com.zaldenex.music.kthree.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final int maxCheckSize;
    /**
     * Keeps picks in the order they were added.
     */
    private final ArrayList<MediaModel> checkModels = new ArrayList<>();
    private Listener listener;

    public PickerMediaAdapter(List<MediaModel> list, int maxCheckSize) {
        super(R.layout.item_picker_media, list);
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
    }

    public PickerMediaAdapter(List<MediaModel> list, int maxCheckSize, ArrayList<MediaModel> oldList) {
        super(R.layout.item_picker_media, list);
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
        this.checkModels.clear();
        // Preloaded picks count toward maxCheckSize. addAll throws if oldList is null.
        this.checkModels.addAll(oldList);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 bg = helper.getView(R.id.qiv2_item);
        // Rows with flag 1 show the icon_audio drawable centred; any other flag loads getPath()
        // with Glide, cropped.
        if (item.getFlag() == 1) {
            bg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            bg.setImageResource(R.drawable.icon_audio);
        } else {
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(bg);
        }

        CheckBox cb_item = helper.getView(R.id.cb_item);
        cb_item.clearFocus();
        cb_item.setChecked(checkModels.contains(item));

        TextView tv_item = helper.getView(R.id.tv_item);
        // Only flag 0 hides the text, so every other flag shows getDuration().
        if (item.getFlag() == 0) {
            tv_item.setVisibility(View.GONE);
        } else {
            tv_item.setVisibility(View.VISIBLE);
            tv_item.setText(item.getDuration());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel model = getItem(position);
        if (checkModels.contains(model)) {
            checkModels.remove(model);
            notifyItemChanged(position);
        } else {
            // Example: with maxCheckSize 1 and row 4 picked, clicking row 7 clears the picks,
            // redraws row 4, adds row 7 and redraws row 7.
            if (maxCheckSize == 1 && checkModels.size() == maxCheckSize) {
                // The old row is looked up before clear(), because the list is empty afterwards.
                int oldPosition = getItemPosition(checkModels.get(0));
                checkModels.clear();
                notifyItemChanged(oldPosition);
                checkModels.add(model);
                notifyItemChanged(position);
            } else {
                // Example: with maxCheckSize 3 and 3 picks, a fourth click adds nothing and only
                // prompts. Without a listener, the click is ignored.
                if (checkModels.size() == maxCheckSize) {
                    if (listener != null) {
                        listener.maxPickerPrompt();
                    }
                } else {
                    checkModels.add(model);
                    notifyItemChanged(position);
                }
            }
        }
    }

    public ArrayList<MediaModel> getCheckModels() {
        // Returns the adapter's own list, so changes by the caller alter which boxes show checked
        // on the next bind.
        return checkModels;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void maxPickerPrompt();
    }
}
