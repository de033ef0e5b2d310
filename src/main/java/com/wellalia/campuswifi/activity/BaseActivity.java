/*
 * Fixes the creation order for every screen: onCreate stores the activity as aty and context, asks
 * the subclass for its layout, binds annotated fields against the window's decor view, then runs
 * initData and initWidget. onClick forwards to widgetClick, so subclasses handle clicks by
 * overriding that one method. The class also owns one lazily made progress dialog, reused across
 * showDialog and hideDialog, and a one-button alert.
 */
package com.wellalia.campuswifi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellalia.campuswifi.manager.UserManager;

import org.kymjs.kjframe.ui.AnnotateUtil;

/**
 * The screens' base: setRootView, then the @BindView fields are bound, then initData and
 * initWidget run; clicks of views bound with click = true reach widgetClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Activity aty;
    protected Context context;
    /**
     * Not assigned here; screens that make requests set it themselves, as LoginActivity does in
     * setRootView.
     */
    protected UserManager userManager;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        context = this;
        setRootView();
        // Binding must follow setContentView, because the views are looked up in the decor view
        // that the layout has just filled; initWidget can then use the bound fields.
        AnnotateUtil.initBindView(this, getWindow().getDecorView());
        initData();
        initWidget();
    }

    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    public void showDialog() {
        // The dialog is built once per activity and kept, so repeated showDialog calls reuse the
        // same instance.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void hideDialog() {
        // Calling this before any showDialog, or a second time, does nothing because of the null
        // and isShowing checks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlertDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show();
    }
}
