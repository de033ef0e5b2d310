/*
 * Posts the user name and password as form parameters to the login endpoint and, when stateCode is
 * "0", turns the reply's data object into an AppUser carrying the token; storing that user is left
 * to the caller.
 */
package com.wellalia.campuswifi.manager.impl;

import com.google.gson.Gson;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.UserManager;
import com.wellalia.campuswifi.model.AppUser;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 用户业务实现类
 */
public class UserManagerImpl implements UserManager {
    @Override
    public void login(String username, String password, HttpRequestListener listener) {
        HttpParams params = new HttpParams();
        params.put("username", username);
        params.put("password", password);
        new KJHttp().post("http://api-server.example:6116/api/user/login", params, false, new ResultCallBack(listener) {
            @Override
            Object parse(JSONObject json) throws Exception {
                // A fresh Gson per reply; only reached on success, and a missing data object
                // becomes the failure text.
                return new Gson().fromJson(json.getJSONObject("data").toString(), AppUser.class);
            }
        });
    }
}
