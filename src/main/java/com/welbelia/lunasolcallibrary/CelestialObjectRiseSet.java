/*
 * Holds one day's result for one body: a RiseSetType that classifies the day, a distance, and an
 * Events collection of times by event type. Each event type gets its own list the first time
 * addEvent sees that type. As a result, getTypes reports only the types that have at least one
 * time, and getEventTimes returns null for any other type.
 */
package com.welbelia.lunasolcallibrary;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Set;

/**
 * Rise, set and transit times (hours) of the Sun or the Moon for one day.
 */
public class CelestialObjectRiseSet {
    public enum RiseSetType {
        Normal,
        RiseInvalid,
        SetInvalid,
        AllDayAboveHorizon,
        AllDayBelowHorizon
    }

    public enum EventType {
        RISE,
        SET,
        TRANSIT
    }

    /**
     * The times of each event type, in the order they were added.
     */
    public static class Events {
        private final EnumMap<EventType, ArrayList<Double>> times = new EnumMap<>(EventType.class);

        /**
         * Times are appended in call order with no sorting or removal of duplicates, so adding the
         * same time twice stores it twice.
         */
        public void addEvent(EventType type, double time) {
            ArrayList<Double> list = times.get(type);
            if (list == null) {
                list = new ArrayList<>();
                times.put(type, list);
            }
            list.add(time);
        }

        /**
         * The EnumMap's live key view, iterated in enum order RISE, SET, TRANSIT whatever order
         * the events were added in.
         */
        public Set<EventType> getTypes() {
            return times.keySet();
        }

        // The list itself is returned, so changes to it change the stored times.
        public ArrayList<Double> getEventTimes(EventType type) {
            return times.get(type);
        }
    }

    public RiseSetType type;
    public double distance;
    public final Events events = new Events();
}
