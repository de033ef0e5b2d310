package com.wellalia.campuswifi.manager;

import com.wellalia.campuswifi.listener.HttpRequestListener;

/**
 * The user's account: login answers an AppUser with its token.
 */
public interface UserManager {
    void login(String username, String password, HttpRequestListener listener);
}
