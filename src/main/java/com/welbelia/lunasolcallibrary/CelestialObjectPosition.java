/*
 * A mutable holder with only public fields. The same type serves both bodies, so the unit of r
 * depends on which body's calculation filled it.
 */
package com.welbelia.lunasolcallibrary;

/**
 * Position of the Sun or the Moon. Angles are in degrees; r is the distance (AU for the Sun,
 * Earth radii for the Moon), L and M the mean longitude and mean anomaly.
 */
public class CelestialObjectPosition {
    public double ra;
    public double decl;
    public double r;
    public double L;
    public double M;
    public double longitude;
    public double altitude;
    public double azimuth;
}
