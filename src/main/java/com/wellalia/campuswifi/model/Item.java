package com.wellalia.campuswifi.model;

import java.io.Serializable;
import java.util.List;

/**
 * A store item; price is the money due besides the points (0 for a points-only item), type is
 * "Coupon" for an item that needs no shipping address.
 */
public class Item implements Serializable {
    private Long id;
    private String name;
    private Integer points;
    private double price;
    private String type;
    private List<String> itemPics;
    private String itemListPic;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getPoints() {
        return points;
    }

    public double getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public List<String> getItemPics() {
        return itemPics;
    }

    public String getItemListPic() {
        return itemListPic;
    }
}
