package com.fenlerix.myctu.exam.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: the subclass picks its layout in setLayout through setLayoutId. The layout is
 * inflated, then init, initView and initData run in that order.
 */
public abstract class TcaFragment extends Fragment implements IUI {

    private int layoutId;
    private View view;

    /**
     * 设置布局，在其中调用 setLayoutId
     */
    protected abstract void setLayout(Bundle savedInstanceState);

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setLayout(savedInstanceState);
        view = inflater.inflate(layoutId, container, false);
        init();
        initView();
        initData();
        return view;
    }

    /**
     * Looks inside this fragment's own layout.
     */
    public View findViewById(int id) {
        return view.findViewById(id);
    }
}
