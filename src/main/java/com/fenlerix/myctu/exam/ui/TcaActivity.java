package com.fenlerix.myctu.exam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base activity: once a subclass sets its content view, init, initView and initData run in that
 * order, so all three can already find the views of the layout.
 */
public abstract class TcaActivity extends FragmentActivity implements IUI {

    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        init();
        initView();
        initData();
    }
}
