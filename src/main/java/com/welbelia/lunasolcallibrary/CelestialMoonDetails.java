/*
 * A mutable holder whose three public fields callers set and read directly.
 */
package com.welbelia.lunasolcallibrary;

/**
 * Age in days, illuminated fraction (0..1) and distance in km of the Moon.
 */
public class CelestialMoonDetails {
    public double age;
    public double visibility;
    public double distance;
}
