/*
 * Mutable per-event record for a solar eclipse calculation, tagged with a fixed EventType and
 * holding numeric working values plus the local eclipse type and visibility. reset puts everything
 * but the event type back to a zero state, so one instance can be refilled and reused. clone gives
 * a field-by-field copy that keeps the same event type.
 */
package com.welbelia.lunasolcallibrary.eclipse;

class SolarCircumstance implements Cloneable {
    SolarEclipse.Type localEventType;
    Visibility visibility;

    double t;
    double moon_div_sun;
    double x;
    double y;
    double d;
    double sinD;
    double cosD;
    double mu;
    double l1;
    double l2;
    double dx;
    double dy;
    double dd;
    double dmu;
    double dl1;
    double dl2;
    double h;
    double sinH;
    double cosH;
    double xi;
    double eta;
    double zeta;
    double dxi;
    double deta;
    double u;
    double v2;
    double a;
    double b;
    double l1a;
    double l2a;
    double nSquare;
    double p;
    double alt;
    double q;
    double v;
    double azi;
    double m;
    double magnitude;
    /**
     * Set only by the constructor, so reset never changes which event an instance describes.
     */
    final EventType type;

    enum Visibility {
        ABOVE_HORIZON,
        BELOW_HORIZON,
        SUNRISE,
        SUNSET,
        BELOW_HORIZON_DISREGARD,
    }

    enum EventType {
        C1,
        C2,
        MID,
        C3,
        C4,
        PENUMBRAL_END,
    }


    SolarCircumstance(EventType type) {
        this.type = type;
    }

    /**
     * Zeroes every numeric field. Visibility is restored to ABOVE_HORIZON rather than to a "none"
     * value, so after a reset it reads as visible until a calculation sets it.
     */
    protected void reset() {
        t = 0.0;
        moon_div_sun = 0.0;
        localEventType = SolarEclipse.Type.NONE;

        x = 0.0;
        y = 0.0;
        d = 0.0;
        sinD = 0.0;
        cosD = 0.0;
        mu = 0.0;
        l1 = 0.0;
        l2 = 0.0;

        dx = 0.0;
        dy = 0.0;
        dd = 0.0;
        dmu = 0.0;
        dl1 = 0.0;
        dl2 = 0.0;
        h = 0.0;
        sinH = 0.0;
        cosH = 0.0;


        xi = 0.0;
        eta = 0.0;
        zeta = 0.0;
        dxi = 0.0;
        deta = 0.0;
        u = 0.0;
        v2 = 0.0;
        a = 0.0;
        b = 0.0;
        l1a = 0.0;
        l2a = 0.0;
        nSquare = 0.0;
        p = 0.0;
        alt = 0.0;
        q = 0.0;
        v = 0.0;
        azi = 0.0;
        m = 0.0;
        magnitude = 0.0;

        visibility = Visibility.ABOVE_HORIZON;
    }

    @Override
    protected SolarCircumstance clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly. Every field here is a primitive or an enum
        // constant, so the copy shares no mutable state with the source.
        return (SolarCircumstance)super.clone();
    }
}
