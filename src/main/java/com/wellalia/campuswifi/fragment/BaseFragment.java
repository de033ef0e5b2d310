/*
 * Gives each tab of HomeActivity the same start-up sequence as BaseActivity: the subclass inflates
 * its root view, annotated fields are bound against that root, then initData and initWidget run
 * with it. onClick forwards to widgetClick, and onChange is the hook HomeActivity calls when an
 * already added tab is shown again.
 */
package com.wellalia.campuswifi.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellalia.campuswifi.activity.HomeActivity;

import org.kymjs.kjframe.ui.AnnotateUtil;

/**
 * A tab of HomeActivity: inflaterView, then the @BindView fields are bound, then initData and
 * initWidget run; onChange is called when the tab is shown again.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected HomeActivity homeActivity;
    protected Context context;
    protected View fragmentRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties these fragments to HomeActivity; attaching one to any other activity
        // throws ClassCastException here.
        homeActivity = (HomeActivity) getActivity();
        context = homeActivity;
        fragmentRootView = inflaterView(inflater, container, savedInstanceState);
        // Binding searches the fragment's own root rather than the activity window, because the
        // view is not yet attached while onCreateView runs.
        AnnotateUtil.initBindView(this, fragmentRootView);
        initData();
        initWidget(fragmentRootView);
        return fragmentRootView;
    }

    public abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initData() {
    }

    protected void initWidget(View parentView) {
    }

    protected void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void onChange() {
    }
}
