package com.wellalia.campuswifi.model;

import java.io.Serializable;

/**
 * The item as it was when the order was placed.
 */
public class ItemSnapshot implements Serializable {
    private Item itemSnapShot;

    public Item getItemSnapShot() {
        return itemSnapShot;
    }
}
