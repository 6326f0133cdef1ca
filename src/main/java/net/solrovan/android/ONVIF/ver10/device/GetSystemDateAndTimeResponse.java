/*
 * The nested classes mirror the XML path one level each, and every level may be null when its
 * element is missing, so readers check each step before going deeper.
 */
package net.solrovan.android.ONVIF.ver10.device;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The device clock, read as SystemDateAndTime/UTCDateTime/Date(Year, Month, Day) and
 * Time(Hour, Minute, Second). The other parts (time zone, local time, daylight saving) are skipped.
 */
@Root(strict = false)
public class GetSystemDateAndTimeResponse {

    /**
     * Each field shares its type's name, e.g. SystemDateAndTime SystemDateAndTime; Java allows
     * this, and in expressions the name means the field.
     */
    @Element(name = "SystemDateAndTime", required = false)
    public SystemDateAndTime SystemDateAndTime;

    @Root(strict = false)
    public static class SystemDateAndTime {
        @Element(name = "UTCDateTime", required = false)
        public DateTime UTCDateTime;
    }

    @Root(strict = false)
    public static class DateTime {
        @Element(name = "Date", required = false)
        public Date Date;
        @Element(name = "Time", required = false)
        public Time Time;
    }

    @Root(strict = false)
    public static class Date {
        /**
         * The fields are int, so an absent element leaves 0, and a missing Year cannot be told
         * apart from a Year of 0 that was sent.
         */
        @Element(name = "Year", required = false)
        public int Year;
        @Element(name = "Month", required = false)
        public int Month;
        @Element(name = "Day", required = false)
        public int Day;
    }

    @Root(strict = false)
    public static class Time {
        /**
         * In the same way, an absent Hour, Minute or Second reads as 0, which looks the same as
         * midnight.
         */
        @Element(name = "Hour", required = false)
        public int Hour;
        @Element(name = "Minute", required = false)
        public int Minute;
        @Element(name = "Second", required = false)
        public int Second;
    }

}
