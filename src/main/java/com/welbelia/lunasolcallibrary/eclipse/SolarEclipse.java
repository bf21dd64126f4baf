package com.welbelia.lunasolcallibrary.eclipse;

import java.util.Calendar;

/**
 * Result holder for one solar eclipse. Only date, duration and type can be set from outside the
 * package; the other setters are package-private so only eclipse code can fill them in.
 */
public class SolarEclipse {

    public enum Type {
        NONE,     // No Eclipse
        PARTIAL,  // P Partial Eclipse
        ANNULAR,  // A Annular Eclipse
        TOTAL,    // T Total Eclipse
    }

    /**
     * Calendar fields start null and stay null until set, so callers must check before using times
     * that were never filled in, e.g. total begin/end for a partial eclipse.
     */
    private Calendar date = null;
    private double duration = 0.0;             // Event duration
    private double magnitude = 0.0;            // Eclipse magnitude
    private Calendar maximumEclipse = null;     // Date and time of the event
    private double maximumEclipseAlt = 0.0;    // Altitude of the event
    private double maximumEclipseAzi = 0.0;    // Azimuth of the event
    private double obscuration = 0.0;
    private Calendar partialBegin = null;       // Date and time of the event
    private double partialBeginAlt = 0.0;      // Altitude of the event
    private Calendar partialEnd = null;         // Date and time of the event
    private double partialEndAlt = 0.0;        // Altitude of the event
    private Calendar totalBegin = null;         // Date and time of the event
    private double totalBeginAlt = 0.0;        // Altitude of the event
    private Calendar totalEnd = null;           // Date and time of the event
    private double totalEndAlt = 0.0;          // Altitude of the event
    /**
     * Null until setType is called; nothing here defaults it to NONE.
     */
    private Type type;

    public Calendar getDate() {
        return date;
    }
    public double getDuration() { return duration; }
    public double getMagnitude() {
        return magnitude;
    }
    /**
     * Returns the stored Calendar itself, so changes the caller makes to it show up in this
     * object.
     */
    public Calendar getMaximumEclipse() {
        return maximumEclipse;
    }
    public double getMaximumEclipseAlt() { return maximumEclipseAlt;  }
    public double getMaximumEclipseAzi() { return maximumEclipseAzi; }
    public double getObscuration() {
        return obscuration;
    }
    public Calendar getPartialBegin() { return partialBegin; }
    public double getPartialBeginAlt() { return partialBeginAlt; }
    public Calendar getPartialEnd() { return partialEnd; }
    public double getPartialEndAlt() { return partialEndAlt; }
    public Calendar getTotalBegin() { return totalBegin; }
    public double getTotalBeginAlt() { return totalBeginAlt; }
    public Calendar getTotalEnd() { return totalEnd; }
    public double getTotalEndAlt() { return totalEndAlt; }
    public Type getType() { return type; }

    public void setDate(Calendar date) {
        this.date = date;
    }
    public void setDuration(double duration) {
        this.duration = duration;
    }
    void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }
    void setMaximumEclipse(Calendar maximumEclipse) { this.maximumEclipse = maximumEclipse; }
    void setMaximumEclipseAlt(double maximumEclipseAlt) {
        this.maximumEclipseAlt = maximumEclipseAlt;
    }
    void setMaximumEclipseAzi(double maximumEclipseAzi) {
        this.maximumEclipseAzi = maximumEclipseAzi;
    }
    void setObscuration(double obscuration) {
        this.obscuration = obscuration;
    }
    void setPartialBegin(Calendar partialBegin) {
        this.partialBegin = partialBegin;
    }
    void setPartialBeginAlt(double partialBeginAlt) {
        this.partialBeginAlt = partialBeginAlt;
    }
    void setPartialEnd(Calendar partialEnd) { this.partialEnd = partialEnd; }
    void setPartialEndAlt(double partialEndAlt) {
        this.partialEndAlt = partialEndAlt;
    }
    void setTotalBegin(Calendar totalBegin) { this.totalBegin = totalBegin; }
    void setTotalBeginAlt(double totalBeginAlt) {
        this.totalBeginAlt = totalBeginAlt;
    }
    void setTotalEnd(Calendar totalEnd) {
        this.totalEnd = totalEnd;
    }
    void setTotalEndAlt(double totalEndAlt) {
        this.totalEndAlt = totalEndAlt;
    }
    public void setType(Type type) {
        this.type = type;
    }
}
