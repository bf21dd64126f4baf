/*
 * Holds one lunar eclipse as seen from a location: its type, its magnitude, its date, and for each
 * phase a Calendar time with the Moon's altitude in degrees. The phases are the penumbral, partial
 * and total begin and end, plus mid. Each setter keeps the reference it is given and each getter
 * returns that same object, so changing a returned Calendar changes the stored one. Calendar
 * fields for phases that were never set stay null, and unset altitude fields stay 0.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import java.util.Calendar;

public class LunarEclipse {
	/**
	 * The calculator picks TOTAL when total phases exist, otherwise PARTIAL when partial phases
	 * exist, otherwise PENUMBRAL.
	 */
	public enum Type {
		PARTIAL,
		PENUMBRAL,
		TOTAL
	}
	
	/**
	 * In the calculator's output this is the UTC day and time of maximum, the same value as mid.
	 */
	private Calendar date;
	private Type type;
	private double magnitude;
	/**
	 * When the eclipse spans midnight UTC, begin times can fall on the day before date and end
	 * times on the day after.
	 */
	private Calendar penumbralBegin;
	/**
	 * A value just below 0 that is still above the visibility threshold is stored as 0.
	 */
	private double penumbralBeginAlt;
	private Calendar penumbralEnd;
	private double penumbralEndAlt;
	/**
	 * Left null for partial and penumbral eclipses; the partial fields are also null for penumbral
	 * ones.
	 */
	private Calendar totalBegin;
	private double totalBeginAlt;
	private Calendar totalEnd;
	private double totalEndAlt;
	private Calendar partialBegin;
	private double partialBeginAlt;
	private Calendar partialEnd;
	private double partialEndAlt;
	/**
	 * The calculator fills this with a separate Calendar instance from date.
	 */
	private Calendar mid;
	private double midAlt;

	public Calendar getDate() {
		return date;
	}
	
	public void setDate(Calendar date) {
		this.date = date;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public double getMagnitude() {
		return magnitude;
	}
	
	public void setMagnitude(double magnitude) {
		this.magnitude = magnitude;
	}
	
	public Calendar getPenumbralBegin() {
		return penumbralBegin;
	}
	
	public void setPenumbralBegin(Calendar penumbralBegin) {
		this.penumbralBegin = penumbralBegin;
	}
	
	public double getPenumbralBeginAlt() {
		return penumbralBeginAlt;
	}
	
	public void setPenumbralBeginAlt(double penumbralBeginAlt) {
		this.penumbralBeginAlt = penumbralBeginAlt;
	}
	
	public Calendar getPenumbralEnd() {
		return penumbralEnd;
	}
	
	public void setPenumbralEnd(Calendar penumbralEnd) {
		this.penumbralEnd = penumbralEnd;
	}
	
	public double getPenumbralEndAlt() {
		return penumbralEndAlt;
	}
	
	public void setPenumbralEndAlt(double penumbralEndAlt) {
		this.penumbralEndAlt = penumbralEndAlt;
	}
	
	public Calendar getTotalBegin() {
		return totalBegin;
	}

	public void setTotalBegin(Calendar totalBegin) {
		this.totalBegin = totalBegin;
	}
	
	public double getTotalBeginAlt() {
		return totalBeginAlt;
	}
	
	public void setTotalBeginAlt(double totalBeginAlt) {
		this.totalBeginAlt = totalBeginAlt;
	}
	
	public Calendar getTotalEnd() {
		return totalEnd;
	}
	
	public void setTotalEnd(Calendar totalEnd) {
		this.totalEnd = totalEnd;
	}
	
	public double getTotalEndAlt() {
		return totalEndAlt;
	}
	
	public void setTotalEndAlt(double totalEndAlt) {
		this.totalEndAlt = totalEndAlt;
	}
	
	public Calendar getPartialBegin() {
		return partialBegin;
	}
	
	public void setPartialBegin(Calendar partialBegin) {
		this.partialBegin = partialBegin;
	}
	
	public double getPartialBeginAlt() {
		return partialBeginAlt;
	}
	
	public void setPartialBeginAlt(double partialBeginAlt) {
		this.partialBeginAlt = partialBeginAlt;
	}
	
	public Calendar getPartialEnd() {
		return partialEnd;
	}
	
	public void setPartialEnd(Calendar partialEnd) {
		this.partialEnd = partialEnd;
	}
	
	public double getPartialEndAlt() {
		return partialEndAlt;
	}
	
	public void setPartialEndAlt(double partialEndAlt) {
		this.partialEndAlt = partialEndAlt;
	}
	
	public Calendar getMid() {
		return mid;
	}
	
	public void setMid(Calendar mid) {
		this.mid = mid;
	}
	
	public double getMidAlt() {
		return midAlt;
	}
	
	public void setMidAlt(double midAlt) {
		this.midAlt = midAlt;
	}
}
