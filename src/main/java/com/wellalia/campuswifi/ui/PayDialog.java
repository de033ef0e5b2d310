package com.wellalia.campuswifi.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.wellalia.campuswifi.R;

/** Bottom payment dialog; its close text view is exposed so the caller can dismiss it. */
public class PayDialog extends Dialog {

    private final TextView closeTv;

    public PayDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_pay);
        closeTv = findViewById(R.id.close_tv);
    }

    public TextView getCloseTv() {
        return closeTv;
    }
}
