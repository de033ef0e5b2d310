/*
 * Shows the shipping address held in AppContext in three text fields and, when save is pressed,
 * writes the fields back into that same Address object and closes. Nothing is sent to a server;
 * the edit lives only in memory, so any screen that later reads
 * AppContext.getInstance().getAddress() sees the saved values.
 */
package com.wellalia.campuswifi.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.model.Address;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import org.kymjs.kjframe.ui.BindView;

/**
 * 收货地址: edits the shipping address kept in AppContext.
 */
public class AddressManageActivity extends BaseActivity {
    @BindView(id = R.id.header_view_date)
    private HeaderViewDate headerViewDate;
    @BindView(id = R.id.name_et)
    private EditText name_et;
    @BindView(id = R.id.tel_et)
    private EditText tel_et;
    @BindView(id = R.id.address_et)
    private EditText address_et;
    /**
     * click = true makes BaseActivity route this button's clicks to widgetClick.
     */
    @BindView(id = R.id.save_btn, click = true)
    private Button save_btn;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_address_manage);
    }

    @Override
    public void initWidget() {
        headerViewDate.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerViewDate.getHeaderMiddleText().setText("收货地址");
        // The fields are filled from the shared Address each time the screen is created, so
        // reopening the screen shows the last saved values.
        Address address = AppContext.getInstance().getAddress();
        name_et.setText(address.getName());
        tel_et.setText(address.getTel());
        address_et.setText(address.getAddress());
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.save_btn) {
            // The setters write onto the one shared instance, so no separate commit step is
            // needed; leaving through the header's back arrow drops the edits, since only this
            // branch writes.
            Address address = AppContext.getInstance().getAddress();
            address.setName(name_et.getText().toString());
            address.setTel(tel_et.getText().toString());
            address.setAddress(address_et.getText().toString());
            finish();
        }
    }
}
