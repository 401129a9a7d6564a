/*
 * Lists audio names, each with a play icon and a "use" icon, and tracks one playing row and one
 * selected row by position, with -1 meaning none. Tapping the use icon toggles the selection
 * inside the adapter. Tapping the play icon only calls the Listener; that icon changes when
 * updatePlayPosition is called. Clicks are wired only on rows bound after setListener.
 */
package com.zaldenex.music.kthree.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zaldenex.music.kthree.R;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * A value of -1 means no row; the update methods skip notifying -1.
     */
    private int playPosition = -1;
    private int usePosition = -1;
    private Listener mListener;

    public MusicAdapter(List<String> list) {
        super(R.layout.item_music2, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView iv_item1 = helper.getView(R.id.iv_item1);
        int position = getItemPosition(item);
        if (position == playPosition) {
            iv_item1.setImageResource(R.mipmap.ic_audio_pause);
        } else {
            iv_item1.setImageResource(R.mipmap.ic_audio_play);
        }

        helper.setText(R.id.tv_item, item);

        ImageView iv_item2 = helper.getView(R.id.iv_item2);
        if (position == usePosition) {
            iv_item2.setImageResource(R.mipmap.icon_user_t);
        } else {
            iv_item2.setImageResource(R.mipmap.icon_user);
        }

        if (mListener != null) {
            // playPosition is read when the click happens, not when the row was bound, so the
            // listener gets the current playing row.
            iv_item1.setOnClickListener(v -> mListener.onPlay(item, playPosition, position));
            iv_item2.setOnClickListener(v -> {
                // Tapping the selected row clears the selection; tapping another row moves it
                // there and redraws both rows.
                if (usePosition == position) {
                    updateUsePosition(-1);
                } else {
                    updateUsePosition(position);
                }
            });
        }
    }

    /**
     * Example: with row 2 playing, updatePlayPosition(5) redraws rows 2 and 5, while
     * updatePlayPosition(-1) redraws only row 2.
     */
    public void updatePlayPosition(int position) {
        int temp = playPosition;
        playPosition = position;
        if (temp != -1) {
            notifyItemChanged(temp);
        }
        if (playPosition != -1) {
            notifyItemChanged(playPosition);
        }
    }

    private void updateUsePosition(int position) {
        int temp = usePosition;
        usePosition = position;
        if (temp != -1) {
            notifyItemChanged(temp);
        }
        if (usePosition != -1) {
            notifyItemChanged(usePosition);
        }
    }

    public int getUsePosition() {
        return usePosition;
    }

    public MusicAdapter setListener(MusicAdapter.Listener mListener) {
        this.mListener = mListener;
        return this;
    }

    public interface Listener {
        void onPlay(String model, int oldPlayPosition, int position);
    }
}
