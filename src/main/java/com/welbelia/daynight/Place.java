/*
 * Holds a serializable named position (latitude, longitude) and a flag that records whether any
 * coordinate has been assigned. A new instance has an empty name, zero coordinates and the flag
 * false.
 */
package com.welbelia.daynight;

import java.io.Serializable;

class Place implements Serializable {
    private static final long serialVersionUID = 1;

    private double mLatitude;
    private double mLongitude;
    private String mName;
    /**
     * Turns true once either coordinate setter runs, so a position with only one coordinate
     * assigned also reports as set. setName leaves it unchanged.
     */
    private boolean mIsSet;

    Place() {
        mName = "";
        mIsSet = false;
    }

    double getLatitude() {
        return mLatitude;
    }

    double getLongitude() {
        return mLongitude;
    }


    public String getName() {
        return mName;
    }

    public boolean isSet() {
        return mIsSet;
    }

    void setLatitude(double latitude) {
        mLatitude = latitude;
        mIsSet = true;
    }

    void setLongitude(double longitude) {
        mLongitude = longitude;
        mIsSet = true;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Copies all four fields, so the copy keeps the source's set flag rather than starting unset.
     */
    Place(Place other) {
        this.mName = other.mName;
        this.mLatitude = other.mLatitude;
        this.mLongitude = other.mLongitude;
        this.mIsSet = other.mIsSet;
    }
}
