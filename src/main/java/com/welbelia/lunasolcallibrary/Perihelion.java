/*
 * Pairs a perihelion's date and distance in two final fields that only the constructor sets.
 */
package com.welbelia.lunasolcallibrary;

import java.util.Calendar;

/**
 * Date (UTC) and Earth-Sun distance in km of the Earth's perihelion.
 */
public class Perihelion {
    public final Calendar date;
    public final double distance;

    public Perihelion(Calendar date, double distance) {
        this.date = date;
        this.distance = distance;
    }
}
