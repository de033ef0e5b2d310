package com.wellalia.campuswifi.model;

/**
 * One change of the point balance: a gain is positive, a spend negative.
 */
public class PointsChangeLog {
    private Integer changeAmount;
    private String changeResult;
    private String changeTime;

    public Integer getChangeAmount() {
        return changeAmount;
    }

    public String getChangeResult() {
        return changeResult;
    }

    public String getChangeTime() {
        return changeTime;
    }
}
