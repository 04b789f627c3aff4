/*
 * Pairs a medication flag with two nested records: a Medication of time, medicine and dosage
 * strings, and a NapTime of from and to time strings, each with an int correlation id. The flag
 * can only be set, while both records can be set and read, so nothing here ties the flag to which
 * record is filled; callers must keep them consistent. Either record is null until its setter
 * runs.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class MediNap implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set through setIsMedication, and no getter exists in this class.
     */
    private boolean isMedication;

    public void setIsMedication(boolean isMedication) {
        this.isMedication = isMedication;
    }

    private NapTime napTime;

    public NapTime getNapTime() {
        return napTime;
    }

    public void setNapTime(NapTime napTime) {
        this.napTime = napTime;
    }

    private Medication medication;

    public Medication getMedication() {
        return medication;
    }

    public void setMedication(Medication medication) {
        this.medication = medication;
    }

    public static class Medication implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Kept as an unparsed string, so its format is whatever the caller supplies.
         */
        private String time;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        private String medicine;

        public String getMedicine() {
            return medicine;
        }

        public void setMedicine(String medicine) {
            this.medicine = medicine;
        }

        private String dosage;

        public String getDosage() {
            return dosage;
        }

        public void setDosage(String dosage) {
            this.dosage = dosage;
        }

        /**
         * Primitive int, set-only, reading 0 until a caller sets it.
         */
        private int correlationId;

        public void setCorrelationId(int correlationId) {
            this.correlationId = correlationId;
        }
    }

    public static class NapTime implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both times are unparsed strings, so a toTime earlier than fromTime is not rejected here.
         */
        private String fromTime;

        public String getFromTime() {
            return fromTime;
        }

        public void setFromTime(String fromTime) {
            this.fromTime = fromTime;
        }

        private String toTime;

        public String getToTime() {
            return toTime;
        }

        public void setToTime(String toTime) {
            this.toTime = toTime;
        }

        /**
         * Set-only and 0 by default, like the id on Medication.
         */
        private int correlationId;

        public void setCorrelationId(int correlationId) {
            this.correlationId = correlationId;
        }
    }
}
