/*
 * A mutable holder with two public fields that callers fill in directly.
 */
package com.welbelia.lunasolcallibrary;

/**
 * Hour angle and declination of a body, both in degrees.
 */
public class CelestialCoordinate {
    public double HA;
    public double decl;
}
