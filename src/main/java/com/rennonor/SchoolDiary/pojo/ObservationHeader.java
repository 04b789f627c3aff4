/*
 * Describes a header layout as two lists: effective-learning headers that hold Fields directly,
 * and learning-outcome headers that first split their Fields into FieldsGroup entries, each with
 * its own text. Both paths end in the same Fields type, so a change to Fields affects both. The
 * top-level lists and FieldsGroup.fields have setters and can be replaced wholesale, while most
 * leaf text values are read-only here.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class ObservationHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EffectiveLearningHeaders> effectiveLearningHeaders;

    public List<EffectiveLearningHeaders> getEffectiveLearningHeaders() {
        return effectiveLearningHeaders;
    }

    public void setEffectiveLearningHeaders(List<EffectiveLearningHeaders> effectiveLearningHeaders) {
        this.effectiveLearningHeaders = effectiveLearningHeaders;
    }

    private List<LearningOutcomeHeaders> learningOutcomeHeaders;

    public List<LearningOutcomeHeaders> getLearningOutcomeHeaders() {
        return learningOutcomeHeaders;
    }

    public void setLearningOutcomeHeaders(List<LearningOutcomeHeaders> learningOutcomeHeaders) {
        this.learningOutcomeHeaders = learningOutcomeHeaders;
    }

    /**
     * Unlike LearningOutcomeHeaders, exposes its Fields with no grouping level and no setter.
     */
    public static class EffectiveLearningHeaders implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<Fields> fields;

        public List<Fields> getFields() {
            return fields;
        }
    }

    public static class LearningOutcomeHeaders implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<FieldsGroup> fieldsGroup;

        public List<FieldsGroup> getFieldsGroup() {
            return fieldsGroup;
        }

        public void setFieldsGroup(List<FieldsGroup> fieldsGroup) {
            this.fieldsGroup = fieldsGroup;
        }
    }

    /**
     * Pairs a text value with a list of Fields that can be replaced through its setter.
     */
    public static class FieldsGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        private String text;

        public String getText() {
            return text;
        }

        private List<Fields> fields;

        public List<Fields> getFields() {
            return fields;
        }

        public void setFields(List<Fields> fields) {
            this.fields = fields;
        }
    }

    public static class Fields implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id;

        public long getId() {
            return id;
        }

        private String text;

        public String getText() {
            return text;
        }

        private String headerText;

        public String getHeaderText() {
            return headerText;
        }

        private String heading;

        public String getHeading() {
            return heading;
        }

        /**
         * Kept as a raw string; no parsing into months happens in this class.
         */
        private String minMaxMonth;

        public String getMinMaxMonth() {
            return minMaxMonth;
        }

        private boolean buttonRed;

        public boolean isButtonRed() {
            return buttonRed;
        }

        public void setButtonRed(boolean buttonRed) {
            this.buttonRed = buttonRed;
        }

        private boolean buttonGreen;

        public boolean isButtonGreen() {
            return buttonGreen;
        }

        public void setButtonGreen(boolean buttonGreen) {
            this.buttonGreen = buttonGreen;
        }

        private boolean buttonAmber;

        public boolean isButtonAmber() {
            return buttonAmber;
        }

        public void setButtonAmber(boolean buttonAmber) {
            this.buttonAmber = buttonAmber;
        }

        /**
         * Has a setter but no getter, so its value can be written here but read back only through
         * serialization or reflection.
         */
        private boolean buttonNone;

        public void setButtonNone(boolean buttonNone) {
            this.buttonNone = buttonNone;
        }
    }
}
