package com.wellalia.campuswifi.model;

/**
 * The user's point balance.
 */
public class MyPoint {
    private Integer points;

    public Integer getPoints() {
        return points;
    }
}
