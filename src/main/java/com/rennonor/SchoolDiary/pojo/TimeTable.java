/*
 * TimeTable itself has no fields and only nests DayPlan, which pairs one Period with a list of
 * teacher and subject names for it. All values are strings exposed through getters alone, so
 * instances are filled only through serialization or reflection.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class TimeTable implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class DayPlan implements Serializable {

        private static final long serialVersionUID = 1L;

        private Period period;

        public Period getPeriod() {
            return period;
        }

        /**
         * Stays null until filled; callers must null-check it before iterating.
         */
        private List<TeachersSubjects> teachersSubjects;

        public List<TeachersSubjects> getTeachersSubjects() {
            return teachersSubjects;
        }

        public static class Period implements Serializable {

            private static final long serialVersionUID = 1L;

            private String periodType;

            public String getPeriodType() {
                return periodType;
            }

            private String name;

            public String getName() {
                return name;
            }

            /**
             * Start and end times are raw strings; no parsing or ordering check happens here, so
             * an end before its start is accepted.
             */
            private String startTime;

            public String getStartTime() {
                return startTime;
            }

            private String endTime;

            public String getEndTime() {
                return endTime;
            }
        }

        public static class TeachersSubjects implements Serializable {

            private static final long serialVersionUID = 1L;

            private String subjectName;

            public String getSubjectName() {
                return subjectName;
            }

            private String teacherName;

            public String getTeacherName() {
                return teacherName;
            }
        }
    }
}
