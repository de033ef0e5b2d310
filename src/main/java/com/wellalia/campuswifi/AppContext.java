package com.wellalia.campuswifi;

import android.app.Application;

import com.wellalia.campuswifi.model.Address;
import com.wellalia.campuswifi.model.AppUser;

/**
 * The application: holds the logged-in user (an empty token when logged out) and the chosen
 * shipping address, in memory.
 */
public class AppContext extends Application {
    private static AppContext instance;

    private final AppUser appUser = new AppUser();
    private final Address address = new Address();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public AppUser getAppUser() {
        return appUser;
    }

    public Address getAddress() {
        return address;
    }
}
