/*
 * Creates one instance of each manager implementation when the class loads and hands out the same
 * objects for the life of the process, so all screens share the managers and the Gson instances
 * they hold.
 */
package com.wellalia.campuswifi.manager;

import com.wellalia.campuswifi.manager.impl.AddressBookManagerImpl;
import com.wellalia.campuswifi.manager.impl.AliPayManagerImpl;
import com.wellalia.campuswifi.manager.impl.StoreManagerImpl;
import com.wellalia.campuswifi.manager.impl.UserManagerImpl;
import com.wellalia.campuswifi.manager.impl.WXPayManagerImpl;

/**
 * Hands out the managers.
 */
public class ManagerFactory {
    /**
     * Built eagerly, so getInstance needs no locking and never returns null.
     */
    private static final ManagerFactory INSTANCE = new ManagerFactory();

    /**
     * Fields are typed by the interfaces, so callers reach only the interface methods.
     */
    private final StoreManager storeManager = new StoreManagerImpl();
    private final UserManager userManager = new UserManagerImpl();
    private final AddressBookManager addressBookManager = new AddressBookManagerImpl();
    private final AliPayManager aliPayManager = new AliPayManagerImpl();
    private final WXPayManager wxPayManager = new WXPayManagerImpl();

    public static ManagerFactory getInstance() {
        return INSTANCE;
    }

    public StoreManager getStoreManager() {
        return storeManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public AddressBookManager getAddressBookManager() {
        return addressBookManager;
    }

    public AliPayManager getAliPayManager() {
        return aliPayManager;
    }

    public WXPayManager getWXPayManager() {
        return wxPayManager;
    }
}
