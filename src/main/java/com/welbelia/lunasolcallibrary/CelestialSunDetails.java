/*
 * A mutable holder for two values that callers set and read directly.
 */
package com.welbelia.lunasolcallibrary;

/**
 * Declination of the Sun in degrees and the equation of time in minutes.
 */
public class CelestialSunDetails {
    public double decl;
    public double eot;
}
