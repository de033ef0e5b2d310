package com.wellalia.campuswifi.model;

/**
 * One item's place in a zone.
 */
public class ItemZoneConfig {
    private Item item;

    public Item getItem() {
        return item;
    }
}
