package com.zaldenex.music.kthree.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment base: inflates getLayoutId(), binds views with ButterKnife, then calls init() and
 * initKotlinWidget().
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;
    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    protected void init() {
    }

    /**
     * For Kotlin pages that find their views themselves.
     */
    protected void initKotlinWidget() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an Activity; any other context makes this cast throw.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binding is per view; onDestroyView unbinds it so fields do not keep the old view.
        mUnbinder = ButterKnife.bind(this, view);
        // init runs before initKotlinWidget, and both run after binding.
        init();
        initKotlinWidget();
    }

    /**
     * Pages show no loading dialog, so there is none to hide.
     */
    public void hideLoading() {
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }
}
