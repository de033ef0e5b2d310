/*
 * Sends the typed user name and password through the UserManager and, on success, copies the
 * returned token and user name into the AppUser held by AppContext, where later requests read the
 * token. The progress dialog covers the request and is hidden first thing in the reply, whatever
 * the outcome. A failure shows the result's reason as a toast and leaves the screen open for
 * another try.
 */
package com.wellalia.campuswifi.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.model.AppUser;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import org.kymjs.kjframe.ui.BindView;

/**
 * 登录: keeps the token and user name in AppContext and closes.
 */
public class LoginActivity extends BaseActivity {
    @BindView(id = R.id.header_view_date)
    private HeaderViewDate headerViewDate;
    @BindView(id = R.id.username_et)
    private EditText username_et;
    @BindView(id = R.id.password_et)
    private EditText password_et;
    @BindView(id = R.id.login_btn, click = true)
    private Button login_btn;

    @Override
    public void setRootView() {
        // The manager is taken here because setRootView is the first hook BaseActivity.onCreate
        // calls, so it is set before any click can reach widgetClick.
        userManager = ManagerFactory.getInstance().getUserManager();
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initWidget() {
        headerViewDate.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerViewDate.getHeaderMiddleText().setText("登录");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.login_btn) {
            showDialog();
            // The fields are read as typed; empty input is sent unchanged and left to the server
            // to answer.
            userManager.login(username_et.getText().toString(), password_et.getText().toString(), new HttpRequestListener() {
                @Override
                public void onResponse(Result result) {
                    // Hidden before branching so the dialog closes on both success and failure.
                    hideDialog();
                    if (result.isSuccess()) {
                        AppUser user = (AppUser) result.getObject();
                        // Values are copied onto the existing shared AppUser instead of replacing
                        // it, so any holder of that instance sees the login.
                        AppContext.getInstance().getAppUser().setToken(user.getToken());
                        AppContext.getInstance().getAppUser().setUsername(user.getUsername());
                        finish();
                    } else {
                        // The reason is the server's stateDesc, the text "302", or the fixed
                        // connection-failure text, as ResultCallBack builds it.
                        Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
