package com.zaldenex.music.kthree.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.ad.AdFragment;
import com.zaldenex.music.kthree.adapter.TypeAdapter;
import com.zaldenex.music.kthree.entity.AudioModel;
import com.zaldenex.music.kthree.util.TabClickListener;

import java.util.List;

/**
 * 分类页
 */

public class TypeFragment extends AdFragment {

    @BindView(R.id.list1)
    RecyclerView list1;
    private AudioModel model;

    private int clickPos = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type;
    }

    private TabClickListener tabClickListener;

    public void setOrderClickListener(TabClickListener orderClickListener) {
        this.tabClickListener = orderClickListener;
    }

    /**
     * The type goes in arguments so it survives fragment recreation; the listener is a plain field
     * and is not restored.
     */
    public static TypeFragment getInstance(int statue, TabClickListener listener) {
        TypeFragment fragment = new TypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", statue);
        fragment.setArguments(bundle);
        fragment.setOrderClickListener(listener);
        return fragment;
    }

    @Override
    protected void init() {
        // Throws if the fragment was created without getInstance, since arguments would be null.
        final int type = getArguments().getInt("type");

        list1.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter1 = new TypeAdapter(null);
        adapter1.addData(getTypeData(type));

        list1.setAdapter(adapter1);

        adapter1.addChildClickViewIds(R.id.user);

        // Tapping the user child view marks the item with state 1 and asks for action 1, the video
        // pick.
        adapter1.setOnItemChildClickListener((adapter, view, position) -> {
            adapter1.getData().get(position).state = 1;
            adapter1.notifyItemChanged(position);
            model = adapter1.getItem(position);
            // The listener may be null after recreation, and then clicks do nothing.
            if (tabClickListener != null) tabClickListener.click(model, 1);
        });

        adapter1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                model = adapter1.getItem(position);
                // A tap on the row itself asks for action 0, play or stop.
                if (tabClickListener != null) tabClickListener.click(model, 0);
            }
        });
    }

    private TypeAdapter adapter1;
    private Intent intent;

    public List<AudioModel> getTypeData(int type) {
        List<AudioModel> data;
        switch (type) {
            case 1:
                data = AudioModel.getAudio1();
                break;
            case 2:
                data = AudioModel.getAudio2();
                break;
            case 3:
                data = AudioModel.getAudio3();
                break;
            case 4:
                data = AudioModel.getAudio4();
                break;
            // Any type other than 1 to 4 falls back to the fifth list.
            default:
                data = AudioModel.getAudio5();
                break;
        }
        return data;
    }
}
