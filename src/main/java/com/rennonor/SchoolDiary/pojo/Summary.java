/*
 * Serializable bundle of counts: channel messages, daycare reports, unread messages and events as
 * ints, plus three nested groups for the tracker, student attendance and staff attendance. Each
 * group is its own static Serializable class. Counters read 0 and groups read null until set, so
 * code reading a group's numbers must first handle a null group. Because Summary is serialized as
 * a whole, every object stored in it, including the AttendanceResponse items in AttendanceSummary,
 * must be serializable too.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Summary implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * A counter that was never set reads 0, which looks the same as a count that really was zero.
     */
    private int               channelMessages, daycareReports, unreadMessages, events;
    private Tracker           tracker;
    private AttendanceSummary attendances;
    private StaffAttendanceSummary staffAttendances;

    public int getChannelMessages() {
        return channelMessages;
    }

    public void setChannelMessages(int channelMessages) {
        this.channelMessages = channelMessages;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public int getDaycareReports() {
        return daycareReports;
    }

    public void setDaycareReports(int daycareReports) {
        this.daycareReports = daycareReports;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public AttendanceSummary getAttendances() {
        return attendances;
    }

    public void setAttendances(AttendanceSummary attendances) {
        this.attendances = attendances;
    }



    public StaffAttendanceSummary getStaffAttendances() {
        return staffAttendances;
    }

    public void setStaffAttendances(StaffAttendanceSummary staffAttendances) {
        this.staffAttendances = staffAttendances;
    }

    /**
     * Tracker state: a trip count and whether a trip is active. The flag's getter is
     * isHasActiveTrip, so the bean property is named hasActiveTrip.
     */
    public static class Tracker implements Serializable {

        private static final long serialVersionUID = 1L;
        private int               trips;
        private boolean                  hasActiveTrip;

        public int getTrips() {
            return trips;
        }

        public void setTrips(int trips) {
            this.trips = trips;
        }

        public boolean isHasActiveTrip() {
            return hasActiveTrip;
        }

        public void setHasActiveTrip(boolean hasActiveTrip) {
            this.hasActiveTrip = hasActiveTrip;
        }
    }

    /**
     * Student attendance: total students, the number present and a per-student AttendanceResponse
     * list. Nothing here keeps totalPresent at or below allStudents or matches the list size to
     * either count. Any ratio is left to the caller: 18 present of 24 is 75%. Integer division by
     * an allStudents of 0 throws ArithmeticException.
     */
    public static class AttendanceSummary implements Serializable {

        private static final long serialVersionUID = 1L;
        private int                      allStudents, totalPresent;
        /**
         * Null until set; the setter keeps the caller's list reference.
         */
        private ArrayList<AttendanceResponse> attendancesStatus;

        public ArrayList<AttendanceResponse> getAttendancesStatus() {
            return attendancesStatus;
        }

        public void setAttendancesStatus(ArrayList<AttendanceResponse> attendancesStatus) {
            this.attendancesStatus = attendancesStatus;
        }

        public int getAllStudents() {
            return allStudents;
        }

        public void setAllStudents(int allStudents) {
            this.allStudents = allStudents;
        }

        public int getTotalPresent() {
            return totalPresent;
        }

        public void setTotalPresent(int totalPresent) {
            this.totalPresent = totalPresent;
        }

    }


    /**
     * Staff counterpart with its own allStaff and totalPresent. This totalPresent is independent
     * of the same-named field in AttendanceSummary.
     */
    public static class StaffAttendanceSummary implements Serializable {
        private static final long serialVersionUID = 1L;

        private int allStaff, totalPresent;

        public int getAllStaff() {
            return allStaff;
        }

        public void setAllStaff(int allStaff) {
            this.allStaff = allStaff;
        }

        public int getTotalPresent() {
            return totalPresent;
        }

        public void setTotalPresent(int totalPresent) {
            this.totalPresent = totalPresent;
        }
    }
}
