/*
 * One category page: a vertical list of audio items chosen by the type number stored in its
 * arguments. Taps on a row report the item with action 0. Taps on the row's user view first mark
 * the item's state as 1 and redraw that row, then report it with action 1. Both go to the listener
 * that getInstance sets, which TabFrament supplies.
 */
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

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * The type goes into the arguments bundle, while the listener is set directly on this instance
     * rather than in the bundle.
     */
    public static TypeFragment getInstance(int type, TabClickListener listener) {
        TypeFragment fragment = new TypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        fragment.setTabClickListener(listener);
        return fragment;
    }

    @Override
    protected void init() {
        // getArguments is filled only for instances made by getInstance.
        final int type = getArguments().getInt("type");

        list1.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starting from null gives an empty list, and the type's items are then appended.
        typeAdapter = new TypeAdapter(null);
        typeAdapter.addData(getTypeData(type));

        list1.setAdapter(typeAdapter);

        typeAdapter.addChildClickViewIds(R.id.user);

        typeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            typeAdapter.getData().get(position).state = 1;
            typeAdapter.notifyItemChanged(position);
            model = typeAdapter.getItem(position);
            // With no listener, the click only updates the row's state and redraw.
            if (tabClickListener != null) tabClickListener.click(model, 1);
        });

        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                model = typeAdapter.getItem(position);
                if (tabClickListener != null) tabClickListener.click(model, 0);
            }
        });
    }

    private TypeAdapter typeAdapter;
    private Intent intent;

    /**
     * Types 1 to 4 each pick their own list, and any other value falls to the fifth. For example,
     * 3 gives getAudio3(), and 0 or 6 gives getAudio5().
     */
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
            default:
                data = AudioModel.getAudio5();
                break;
        }
        return data;
    }
}
