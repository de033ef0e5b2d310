package com.wellalia.campuswifi.model;

import java.util.List;

/**
 * A zone of the store front and the items placed in it.
 */
public class ItemZone {
    private List<ItemZoneConfig> itemZoneConfigs;

    public List<ItemZoneConfig> getItemZoneConfigs() {
        return itemZoneConfigs;
    }
}
