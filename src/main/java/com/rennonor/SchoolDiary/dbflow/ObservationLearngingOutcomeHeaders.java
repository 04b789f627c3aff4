/*
 * Plain model for one header row: an id and its text.
 */
package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class ObservationLearngingOutcomeHeaders extends BaseModel {
    Long id;

    String text;
}
